/*
 * Shows the live state of a power unit: source, load and battery readings with colour-coded icons,
 * a scrolling list of active alarms, and battery details with two Change buttons. The panel
 * registers itself with the CtrlDcu20 controller. Each controller callback that touches the GUI
 * hands its work to the Swing event thread through invokeLater. A measures message redraws every
 * reading and icon and rebuilds the alarm list. An info message fills the battery details, and
 * connect and disconnect switch the buttons on and off. Each button opens a dialog, writes the
 * chosen value to the controller and then asks it for data again.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.DlgDatePicker;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.model.State;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Implements every callback of CtrlDcu20.ICtrlDcu20, and the ones this panel has no use for are
 * left with empty bodies so the controller can still call them.
 */
public class PnlStatus extends JPanel implements CtrlDcu20.ICtrlDcu20 {
	
	private static final long serialVersionUID = -4664089542591741098L;
	/**
	 * Controller that this panel registers with in the constructor and writes battery settings to;
	 * it is assigned once and never replaced.
	 */
	private final CtrlDcu20 mDcu20;

	/**
	 * The icon labels draw their picture through an HTML img tag, so changing an icon means
	 * calling setText with a new HTML string rather than setIcon.
	 */
	private JLabel mLblIconSource;
	private JLabel mLblIconLoad;
	private JLabel mLblIconBattery;

	/**
	 * Value labels start as "..." and are overwritten with formatted text on each measures
	 * message.
	 */
	private JLabel mLblSourceCurrent;
	private JLabel mLblSourceVoltage;
	private JLabel mLblLoadCurrent;
	private JLabel mLblLoadVoltage;
	private JLabel mLblBatteryCurrent;
	private JLabel mLblBatteryVoltage;
	private JLabel mLblBatteryTemperature;
	private JLabel mLblBatteryRi;

	/**
	 * URL strings of the status images, resolved from the classpath once in the constructor and
	 * pasted into img src attributes, with a green, orange and red variant for each area.
	 */
	String mIconPathSourceGreen;
	String mIconPathSourceOrange;
	String mIconPathSourceRed;
	String mIconPathLoadGreen;
	String mIconPathLoadOrange;
	String mIconPathLoadRed;
	String mIconPathBatteryGreen;
	String mIconPathBatteryOrange;
	String mIconPathBatteryRed;

	/**
	 * Five frames each for charging and discharging, numbered 0 to 4 by the animation in the
	 * measures handler; any computed frame number outside 0 to 3 falls to the default case and
	 * shows frame 4.
	 */
	String mIconPathBatteryCharging0;
	String mIconPathBatteryCharging1;
	String mIconPathBatteryCharging2;
	String mIconPathBatteryCharging3;
	String mIconPathBatteryCharging4;
	
	String mIconPathBatteryDischarging0;
	String mIconPathBatteryDischarging1;
	String mIconPathBatteryDischarging2;
	String mIconPathBatteryDischarging3;
	String mIconPathBatteryDischarging4;
	
	/**
	 * Counts the measures messages handled and is only read and written inside the EDT task. Only
	 * its parity and its remainders are used, and they drive the charging and discharging
	 * animations.
	 */
	private int mMeasuresAndStateCounter = 0;
	private JLabel mLblBatteryCapacity;
	/**
	 * Holds one alarm component per active notification, emptied and refilled on every measures
	 * message.
	 */
	private PnlNotifications mPnlNotifications;
	private JLabel mLblBatteryInstallationDate;
	/**
	 * Opens the date picker, and its enabled state follows the connect and disconnect callbacks.
	 */
	private JButton mBtnChangeBatteryInstallationDate;
	private JLabel mLblBatteryOperatingHours;
	private JLabel mLblBatteryChargeCycles;
	/**
	 * Opens the charge cycles dialog and is enabled and disabled together with the installation
	 * date button.
	 */
	private JButton mBtnChangeBatteryChargeCycles;
	/**
	 * These name labels are kept as fields, unlike the other captions, because the measures
	 * handler hides or shows them together with their values.
	 */
	private JLabel mLblNameBatteryRi;
	private JLabel mLblNameBatteryTemperature;
	
	
	/**
	 * Create the panel.
	 */
	public PnlStatus( CtrlDcu20 dcu20 ) 
	{
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				
		mDcu20 = dcu20;
		// Registering makes the controller deliver its connection, measures and info events to the
		// callback methods below.
		mDcu20.addListener(this);

		// Each image must be on the classpath: getResource returns null for a missing one, and
		// toString on that null throws, so the panel cannot be built.
		mIconPathSourceGreen = getClass().getResource("/com/ixnorel/dcu20/resources/images/source_g.png").toString();
		mIconPathSourceOrange = getClass().getResource("/com/ixnorel/dcu20/resources/images/source_o.png").toString();
		mIconPathSourceRed = getClass().getResource("/com/ixnorel/dcu20/resources/images/source_r.png").toString();
		mIconPathLoadGreen = getClass().getResource("/com/ixnorel/dcu20/resources/images/load_g.png").toString();
		mIconPathLoadOrange = getClass().getResource("/com/ixnorel/dcu20/resources/images/load_o.png").toString();
		mIconPathLoadRed = getClass().getResource("/com/ixnorel/dcu20/resources/images/load_r.png").toString();
		mIconPathBatteryGreen = getClass().getResource("/com/ixnorel/dcu20/resources/images/battery_g.png").toString();
		mIconPathBatteryOrange = getClass().getResource("/com/ixnorel/dcu20/resources/images/battery_o.png").toString();
		mIconPathBatteryRed = getClass().getResource("/com/ixnorel/dcu20/resources/images/battery_r.png").toString();

		mIconPathBatteryCharging0 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryCharging0.png").toString();
		mIconPathBatteryCharging1 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryCharging1.png").toString();
		mIconPathBatteryCharging2 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryCharging2.png").toString();
		mIconPathBatteryCharging3 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryCharging3.png").toString();
		mIconPathBatteryCharging4 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryCharging4.png").toString();
		mIconPathBatteryDischarging0 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryDischarging0.png").toString();
		mIconPathBatteryDischarging1 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryDischarging1.png").toString();
		mIconPathBatteryDischarging2 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryDischarging2.png").toString();
		mIconPathBatteryDischarging3 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryDischarging3.png").toString();
		mIconPathBatteryDischarging4 = getClass().getResource("/com/ixnorel/dcu20/resources/images/batteryDischarging4.png").toString();
		
		// Called last because the icon labels take the green paths gathered above as their first
		// HTML text.
		initComponents();
	}

	
	private void initComponents()
	{
		// The outer layout has a single cell with weight 1 in both directions, so pnlTop fills the
		// whole panel.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{20};
		gridBagLayout.rowHeights = new int[]{0};
		gridBagLayout.columnWeights = new double[]{1.0};
		gridBagLayout.rowWeights = new double[]{1.0};
		setLayout( gridBagLayout );
		
		JPanel pnlTop = new JPanel();
		pnlTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		gridBagLayout = new GridBagLayout();
		// Columns 1 to 7 hold the four stacked sub-panels and column 8, 256 wide, holds the
		// messages box. Columns 0 and 9 are 4-pixel margins, and row 4 alone has weight, so it
		// takes any spare height.
		gridBagLayout.columnWidths = new int[]{4, 0, 0, 0, 0, 0, 160, 32, 256, 4, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		pnlTop.setLayout(gridBagLayout);
		
		GridBagConstraints gbc_pnlTop = new GridBagConstraints();
		gbc_pnlTop.fill = GridBagConstraints.BOTH;
		gbc_pnlTop.gridx = 0;
		gbc_pnlTop.gridy = 0;
		add( pnlTop , gbc_pnlTop );


		JPanel pnlMessages = new JPanel();
		pnlMessages.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Messages", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_pnlMessages = new GridBagConstraints();
		// Spans rows 0 to 3, so the messages box stands beside the Source, Load, Battery and
		// Battery Info panels.
		gbc_pnlMessages.gridheight = 4;
		gbc_pnlMessages.fill = GridBagConstraints.BOTH;
		gbc_pnlMessages.gridx = 8;
		gbc_pnlMessages.gridy = 0;
		pnlTop.add( pnlMessages , gbc_pnlMessages );
		pnlMessages.setLayout(new BorderLayout(0, 0));
		
		
		// Define the JScrollPane
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		pnlMessages.add(scrollPane);
		// No horizontal bar is shown, so the alarm list offers only vertical scrolling.
		scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

		// Define the notifications panel which is embedded in the JScrollPane...
		mPnlNotifications = new PnlNotifications();
		scrollPane.setViewportView(mPnlNotifications);
		mPnlNotifications.setBorder(null);
		// One growing, filling column; the measures handler places each alarm at "cell 0 y", so
		// the alarms stack from top to bottom.
		mPnlNotifications.setLayout( new MigLayout("insets 0", "[grow,center,fill]", "[grow,fill]") );
		
		JPanel pnlSource = new JPanel();
		pnlSource.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Source", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_pnlSource = new GridBagConstraints();
		gbc_pnlSource.gridwidth = 7;
		gbc_pnlSource.fill = GridBagConstraints.BOTH;
		gbc_pnlSource.gridx = 1;
		gbc_pnlSource.gridy = 0;
		pnlTop.add(pnlSource, gbc_pnlSource);
		
		GridBagLayout gridBagLayoutSource = new GridBagLayout();
		// This column pattern is shared by Source, Load and Battery: icon in column 0, captions in
		// column 2 (100 wide), values in column 4, which takes the spare width, and 4-pixel gaps
		// in columns 1 and 3.
		gridBagLayoutSource.columnWidths = new int[]{0, 4, 100, 4, 0, 0};
		gridBagLayoutSource.rowHeights = new int[]{0, 0, 0, 0, 0};
		gridBagLayoutSource.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayoutSource.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlSource.setLayout( gridBagLayoutSource );
		
		// Starts green until a measures message picks another image.
		mLblIconSource = new JLabel( "<html><img src=\"" + mIconPathSourceGreen + "\"></html>" );
		GridBagConstraints gbc_LblIconSource = new GridBagConstraints();
		// Spans all four rows, so the caption and value rows sit to its right.
		gbc_LblIconSource.gridheight = 4;
		gbc_LblIconSource.gridx = 0;
		gbc_LblIconSource.gridy = 0;
		pnlSource.add(mLblIconSource, gbc_LblIconSource);
		
		JLabel lblSourceCurrent = new JLabel("Current:");
		GridBagConstraints gbc_lblSourceCurrent = new GridBagConstraints();
		gbc_lblSourceCurrent.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblSourceCurrent.gridx = 2;
		gbc_lblSourceCurrent.gridy = 1;
		pnlSource.add( lblSourceCurrent , gbc_lblSourceCurrent );
		lblSourceCurrent.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblSourceCurrent = new JLabel("...");
		GridBagConstraints gbc_LblSourceCurrent = new GridBagConstraints();
		gbc_LblSourceCurrent.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblSourceCurrent.gridx = 4;
		gbc_LblSourceCurrent.gridy = 1;
		pnlSource.add(mLblSourceCurrent, gbc_LblSourceCurrent);
		mLblSourceCurrent.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		JLabel lblSourceVoltage = new JLabel("Voltage:");
		GridBagConstraints gbc_lblSourceVoltage = new GridBagConstraints();
		gbc_lblSourceVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblSourceVoltage.gridx = 2;
		gbc_lblSourceVoltage.gridy = 2;
		pnlSource.add( lblSourceVoltage , gbc_lblSourceVoltage );
		lblSourceVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblSourceVoltage = new JLabel("...");
		GridBagConstraints gbc_LblSourceVoltage = new GridBagConstraints();
		gbc_LblSourceVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblSourceVoltage.gridx = 4;
		gbc_LblSourceVoltage.gridy = 2;
		pnlSource.add( mLblSourceVoltage , gbc_LblSourceVoltage );
		mLblSourceVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		JPanel pnlLoad = new JPanel();
		pnlLoad.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Load", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));
		GridBagConstraints gbc_pnlLoad = new GridBagConstraints();
		gbc_pnlLoad.gridwidth = 7;
		gbc_pnlLoad.fill = GridBagConstraints.BOTH;
		gbc_pnlLoad.gridx = 1;
		gbc_pnlLoad.gridy = 1;
		pnlTop.add(pnlLoad, gbc_pnlLoad);
		
		GridBagLayout gbl_pnlLoad = new GridBagLayout();
		gbl_pnlLoad.columnWidths = new int[]{0, 4, 100, 4, 0, 0};
		gbl_pnlLoad.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_pnlLoad.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_pnlLoad.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlLoad.setLayout( gbl_pnlLoad );
		
		mLblIconLoad = new JLabel( "<html><img src=\"" + mIconPathLoadGreen + "\"></html>" );
		GridBagConstraints gbc_LblIconLoad = new GridBagConstraints();
		gbc_LblIconLoad.gridheight = 4;
		gbc_LblIconLoad.gridx = 0;
		gbc_LblIconLoad.gridy = 0;
		pnlLoad.add(mLblIconLoad, gbc_LblIconLoad);
		
		JLabel lblLoadCurrent = new JLabel("Current:");
		GridBagConstraints gbc_lblLoadCurrent = new GridBagConstraints();
		gbc_lblLoadCurrent.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblLoadCurrent.gridx = 2;
		gbc_lblLoadCurrent.gridy = 1;
		pnlLoad.add( lblLoadCurrent , gbc_lblLoadCurrent );
		lblLoadCurrent.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblLoadCurrent = new JLabel("...");
		GridBagConstraints gbc_LblLoadCurrent = new GridBagConstraints();
		gbc_LblLoadCurrent.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblLoadCurrent.gridx = 4;
		gbc_LblLoadCurrent.gridy = 1;
		pnlLoad.add(mLblLoadCurrent, gbc_LblLoadCurrent);
		mLblLoadCurrent.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		JLabel lblLoadVoltage = new JLabel("Voltage:");
		GridBagConstraints gbc_lblLoadVoltage = new GridBagConstraints();
		gbc_lblLoadVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblLoadVoltage.gridx = 2;
		gbc_lblLoadVoltage.gridy = 2;
		pnlLoad.add( lblLoadVoltage , gbc_lblLoadVoltage );
		lblLoadVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblLoadVoltage = new JLabel("...");
		GridBagConstraints gbc_LblLoadVoltage = new GridBagConstraints();
		gbc_LblLoadVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblLoadVoltage.gridx = 4;
		gbc_LblLoadVoltage.gridy = 2;
		pnlLoad.add( mLblLoadVoltage , gbc_LblLoadVoltage );
		mLblLoadVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		JPanel pnlBattery = new JPanel();
		pnlBattery.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Battery", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));
		GridBagConstraints gbc_pnlBattery = new GridBagConstraints();
		gbc_pnlBattery.gridwidth = 7;
		gbc_pnlBattery.fill = GridBagConstraints.BOTH;
		gbc_pnlBattery.gridx = 1;
		gbc_pnlBattery.gridy = 2;
		pnlTop.add(pnlBattery, gbc_pnlBattery);
		
		GridBagLayout gbl_pnlBattery = new GridBagLayout();
		gbl_pnlBattery.columnWidths = new int[]{0, 4, 100, 4, 0, 0};
		gbl_pnlBattery.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gbl_pnlBattery.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_pnlBattery.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlBattery.setLayout( gbl_pnlBattery );
		
		mLblIconBattery = new JLabel( "<html><img src=\"" + mIconPathBatteryGreen + "\"></html>" );
		GridBagConstraints gbc_LblIconBattery = new GridBagConstraints();
		gbc_LblIconBattery.fill = GridBagConstraints.BOTH;
		// Spans six rows, covering the five caption rows from current down to resistance.
		gbc_LblIconBattery.gridheight = 6;
		gbc_LblIconBattery.gridx = 0;
		gbc_LblIconBattery.gridy = 0;
		pnlBattery.add(mLblIconBattery, gbc_LblIconBattery);
		
		JLabel lblBatteryCurrent = new JLabel("Current:");
		GridBagConstraints gbc_lblBatteryCurrent = new GridBagConstraints();
		gbc_lblBatteryCurrent.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryCurrent.gridx = 2;
		gbc_lblBatteryCurrent.gridy = 0;
		pnlBattery.add( lblBatteryCurrent , gbc_lblBatteryCurrent );
		lblBatteryCurrent.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblBatteryCurrent = new JLabel("...");
		GridBagConstraints gbc_LblBatteryCurrent = new GridBagConstraints();
		gbc_LblBatteryCurrent.fill = GridBagConstraints.BOTH;
		gbc_LblBatteryCurrent.gridx = 4;
		gbc_LblBatteryCurrent.gridy = 0;
		pnlBattery.add(mLblBatteryCurrent, gbc_LblBatteryCurrent);
		mLblBatteryCurrent.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		JLabel lblBatteryVoltage = new JLabel("Voltage:");
		GridBagConstraints gbc_lblBatteryVoltage = new GridBagConstraints();
		gbc_lblBatteryVoltage.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryVoltage.gridx = 2;
		gbc_lblBatteryVoltage.gridy = 1;
		pnlBattery.add( lblBatteryVoltage , gbc_lblBatteryVoltage );
		lblBatteryVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblBatteryVoltage = new JLabel("...");
		GridBagConstraints gbc_LblBatteryVoltage = new GridBagConstraints();
		gbc_LblBatteryVoltage.fill = GridBagConstraints.BOTH;
		gbc_LblBatteryVoltage.gridx = 4;
		gbc_LblBatteryVoltage.gridy = 1;
		pnlBattery.add(mLblBatteryVoltage, gbc_LblBatteryVoltage);
		mLblBatteryVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		JLabel lblBatteryCapacity = new JLabel("Capacity:");
		GridBagConstraints gbc_lblBatteryCapacity = new GridBagConstraints();
		gbc_lblBatteryCapacity.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryCapacity.gridx = 2;
		gbc_lblBatteryCapacity.gridy = 2;
		pnlBattery.add( lblBatteryCapacity , gbc_lblBatteryCapacity );
		lblBatteryCapacity.setFont(new Font("SansSerif", Font.ITALIC, 16));

		mLblBatteryCapacity = new JLabel("...");
		GridBagConstraints gbc_LblBatteryCapacity = new GridBagConstraints();
		gbc_LblBatteryCapacity.fill = GridBagConstraints.BOTH;
		gbc_LblBatteryCapacity.gridx = 4;
		gbc_LblBatteryCapacity.gridy = 2;
		pnlBattery.add(mLblBatteryCapacity, gbc_LblBatteryCapacity);
		mLblBatteryCapacity.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		mLblNameBatteryTemperature = new JLabel("Temperature:");
		// The temperature and resistance rows start hidden. The measures handler shows resistance
		// only for a positive reading. It always shows temperature in developer mode, and
		// otherwise only when the external reading is not below -10.0.
		mLblNameBatteryTemperature.setVisible(false);
		GridBagConstraints gbc_LblNameBatteryTemperature = new GridBagConstraints();
		gbc_LblNameBatteryTemperature.fill = GridBagConstraints.BOTH;
		gbc_LblNameBatteryTemperature.gridx = 2;
		gbc_LblNameBatteryTemperature.gridy = 3;
		pnlBattery.add(mLblNameBatteryTemperature, gbc_LblNameBatteryTemperature);
		mLblNameBatteryTemperature.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblBatteryTemperature = new JLabel("...");
		mLblBatteryTemperature.setVisible(false);
		GridBagConstraints gbc_LblBatteryTemperature = new GridBagConstraints();
		gbc_LblBatteryTemperature.fill = GridBagConstraints.BOTH;
		gbc_LblBatteryTemperature.gridx = 4;
		gbc_LblBatteryTemperature.gridy = 3;
		pnlBattery.add(mLblBatteryTemperature, gbc_LblBatteryTemperature);
		mLblBatteryTemperature.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		mLblNameBatteryRi = new JLabel("Resistance:");
		mLblNameBatteryRi.setVisible(false);
		GridBagConstraints gbc_LblNameBatteryRi = new GridBagConstraints();
		gbc_LblNameBatteryRi.fill = GridBagConstraints.BOTH;
		gbc_LblNameBatteryRi.gridx = 2;
		gbc_LblNameBatteryRi.gridy = 4;
		pnlBattery.add(mLblNameBatteryRi, gbc_LblNameBatteryRi);
		mLblNameBatteryRi.setFont(new Font("SansSerif", Font.ITALIC, 16));
		
		mLblBatteryRi = new JLabel("...");
		mLblBatteryRi.setVisible(false);
		GridBagConstraints gbc_LblBatteryRi = new GridBagConstraints();
		gbc_LblBatteryRi.fill = GridBagConstraints.BOTH;
		gbc_LblBatteryRi.gridx = 4;
		gbc_LblBatteryRi.gridy = 4;
		pnlBattery.add(mLblBatteryRi, gbc_LblBatteryRi);
		mLblBatteryRi.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		
		JPanel pnlBatteryInfo = new JPanel();
		pnlBatteryInfo.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Battery Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_pnlBatteryInfo = new GridBagConstraints();
		gbc_pnlBatteryInfo.gridwidth = 7;
		gbc_pnlBatteryInfo.fill = GridBagConstraints.BOTH;
		gbc_pnlBatteryInfo.gridx = 1;
		gbc_pnlBatteryInfo.gridy = 3;
		pnlTop.add(pnlBatteryInfo, gbc_pnlBatteryInfo);
		
		GridBagLayout gbl_pnlBatteryInfo = new GridBagLayout();
		// Battery Info grid: caption in column 0, value in column 2, which takes the spare width,
		// and Change button in column 4.
		gbl_pnlBatteryInfo.columnWidths = new int[]{0, 4, 0, 4, 0, 0};
		gbl_pnlBatteryInfo.rowHeights = new int[]{0, 0, 0, 0};
		gbl_pnlBatteryInfo.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlBatteryInfo.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlBatteryInfo.setLayout( gbl_pnlBatteryInfo );
		
		JLabel lblBatteryInstallationDate = new JLabel("Battery installation date:");
		lblBatteryInstallationDate.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryInstallationDate = new GridBagConstraints();
		gbc_lblBatteryInstallationDate.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryInstallationDate.gridx = 0;
		gbc_lblBatteryInstallationDate.gridy = 0;
		pnlBatteryInfo.add(lblBatteryInstallationDate, gbc_lblBatteryInstallationDate);
		
		mLblBatteryInstallationDate = new JLabel("...");
		mLblBatteryInstallationDate.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblBatteryInstallationDate = new GridBagConstraints();
		gbc_LblBatteryInstallationDate.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblBatteryInstallationDate.gridx = 2;
		gbc_LblBatteryInstallationDate.gridy = 0;
		pnlBatteryInfo.add(mLblBatteryInstallationDate, gbc_LblBatteryInstallationDate);
		
		mBtnChangeBatteryInstallationDate = new JButton("Change");
		mBtnChangeBatteryInstallationDate.addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnChangeBattInstallationDateClick();
			}
		});
		
		// Disabled until onDcu20Connected enables it.
		mBtnChangeBatteryInstallationDate.setEnabled(false);
		GridBagConstraints gbc_BtnChangeBatteryInstallationDate = new GridBagConstraints();
		gbc_BtnChangeBatteryInstallationDate.fill = GridBagConstraints.HORIZONTAL;
		gbc_BtnChangeBatteryInstallationDate.gridx = 4;
		gbc_BtnChangeBatteryInstallationDate.gridy = 0;
		pnlBatteryInfo.add(mBtnChangeBatteryInstallationDate, gbc_BtnChangeBatteryInstallationDate);
		
		JLabel lblBatteryOpHours = new JLabel( "Battery operating hours:" );
		lblBatteryOpHours.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryOpHours = new GridBagConstraints();
		gbc_lblBatteryOpHours.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryOpHours.gridx = 0;
		gbc_lblBatteryOpHours.gridy = 1;
		pnlBatteryInfo.add(lblBatteryOpHours, gbc_lblBatteryOpHours);
		
		mLblBatteryOperatingHours = new JLabel("...");
		mLblBatteryOperatingHours.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_mLblBatteryOperatingHours = new GridBagConstraints();
		gbc_mLblBatteryOperatingHours.fill = GridBagConstraints.HORIZONTAL;
		gbc_mLblBatteryOperatingHours.gridx = 2;
		gbc_mLblBatteryOperatingHours.gridy = 1;
		pnlBatteryInfo.add(mLblBatteryOperatingHours, gbc_mLblBatteryOperatingHours);
		
		JLabel lblBatteryChargeCycles = new JLabel("Battery charge cycles:");
		lblBatteryChargeCycles.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryChargeCycles = new GridBagConstraints();
		gbc_lblBatteryChargeCycles.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryChargeCycles.gridx = 0;
		gbc_lblBatteryChargeCycles.gridy = 2;
		pnlBatteryInfo.add(lblBatteryChargeCycles, gbc_lblBatteryChargeCycles);
		
		mLblBatteryChargeCycles = new JLabel("...");
		mLblBatteryChargeCycles.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_mLblBatteryChargeCycles = new GridBagConstraints();
		gbc_mLblBatteryChargeCycles.fill = GridBagConstraints.HORIZONTAL;
		gbc_mLblBatteryChargeCycles.gridx = 2;
		gbc_mLblBatteryChargeCycles.gridy = 2;
		pnlBatteryInfo.add(mLblBatteryChargeCycles, gbc_mLblBatteryChargeCycles);
		
		mBtnChangeBatteryChargeCycles = new JButton("Change");
		mBtnChangeBatteryChargeCycles.addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnChangeBattResetChargeCycles();
			}
		});
		mBtnChangeBatteryChargeCycles.setEnabled(false);
		GridBagConstraints gbc_BtnChangeBatteryChargeCycles = new GridBagConstraints();
		gbc_BtnChangeBatteryChargeCycles.fill = GridBagConstraints.HORIZONTAL;
		gbc_BtnChangeBatteryChargeCycles.gridx = 4;
		gbc_BtnChangeBatteryChargeCycles.gridy = 2;
		pnlBatteryInfo.add(mBtnChangeBatteryChargeCycles, gbc_BtnChangeBatteryChargeCycles);
	}

	
	/**
	 * Runs on the EDT from the button listener, with this panel passed to the dialog. The date is
	 * written only when showDialog returns true, so a dialog closed any other way changes nothing
	 * on the controller.
	 */
	private void onBtnChangeBattInstallationDateClick()
	{
		DlgDatePicker dlgDatePicker = new DlgDatePicker( PnlStatus.this );
		if( true == dlgDatePicker.showDialog() )
		{
			// The label is not updated here: the new date reaches it only through a later
			// onDcu20InfoDataReceived.
			mDcu20.setBattInstDate( dlgDatePicker.getDate() );
			// The controller is asked for data again right after the date is written, as after
			// the charge cycles below.
			mDcu20.getData();
		}
	}
	
	/**
	 * Same flow as the date change, but with the cycles dialog; the value sent is whatever count
	 * getCycles returns.
	 */
	private void onBtnChangeBattResetChargeCycles()
	{
		DlgBatteryChargeCycles dlgCyclesPicker = new DlgBatteryChargeCycles( PnlStatus.this );
		if( true == dlgCyclesPicker.showDialog() )
		{
			mDcu20.setBattChargeCycles( dlgCyclesPicker.getCycles() );
			// Requests data again, so the charge cycles label is refreshed from the controller's
			// answer rather than from the dialog.
			mDcu20.getData();
		}
	}


	/**
	 * Enables both Change buttons; the disconnect handler below reverses this.
	 */
	@Override
	public void onDcu20Connected() {
		// Called on the controller's thread: the buttons change on the EDT.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				mBtnChangeBatteryInstallationDate.setEnabled( true );
				mBtnChangeBatteryChargeCycles.setEnabled( true );
			}
		});
	}


	/**
	 * Disables both buttons again, so neither dialog can be opened until the next connect
	 * callback.
	 */
	@Override
	public void onDcu20Disconnected() {
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				mBtnChangeBatteryInstallationDate.setEnabled( false );
				mBtnChangeBatteryChargeCycles.setEnabled( false );
			}
		});
	}


	/**
	 * The configuration is not shown on this panel, so the event is ignored.
	 */
	@Override
	public void onDcu20CfgReceived(Config cfg) {
	}


	/**
	 * The device clock is not displayed here, and operating hours are computed from the PC clock
	 * instead.
	 */
	@Override
	public void onDcu20RtcReceived(Rtc rtc) {
	}


	/**
	 * The parameter is final so that the Runnable below can read it after this method returns. The
	 * whole update then runs as one EDT task, so labels, icons and notifications change together.
	 */
	@Override
	public void onDcu20MeasuresAndStateReceived( final MeasuresAndState measuresAndState ) 
	{		
		//
		// Update gui for measures and state.
		// As we are not in Swing/EDT thread, we use invokeLater.
		// This will ensure that we modify the gui inside Swing/EDT thread as asked by swing.
		// Reminder: Swing is single threaded, all swing operation should be done inside 
		// the "Event Dispatch Thread" (EDT) !)
		//
		SwingUtilities.invokeLater( new Runnable() {

			@Override
			public void run() 
			{
				// Incremented before the icon switch, so the first message sees 1, an odd count
				// that leaves the charging frame at the reported level.
				mMeasuresAndStateCounter++;
				
				// %.1f rounds to one decimal, for example 12.46 gives "12.5V". String.format uses
				// the default locale, so the decimal separator may be a comma.
				mLblSourceCurrent.setText(String.format("%.1fA", measuresAndState.getMeasures().getIin() ));
				mLblSourceVoltage.setText(String.format("%.1fV", measuresAndState.getMeasures().getVin() ));

				mLblLoadCurrent.setText(String.format("%.1fA", measuresAndState.getMeasures().getIout() ));
				mLblLoadVoltage.setText(String.format("%.1fV", measuresAndState.getMeasures().getVout() ));

				double iBat = 0;
				if( measuresAndState.getState().getStateBattery() == State.StateBattery.DISCHARGING )
				{
					//
					// While discharging, the battery current is taken as the output current (IOUT),
					// negated since we are discharging.
					//
					iBat = -measuresAndState.getMeasures().getIout();
				}
				else
				{
					// In every other battery state the measured battery current is shown
					// unchanged.
					iBat = measuresAndState.getMeasures().getIbat();
				}
				mLblBatteryCurrent.setText(String.format("%.1fA", iBat ));
				mLblBatteryVoltage.setText(String.format("%.1fV", measuresAndState.getMeasures().getVbat() ));
				// The coulomb count is divided by 3600 to give amp-hours, for example 9000 shows
				// as "2.5Ah". The charge percentage follows after the slash, and %% prints a
				// literal percent sign.
				mLblBatteryCapacity.setText(String.format("%.1fAh / %d%%", measuresAndState.getState().getCoulombCount() / 3600.0, measuresAndState.getState().getBatteryChargePercent()  ));

				// In developper mode, the temperature row is always shown, with both readings.
				if( CfgSw.isDevelopperMode() )
				{
					//
					// Special developper mode
					//
					String strTemp = "Ext:";
					// An external reading below -10.0 is printed as N/A instead of a temperature,
					// while the internal reading is always printed.
					if( measuresAndState.getMeasures().getTsenseExt() < (-10.0) )
					{
						strTemp += "N/A";
					}
					else
					{
						// Each reading appears in Celsius and, converted by DataConvert, in
						// Fahrenheit.
						strTemp += String.format("%.1f°C / %.1f°F", measuresAndState.getMeasures().getTsenseExt(), DataConvert.celsiusToFahreneit(measuresAndState.getMeasures().getTsenseExt()));
					}
					strTemp += ", Int:";
					strTemp += String.format("%.1f°C / %.1f°F", measuresAndState.getMeasures().getTsenseInt(), DataConvert.celsiusToFahreneit(measuresAndState.getMeasures().getTsenseInt()) );
					
					mLblBatteryTemperature.setText(strTemp);
					mLblNameBatteryTemperature.setVisible( true );
					mLblBatteryTemperature.setVisible( true );
				}
				else
				{
					// Outside developer mode, an external reading below -10.0 hides the whole row
					// and resets its text to N/A; otherwise only the external reading is shown.
					if( measuresAndState.getMeasures().getTsenseExt() < (-10.0) )
					{
						mLblBatteryTemperature.setText("N/A");
						mLblNameBatteryTemperature.setVisible( false );
						mLblBatteryTemperature.setVisible( false );
					}
					else
					{
						//
						// Normal usage for end-users
						//
						mLblBatteryTemperature.setText(String.format("%.1f°C / %.1f°F", measuresAndState.getMeasures().getTsenseExt(), DataConvert.celsiusToFahreneit(measuresAndState.getMeasures().getTsenseExt())));
						mLblNameBatteryTemperature.setVisible( true );
						mLblBatteryTemperature.setVisible( true );
					}
				}
				
				
				
				// A resistance of zero or less hides the row. A positive value is shown with one
				// decimal and the milliohm unit, for example 42.0 gives "42.0mΩ".
				double ri = measuresAndState.getMeasures().getRi();
				if( ri > 0 )
				{
					mLblNameBatteryRi.setVisible( true );
					mLblBatteryRi.setVisible( true );

					mLblBatteryRi.setText(String.format("%.1fm\u2126", ri));
				}
				else
				{
					mLblNameBatteryRi.setVisible( false );
					mLblBatteryRi.setVisible( false );
					
					mLblBatteryRi.setText("N/A");
				}
				
				// Above 1.0 on the input voltage, the icon follows the input state: INIT and OK
				// give green, while undervoltage, overvoltage and overload give red. Any other
				// state keeps the previous image, and at or below 1.0 the icon is red whatever the
				// state.
				if( measuresAndState.getMeasures().getVin() > 1.0  )
				{
					switch( measuresAndState.getState().getStateInput() )
					{
						case INIT:
						case OK:
							mLblIconSource.setText( "<html><img src=\"" + mIconPathSourceGreen + "\"></html>" );
							break;
							
						case UNDERVOLT:
						case OVERVOLT:
						case OVERLOAD:
							mLblIconSource.setText( "<html><img src=\"" + mIconPathSourceRed + "\"></html>" );
							break;
							
						default:
							// do nothing
							break;
					}
				}
				else
				{
					mLblIconSource.setText( "<html><img src=\"" + mIconPathSourceRed + "\"></html>" );
				}
				
				// Same rule for the load, except that overload gives orange and short circuit
				// gives red.
				if( measuresAndState.getMeasures().getVout() > 1.0  )
				{
					switch( measuresAndState.getState().getStateOutput() )
					{
					case INIT:
					case OK:
						mLblIconLoad.setText( "<html><img src=\"" + mIconPathLoadGreen + "\"></html>" );
						break;
						
					case OVERLOAD:
						mLblIconLoad.setText( "<html><img src=\"" + mIconPathLoadOrange + "\"></html>" );
						break;
						
					case SHORT_CIRCUIT:
						mLblIconLoad.setText( "<html><img src=\"" + mIconPathLoadRed + "\"></html>" );
						break;
						
					default:
						// do nothing
						break;
					}
				}
				else
				{
					mLblIconLoad.setText( "<html><img src=\"" + mIconPathLoadRed + "\"></html>" );
				}
				
				// The battery icon is chosen by battery state; in float it turns orange when the
				// Ri-too-high alarm is set.
				switch( measuresAndState.getState().getStateBattery() )
				{
					case CHECK_VIN:
						mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryGreen + "\"></html>" );
						break;
						
					case FLOAT:
						if( measuresAndState.getState().getAlarms().isRiTooHigh() == true )
						{
							mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryOrange + "\"></html>" );
						}
						else
						{
							mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryGreen + "\"></html>" );
						}
						break;
						
					case DISCHARGING:
						// Counts down from level+1 to 0. With level 2, n is 3, and counter modulo
						// 4 subtracts 0 to 3 depending on the counter, so successive messages show
						// frames 2, 1, 0, 3 and then repeat. Level 4 gives n = 5, which lands in
						// the default case and shows frame 4.
						int batteryDischargeLevel = measuresAndState.getState().getBatteryChargeLevel() + 1;
						batteryDischargeLevel -=  mMeasuresAndStateCounter % (batteryDischargeLevel + 1);
						switch( batteryDischargeLevel )
						{
							case 0:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryDischarging0 + "\"></html>" );
								break;
							case 1:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryDischarging1 + "\"></html>" );
								break;
							case 2:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryDischarging2 + "\"></html>" );
								break;
							case 3:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryDischarging3 + "\"></html>" );
								break;
							default:
							case 4:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryDischarging4 + "\"></html>" );
								break;
						}
						break;
						
					case CHARGING:
						
						// Blinks between the reported level and the next one, because even counts
						// raise the level by one. For example, level 2 alternates frames 2 and 3,
						// and level 4 stays on frame 4 because 5 falls into the default case.
						int batteryChargeLevel = measuresAndState.getState().getBatteryChargeLevel();
						if( mMeasuresAndStateCounter % 2 == 0 )
						{
							batteryChargeLevel++;
						}
						
						switch ( batteryChargeLevel ) {
							case 0:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryCharging0 + "\"></html>" );
								break;
							case 1:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryCharging1 + "\"></html>" );
								break;
							case 2:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryCharging2 + "\"></html>" );
								break;
							case 3:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryCharging3 + "\"></html>" );
								break;
							default:
							case 4:
								mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryCharging4 + "\"></html>" );
								break;
						}
						
						break;

					// The startup, presence check, over-temperature, over-voltage and failure
					// states all show red; any state not listed keeps the previous image.
					case INIT:
					case CHECK_PRESENCE:
					case OVERTEMP:
					case OVERVOLT:
					case FAILURE:
						mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryRed + "\"></html>" );
						break;
						
					default:
						// do nothing
						break;
				}

				//
				// Update gui if we are on usb power
				//
				if( measuresAndState.getState().isUsbPowered() )
				{
					mLblLoadCurrent.setText("0A");
					mLblLoadVoltage.setText("0V");
					mLblIconLoad.setText( "<html><img src=\"" + mIconPathLoadRed + "\"></html>" );
					mLblIconBattery.setText( "<html><img src=\"" + mIconPathBatteryRed + "\"></html>" );
				}

				//
				// Fill up the notification panel
				//
				mPnlNotifications.removeAll();
				
				int y = 0;
				// A cold start shows only its own notice, and USB power likewise hides every alarm
				// below it. Otherwise, each alarm flag that is set adds one entry, in this fixed
				// order.
				if( measuresAndState.getState().isColdStart() == true )
				{
					mPnlNotifications.add( PnlAlarm.COLD_START , "cell 0 " + (y++) );
				}
				else 
				{
					if( measuresAndState.getState().isUsbPowered() == true )
					{
						mPnlNotifications.add( PnlAlarm.USB_POWERED , "cell 0 " + (y++) );
					}
					else
					{						
						if( measuresAndState.getState().isBackup() == true )
						{
							mPnlNotifications.add( PnlAlarm.BACKUP_IN_PROGRESS , "cell 0 " + (y++) );
						}
						
						if( measuresAndState.getState().getAlarms().isRiTooHigh() == true )
						{
							mPnlNotifications.add( PnlAlarm.RI_TO_HIGH , "cell 0 " + (y++) );
						}
					
						if( measuresAndState.getState().getAlarms().isBattOpTimeEllapsed() == true  )
						{
							mPnlNotifications.add( PnlAlarm.BATT_LIFESPAN_ELLAPSED, "cell 0 " + (y++) );
						}
						
						if( measuresAndState.getState().getAlarms().isInputOverVoltage() == true  )
						{
							mPnlNotifications.add( PnlAlarm.INPUT_OVER_VOLTAGE , "cell 0 " + (y++) );
						}
						
						if( measuresAndState.getState().getAlarms().isOutputOverLoad() == true  )
						{
							mPnlNotifications.add( PnlAlarm.OUTPUT_OVERLOAD , "cell 0 " + (y++) );
						}
						
						if( measuresAndState.getState().getAlarms().isBatteryUnderVoltage() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_UNDER_VOLTAGE , "cell 0 " + (y++) );
						}
						
						if( measuresAndState.getState().getAlarms().isBatteryOverTemperature() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_OVER_TEMPERATURE , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isBatteryUnderTemperature() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_UNDER_TEMPERATURE , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isShortCircuit() == true )
						{
							mPnlNotifications.add( PnlAlarm.SHORT_CIRCUIT , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isBatteryFailure() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_FAILURE , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isInputOverload() == true )
						{
							mPnlNotifications.add( PnlAlarm.INPUT_OVERLOAD , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isBatteryOverVoltage() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_OVER_VOLTAGE , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isBatteryExtTempSensorError() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_EXT_TEMP_SENSOR_ERROR , "cell 0 " + (y++) );
						}
						if( measuresAndState.getState().getAlarms().isBatteryLow() == true )
						{
							mPnlNotifications.add( PnlAlarm.BATTERY_LOW_VOLTAGE , "cell 0 " + (y++) );
						}
					}
				}
				
				//
				// Lay out and repaint the notification panel
				//
				mPnlNotifications.revalidate();
				// Repainting clears the areas left by removed components that the new layout no
				// longer covers.
				mPnlNotifications.repaint();

			}
		});
	}


	/**
	 * Works out the operating hours on the calling thread from the PC clock and the installation
	 * date, then updates the three Battery Info labels on the EDT.
	 */
	@Override
	public void onDcu20InfoDataReceived(final InfoData data) 
	{
		// Difference of the two RTC counters divided by 3600 with integer division, so 90000 gives
		// 25h and 7199 gives 1h.
		long batteryOperatingHours = (new Rtc(new Date()).getRtcCounter() - data.getBatteryInstallationDate().getRtcCounter()) / 3600;
		// A negative result, which happens when the installation date lies after the PC's current
		// time, and an installation counter of zero are both shown as 0h.
		if( batteryOperatingHours < 0 || (data.getBatteryInstallationDate().getRtcCounter() == 0) )
		{
			// remove non-sense if battery installation date is uninitialized...
			batteryOperatingHours = 0;
		}

		// Copied into a final local because batteryOperatingHours is reassigned above, and the
		// anonymous Runnable can only capture a variable that never changes.
		final long hours = batteryOperatingHours;
		// Called on the controller's thread: the labels change on the EDT.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				mLblBatteryOperatingHours.setText(hours + "h");
				mLblBatteryInstallationDate.setText( data.getBatteryInstallationDate().getDateString());
				// The count and the unit are joined without a space, so 120 gives "120cycles".
				mLblBatteryChargeCycles.setText( data.getBatteryChargeCycles() + "cycles" );
			}
		});
	}


	/**
	 * Log erase, transfer and receive events are handled by other views, and this panel ignores
	 * them.
	 */
	@Override
	public void onDcu20LogErased(boolean result) {
	}


	@Override
	public void onDcu20GetLogStarted() {
	}


	@Override
	public void onDcu20LogReceived(Log[] logs) {
	}


	@Override
	public void onDcu20GetLogFinished() {
	}


	/**
	 * Calibration data is not shown on this panel, so the event is ignored.
	 */
	@Override
	public void onDcu20CalibrationReceived(Calibration cal) {
	}


	/**
	 * Transmit and receive notifications change nothing on this panel.
	 */
	@Override
	public void onDcu20Tx() {
	}


	@Override
	public void onDcu20Rx() {
	}
}
