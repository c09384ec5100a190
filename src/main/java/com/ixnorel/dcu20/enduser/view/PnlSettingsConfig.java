/*
 * Builds a scrollable Swing form for a Config record and copies values between the form and a
 * Config in both directions. The form covers battery, charger, screen, buzzer, backup timeout,
 * inhibit polarity, the two relays and settings lock. The constructor lays out every widget once,
 * seeding most spinners from a freshly built Config and bounding them with Config's range
 * constants. updateFieldsFromCfg pushes a given Config into the widgets, and getConfigFromFields
 * writes the widgets back into a caller-supplied Config. The relay rows are handed to
 * PnlRelaySettings through the Config's relay sub-objects. Two "Enable" check boxes control which
 * timeout spinners are editable, and the two copy methods translate between those spinners and
 * Config's "disabled" sentinel constants.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.dcu20.enduser.model.Config;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * A single form panel whose widgets are created in initComponents and then only read or written by
 * the two copy methods. Every widget a copy method touches is kept as a field; labels and layout
 * constraints stay local to initComponents.
 */
public class PnlSettingsConfig extends JPanel {
	private static final long serialVersionUID = 9138086080231429428L;
	private JSpinner mSpinnerScreenContrast;
	private JSpinner mSpinnerScreenBacklight;
	private JComboBox<String> mComboBuzzer;
	private JComboBox<String> mLockSettings;
	private JSpinner mSpinnerInputNominalVoltage;
	private JSpinner mSpinnerBatteryCapacity;
	private JSpinner mSpinnerBatteryNominalVoltage;
	private JComboBox<String> mComboBatteryChemistry;
	private JSpinner mSpinnerBatteryRiNom;
	/**
	 * Kept as a field next to its spinner so getConfigFromFields can read the value through the
	 * model's own getIntegerValue rather than the spinner's generic getValue.
	 */
	private SpinnerRiModel mSpinnerRiNomModel;
	/**
	 * This spinner and the two next to it hold one backup time split into hours, minutes and
	 * seconds; the copy methods convert between that split and a total in seconds.
	 */
	private JSpinner mSpinnerBackupTimeoutMinutes;
	private JSpinner mSpinnerBackupTimeoutSeconds;
	private JSpinner mSpinnerBackupTimeoutHours;
	private JComboBox<String> mComboInhibitPolarity;
	/**
	 * When unticked, the three backup spinners are greyed and getConfigFromFields stores
	 * Config.BACKUP_TIME_DISABLED instead of their total.
	 */
	private JCheckBox mCheckBoxBackupTimeoutEnable;
	private JSpinner mSpinnerBatteryMaxTemp;
	private JSpinner mSpinnerBatteryLifetime;
	private JSpinner mSpinnerChargerVoltage;
	private JSpinner mSpinnerChargerCurrent;
	private JSpinner mSpinnerScreenTimeout;
	/**
	 * When unticked, the screen timeout spinner is greyed and getConfigFromFields stores
	 * Config.SCREEN_TIMEOUT_DISABLED instead of its value.
	 */
	private JCheckBox mCheckBoxScreenTimeoutEnable;
	private JSpinner mSpinnerDeepDischargeVoltage;
	private JButton mButtonRiDisabled;
	private JSpinner mSpinnerMaxRiVariation;
	/**
	 * The two relay editors own their own widgets; this panel only places them and forwards the
	 * matching relay sub-object of Config to them.
	 */
	private PnlRelaySettings mPnlRel1;
	private PnlRelaySettings mPnlRel2;
	private JSpinner mSpinnerBatteryMinTemp;
	private JSpinner mSpinnerBatteryLowVoltage;

	/**
	 * Create the panel.
	 */
	public PnlSettingsConfig() {
		initComponents();
	}
	
	/**
	 * Runs once from the constructor. The Config built here only supplies starting values for the
	 * spinners and is not kept, so the form shows these values until updateFieldsFromCfg is
	 * called. Each SpinnerNumberModel constructor throws IllegalArgumentException unless minimum
	 * <= value <= maximum, so every default read from cfg must lie inside the matching Config
	 * range constants, or building the panel fails.
	 */
	private void initComponents() {
		Config cfg = new Config();
		
		// The outer panel has one cell with weight 1.0 on both axes, so the scroll pane added
		// below takes all the space the panel gets.
		GridBagLayout gbl = new GridBagLayout();
		gbl.columnWidths = new int[]{20};
		gbl.rowHeights = new int[]{32};
		gbl.columnWeights = new double[]{1.0};
		gbl.rowWeights = new double[]{1.0};
		setLayout(gbl);
		
		JPanel pnlTop = new JPanel();
		pnlTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		gbl = new GridBagLayout();
		// Column 0 is an 8-pixel spacer, column 1 holds the labels, and columns 2 to 8 (minimum 60
		// px each) form the field area. Column 9 is an empty trailing column.
		gbl.columnWidths = new int[]{8, 0, 60, 60, 60, 60, 60, 60, 0, 0};
		// There are 20 rows, indices 0 to 19, each at least 32 px high except the last. Adding a
		// row means extending this array and rowWeights together.
		gbl.rowHeights = new int[]{32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 0};
		// Only columns 2 and 9 have weight, so any extra width is split equally between the first
		// field column and the empty trailing column.
		gbl.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		// Only row 19, the Lock Settings row, has weight, so all spare height goes to that bottom
		// row and the rows above stay packed at the top.
		gbl.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		pnlTop.setLayout(gbl);
		
		// The 20-row grid is wrapped in a scroll pane, so every row can still be reached when the
		// window is shorter than the form.
		JScrollPane scrollTop = new JScrollPane();
		scrollTop.setViewportView(pnlTop);
		
		GridBagConstraints gbc = new GridBagConstraints();
		// BOTH fill combined with the single weighted cell makes the scroll pane stretch to the
		// full panel.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(scrollTop,gbc);
		
		// COLONNE PANNELLO TOP
		// 0 = vuota spaziatura
		// 1 = label
		// 2 = AREA
		
		JLabel lblInputNominalVoltage = new JLabel("Input nominal voltage [V]:");
		// Labels use italic 16 pt and values use bold 16 pt. The small captions inside the
		// multi-field rows (Hours, Contrast and so on) use italic 12 pt.
		lblInputNominalVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblInputNominalVoltage = new GridBagConstraints();
		gbc_lblInputNominalVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblInputNominalVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblInputNominalVoltage.gridx = 1;
		gbc_lblInputNominalVoltage.gridy = 0;
		pnlTop.add(lblInputNominalVoltage, gbc_lblInputNominalVoltage);
		
		mSpinnerInputNominalVoltage = new JSpinner();
		// The value, bounds and step are all Float, so the arrows produce Float values in 0.1 V
		// steps between IN_U_MIN and IN_U_MAX. The starting value comes from the default Config.
		mSpinnerInputNominalVoltage.setModel(new SpinnerNumberModel(new Float(cfg.getInputNominalVoltage()), new Float(Config.IN_U_MIN), new Float(Config.IN_U_MAX), new Float(0.1)));
		// After the font, the editor's decimal format is pinned to exactly one fraction digit, so
		// a value of 12 displays as "12.0", which matches the 0.1 step. The other Float spinners
		// below repeat this pattern.
		mSpinnerInputNominalVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerInputNominalVoltage.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerInputNominalVoltage.getEditor()).getFormat().setMaximumFractionDigits(1);
		
		// A gridwidth of 7 starting at column 2 spans columns 2 through 8, the whole field area.
		// Every single-widget row below uses the same span.
		GridBagConstraints mgbc_4 = new GridBagConstraints();
		mgbc_4.gridwidth = 7;
		mgbc_4.fill = GridBagConstraints.HORIZONTAL;
		mgbc_4.insets = new Insets(0, 0, 5, 5);
		mgbc_4.gridx = 2;
		mgbc_4.gridy = 0;
		pnlTop.add(mSpinnerInputNominalVoltage, mgbc_4);
		
		// ComboBatteryChemistry
		JLabel lblBatteryChemistry = new JLabel("Battery chemistry:");
		lblBatteryChemistry.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints mgbc_15 = new GridBagConstraints();
		mgbc_15.fill = GridBagConstraints.HORIZONTAL;
		mgbc_15.insets = new Insets(0, 0, 5, 5);
		mgbc_15.gridx = 1;
		mgbc_15.gridy = 1;
		pnlTop.add(lblBatteryChemistry, mgbc_15);
		
		mComboBatteryChemistry = new JComboBox<String>();
		// The order of these entries is the encoding: getConfigFromFields stores the selected
		// index (0, 1 or 2) as the chemistry value, and updateFieldsFromCfg selects by that index.
		// Reordering or inserting entries therefore changes what a stored number means.
		mComboBatteryChemistry.setModel(new DefaultComboBoxModel<String>(new String[] {"Pb (CC/CV)", "NiMh (\u0394T/dt)", "Lithium (CC/CV)"}));
		mComboBatteryChemistry.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints mgbc_7 = new GridBagConstraints();
		mgbc_7.gridwidth = 7;
		mgbc_7.fill = GridBagConstraints.HORIZONTAL;
		mgbc_7.insets = new Insets(0, 0, 5, 5);
		mgbc_7.gridx = 2;
		mgbc_7.gridy = 1;
		pnlTop.add(mComboBatteryChemistry, mgbc_7);
		

		
		// Spinner BatteryCapacity 
		JLabel lblBatteryCapacity = new JLabel("Battery capacity [Ah]:");
		lblBatteryCapacity.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints mgbc_13 = new GridBagConstraints();
		mgbc_13.fill = GridBagConstraints.HORIZONTAL;
		mgbc_13.insets = new Insets(0, 0, 5, 5);
		mgbc_13.gridx = 1;
		mgbc_13.gridy = 2;
		pnlTop.add(lblBatteryCapacity, mgbc_13);
		
		mSpinnerBatteryCapacity = new JSpinner();
		// Follows the same Float pattern as the input voltage, with a 0.1 Ah step inside
		// BAT_CAP_MIN..BAT_CAP_MAX.
		mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(new Float(cfg.getBatteryCapacity()), new Float(Config.BAT_CAP_MIN), new Float(Config.BAT_CAP_MAX), new Float(0.1)));
		mSpinnerBatteryCapacity.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerBatteryCapacity.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerBatteryCapacity.getEditor()).getFormat().setMaximumFractionDigits(1);
		GridBagConstraints mgbc_5 = new GridBagConstraints();
		mgbc_5.gridwidth = 7;
		mgbc_5.fill = GridBagConstraints.HORIZONTAL;
		mgbc_5.insets = new Insets(0, 0, 5, 5);
		mgbc_5.gridx = 2;
		mgbc_5.gridy = 2;
		pnlTop.add(mSpinnerBatteryCapacity, mgbc_5);
		
		JLabel lblBatteryNominalVoltage = new JLabel("Battery nominal voltage [V]:");
		lblBatteryNominalVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryNominalVoltage = new GridBagConstraints();
		gbc_lblBatteryNominalVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryNominalVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryNominalVoltage.gridx = 1;
		gbc_lblBatteryNominalVoltage.gridy = 3;
		pnlTop.add(lblBatteryNominalVoltage, gbc_lblBatteryNominalVoltage);
		
		mSpinnerBatteryNominalVoltage = new JSpinner();
		mSpinnerBatteryNominalVoltage.setModel(new SpinnerNumberModel(new Float(cfg.getBatteryNominalVoltage()), new Float(Config.BAT_U_MIN), new Float(Config.BAT_U_MAX), new Float(0.1)));
        mSpinnerBatteryNominalVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerBatteryNominalVoltage.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerBatteryNominalVoltage.getEditor()).getFormat().setMaximumFractionDigits(1);
		GridBagConstraints mgbc_6 = new GridBagConstraints();
		mgbc_6.gridwidth = 7;
		mgbc_6.fill = GridBagConstraints.HORIZONTAL;
		mgbc_6.insets = new Insets(0, 0, 5, 5);
		mgbc_6.gridx = 2;
		mgbc_6.gridy = 3;
		pnlTop.add(mSpinnerBatteryNominalVoltage, mgbc_6);
		
		JLabel lblChergerVoltage = new JLabel("Battery charge voltage [V]:");
		lblChergerVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblChergerVoltage = new GridBagConstraints();
		gbc_lblChergerVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblChergerVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblChergerVoltage.gridx = 1;
		gbc_lblChergerVoltage.gridy = 4;
		pnlTop.add(lblChergerVoltage, gbc_lblChergerVoltage);
		
		mSpinnerChargerVoltage = new JSpinner();
		// The remaining voltage and current rows follow the same Float pattern, each with its own
		// Config min/max pair and a 0.1 step.
		mSpinnerChargerVoltage.setModel(new SpinnerNumberModel(new Float(cfg.getBatteryChargeVoltage()), new Float(Config.CHRG_U_MIN), new Float(Config.CHRG_U_MAX), new Float(0.1)));
		mSpinnerChargerVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerChargerVoltage.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerChargerVoltage.getEditor()).getFormat().setMaximumFractionDigits(1);

		GridBagConstraints gbc_SpinnerChargerVoltage = new GridBagConstraints();
		// This constraint uses BOTH fill where the rows above use HORIZONTAL; vertically it only
		// matters if the row becomes taller than the spinner.
		gbc_SpinnerChargerVoltage.fill = GridBagConstraints.BOTH;
		gbc_SpinnerChargerVoltage.gridwidth = 7;
		gbc_SpinnerChargerVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerChargerVoltage.gridx = 2;
		gbc_SpinnerChargerVoltage.gridy = 4;
		pnlTop.add(mSpinnerChargerVoltage, gbc_SpinnerChargerVoltage);
		

		
		
		JLabel lblChargerCurrent = new JLabel("Battery charge current [A]:");
		lblChargerCurrent.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblChargerCurrent = new GridBagConstraints();
		gbc_lblChargerCurrent.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblChargerCurrent.insets = new Insets(0, 0, 5, 5);
		gbc_lblChargerCurrent.gridx = 1;
		gbc_lblChargerCurrent.gridy = 5;
		pnlTop.add(lblChargerCurrent, gbc_lblChargerCurrent);
		
		mSpinnerChargerCurrent = new JSpinner();
		mSpinnerChargerCurrent.setModel(new SpinnerNumberModel(new Float(cfg.getBatteryChargeCurrent()), new Float(Config.CHRG_I_MIN), new Float(Config.CHRG_I_MAX), new Float(0.1)));
		mSpinnerChargerCurrent.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerChargerCurrent.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerChargerCurrent.getEditor()).getFormat().setMaximumFractionDigits(1);

		GridBagConstraints gbc_SpinnerChargerCurrent = new GridBagConstraints();
		gbc_SpinnerChargerCurrent.fill = GridBagConstraints.BOTH;
		gbc_SpinnerChargerCurrent.gridwidth = 7;
		gbc_SpinnerChargerCurrent.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerChargerCurrent.gridx = 2;
		gbc_SpinnerChargerCurrent.gridy = 5;
		pnlTop.add(mSpinnerChargerCurrent, gbc_SpinnerChargerCurrent);
		
		
		JLabel lblDeepDichargeVoltage = new JLabel("Battery deep disch. volt. [V]:");
		lblDeepDichargeVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblDeepDichargeVoltage = new GridBagConstraints();
		gbc_lblDeepDichargeVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblDeepDichargeVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblDeepDichargeVoltage.gridx = 1;
		gbc_lblDeepDichargeVoltage.gridy = 6;
		pnlTop.add(lblDeepDichargeVoltage, gbc_lblDeepDichargeVoltage);
		
		mSpinnerDeepDischargeVoltage = new JSpinner();
		mSpinnerDeepDischargeVoltage.setModel(new SpinnerNumberModel(new Float(cfg.getBatteryDeepDischargeVoltage()), new Float(Config.BAT_U_DEEP_DISCH_MIN), new Float(Config.BAT_U_DEEP_DISCH_MAX), new Float(0.1)));
        mSpinnerDeepDischargeVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerDeepDischargeVoltage.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerDeepDischargeVoltage.getEditor()).getFormat().setMaximumFractionDigits(1);

		GridBagConstraints gbc_SpinnerDeepDischargeVoltage = new GridBagConstraints();
		gbc_SpinnerDeepDischargeVoltage.fill = GridBagConstraints.BOTH;
		gbc_SpinnerDeepDischargeVoltage.gridwidth = 7;
		gbc_SpinnerDeepDischargeVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerDeepDischargeVoltage.gridx = 2;
		gbc_SpinnerDeepDischargeVoltage.gridy = 6;
		pnlTop.add(mSpinnerDeepDischargeVoltage, gbc_SpinnerDeepDischargeVoltage);
		
		JLabel lblBatLowVoltage = new JLabel("Battery low voltage [V]:");
		lblBatLowVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatLowVoltage = new GridBagConstraints();
		gbc_lblBatLowVoltage.fill = GridBagConstraints.BOTH;
		gbc_lblBatLowVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatLowVoltage.gridx = 1;
		gbc_lblBatLowVoltage.gridy = 7;
		pnlTop.add(lblBatLowVoltage, gbc_lblBatLowVoltage);
		
		mSpinnerBatteryLowVoltage = new JSpinner();
		// The low-voltage range has its own constants and is not tied to the deep-discharge
		// spinner above, so the form itself does not order the two values.
		mSpinnerBatteryLowVoltage.setModel(new SpinnerNumberModel(new Float(cfg.getBatteryLowVoltage()), new Float(Config.BAT_U_LOW_MIN), new Float(Config.BAT_U_LOW_MAX), new Float(0.1)));
        mSpinnerBatteryLowVoltage.setFont(new Font("SansSerif", Font.BOLD, 16));
        ((JSpinner.NumberEditor) mSpinnerBatteryLowVoltage.getEditor()).getFormat().setMinimumFractionDigits(1);
        ((JSpinner.NumberEditor) mSpinnerBatteryLowVoltage.getEditor()).getFormat().setMaximumFractionDigits(1);

		GridBagConstraints gbc_SpinnerBatteryLowVoltage = new GridBagConstraints();
		gbc_SpinnerBatteryLowVoltage.fill = GridBagConstraints.BOTH;
		gbc_SpinnerBatteryLowVoltage.gridwidth = 7;
		gbc_SpinnerBatteryLowVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBatteryLowVoltage.gridx = 2;
		gbc_SpinnerBatteryLowVoltage.gridy = 7;
		pnlTop.add(mSpinnerBatteryLowVoltage, gbc_SpinnerBatteryLowVoltage);
		
		// Spinner BatteryRiNom + 2 pulsanti per automatico e disabled
		JLabel lblBatteryRiNom = new JLabel("Battery Ri nom [m\u2126]:");
		lblBatteryRiNom.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryRiNom = new GridBagConstraints();
		gbc_lblBatteryRiNom.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryRiNom.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryRiNom.gridx = 1;
		gbc_lblBatteryRiNom.gridy = 8;
		pnlTop.add(lblBatteryRiNom, gbc_lblBatteryRiNom);
		
		mSpinnerBatteryRiNom = new JSpinner();
		mSpinnerBatteryRiNom.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		// The model has to be installed before setValue, because JSpinner.setValue forwards to
		// whichever model is current. Done the other way round, the value would go into the
		// spinner's default model and be lost when this one replaces it.
		mSpinnerRiNomModel = new SpinnerRiModel();
		mSpinnerBatteryRiNom.setModel(mSpinnerRiNomModel);		
		// The starting value comes from the default Config; how SpinnerRiModel stores and displays
		// it is handled entirely inside that model.
		mSpinnerBatteryRiNom.setValue(cfg.getBatteryRiNom());
		((JSpinner.DefaultEditor)mSpinnerBatteryRiNom.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The Ri spinner covers only columns 2 to 4, which leaves columns 5 and 6 for the Disabled
		// button and columns 7 and 8 for the Automatic button in the same row.
		GridBagConstraints gbc_SpinnerBatteryRiNom = new GridBagConstraints();
		gbc_SpinnerBatteryRiNom.gridwidth = 3;
		gbc_SpinnerBatteryRiNom.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBatteryRiNom.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBatteryRiNom.gridx = 2;
		gbc_SpinnerBatteryRiNom.gridy = 8;
		pnlTop.add(mSpinnerBatteryRiNom, gbc_SpinnerBatteryRiNom);
		
	    //Creating the Button  encoded as 302
	    JButton buttonRiAutomatic = new JButton("Automatic");
	    // The constant is written through the spinner, not stored separately, so
	    // getConfigFromFields later picks it up through the Ri model like any typed value.
	    buttonRiAutomatic.addActionListener(new ActionListener() {
	      @Override
		public void actionPerformed(ActionEvent arg0) {
	    	  //Change ri to automatic (302)
	    	  mSpinnerBatteryRiNom.setValue(Config.BAT_R_AUTOMATIC);
	      }
	    });
	    mButtonRiDisabled = new JButton("Disabled");
	    // Same mechanism as the Automatic button, but it writes Config.BAT_R_DISABLED into the Ri
	    // spinner.
	    mButtonRiDisabled.addActionListener(new ActionListener() {
	      @Override
		public void actionPerformed(ActionEvent arg0) {
	    	  //Change ri to disabled (301)
	    	  mSpinnerBatteryRiNom.setValue(Config.BAT_R_DISABLED);
	      }
	    });
		GridBagConstraints gbc_buttonRiDisabled = new GridBagConstraints();
		gbc_buttonRiDisabled.gridwidth = 2;
		gbc_buttonRiDisabled.fill = GridBagConstraints.HORIZONTAL;
		gbc_buttonRiDisabled.insets = new Insets(0, 0, 5, 5);
		gbc_buttonRiDisabled.gridx = 5;
		gbc_buttonRiDisabled.gridy = 8;
		pnlTop.add(mButtonRiDisabled, gbc_buttonRiDisabled);
		
		GridBagConstraints gbc_buttonRiAutomatic = new GridBagConstraints();
		gbc_buttonRiAutomatic.fill = GridBagConstraints.HORIZONTAL;
		gbc_buttonRiAutomatic.gridwidth = 2;
		gbc_buttonRiAutomatic.insets = new Insets(0, 0, 5, 5);
		gbc_buttonRiAutomatic.gridx = 7;
		gbc_buttonRiAutomatic.gridy = 8;
		pnlTop.add(buttonRiAutomatic, gbc_buttonRiAutomatic);
		
		
		JLabel lblBatteryMaxRiVariation = new JLabel("Battery max Ri variation [%]:");
		lblBatteryMaxRiVariation.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryMaxRiVariation = new GridBagConstraints();
		gbc_lblBatteryMaxRiVariation.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryMaxRiVariation.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryMaxRiVariation.gridx = 1;
		gbc_lblBatteryMaxRiVariation.gridy = 9;
		pnlTop.add(lblBatteryMaxRiVariation, gbc_lblBatteryMaxRiVariation);
		
		mSpinnerMaxRiVariation = new JSpinner();
		// This integer spinner steps by 1. Unlike its neighbours, it starts from a fixed 200
		// rather than from the default Config, so 200 must fall within
		// BAT_R_VARIATION_MIN..BAT_R_VARIATION_MAX or construction throws. The real value arrives
		// with updateFieldsFromCfg.
		mSpinnerMaxRiVariation.setModel(new SpinnerNumberModel(200, Config.BAT_R_VARIATION_MIN, Config.BAT_R_VARIATION_MAX, 1));
		mSpinnerMaxRiVariation.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		GridBagConstraints gbc_SpinnerMaxRiVariation = new GridBagConstraints();
		gbc_SpinnerMaxRiVariation.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerMaxRiVariation.fill = GridBagConstraints.BOTH;
		gbc_SpinnerMaxRiVariation.gridwidth = 7;
		gbc_SpinnerMaxRiVariation.gridx = 2;
		gbc_SpinnerMaxRiVariation.gridy = 9;
		pnlTop.add(mSpinnerMaxRiVariation, gbc_SpinnerMaxRiVariation);
		
		JLabel lblBatteryMaxTemp = new JLabel("Battery max. temp. [\u00B0C]:");
		lblBatteryMaxTemp.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryMaxTemp = new GridBagConstraints();
		gbc_lblBatteryMaxTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryMaxTemp.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryMaxTemp.gridx = 1;
		gbc_lblBatteryMaxTemp.gridy = 10;
		pnlTop.add(lblBatteryMaxTemp, gbc_lblBatteryMaxTemp);
		
		mSpinnerBatteryMaxTemp = new JSpinner();
		// The temperature and lifetime spinners use integer models with a step of 1, and their
		// starting values come from the default Config.
		mSpinnerBatteryMaxTemp.setModel(new SpinnerNumberModel(cfg.getBatteryMaxTemp(), Config.BAT_MAX_T_MIN, Config.BAT_MAX_T_MAX, 1));
		mSpinnerBatteryMaxTemp.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		GridBagConstraints gbc_SpinnerBatteryMaxTemp = new GridBagConstraints();
		gbc_SpinnerBatteryMaxTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBatteryMaxTemp.gridwidth = 7;
		gbc_SpinnerBatteryMaxTemp.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBatteryMaxTemp.gridx = 2;
		gbc_SpinnerBatteryMaxTemp.gridy = 10;
		pnlTop.add(mSpinnerBatteryMaxTemp, gbc_SpinnerBatteryMaxTemp);
		
		
		JLabel lblBatteryMinTemp = new JLabel("Battery min. temp. [\u00B0C]:");
		lblBatteryMinTemp.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryMinTemp = new GridBagConstraints();
		gbc_lblBatteryMinTemp.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryMinTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryMinTemp.gridx = 1;
		gbc_lblBatteryMinTemp.gridy = 11;
		pnlTop.add(lblBatteryMinTemp, gbc_lblBatteryMinTemp);
		
		mSpinnerBatteryMinTemp = new JSpinner();
		mSpinnerBatteryMinTemp.setModel(new SpinnerNumberModel(cfg.getBatteryMinTemp(), Config.BAT_MIN_T_MIN, Config.BAT_MIN_T_MAX, 1));
		mSpinnerBatteryMinTemp.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		GridBagConstraints gbc_SpinnerBatteryMinTemp = new GridBagConstraints();
		gbc_SpinnerBatteryMinTemp.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBatteryMinTemp.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBatteryMinTemp.gridwidth = 7;
		gbc_SpinnerBatteryMinTemp.gridx = 2;
		gbc_SpinnerBatteryMinTemp.gridy = 11;
		pnlTop.add(mSpinnerBatteryMinTemp, gbc_SpinnerBatteryMinTemp);




		JLabel lblBatteryLifetime = new JLabel("Battery lifetime[kh]:");
		lblBatteryLifetime.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryLifetime = new GridBagConstraints();
		gbc_lblBatteryLifetime.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryLifetime.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryLifetime.gridx = 1;
		gbc_lblBatteryLifetime.gridy = 12;
		pnlTop.add(lblBatteryLifetime, gbc_lblBatteryLifetime);
		
		mSpinnerBatteryLifetime = new JSpinner();
		mSpinnerBatteryLifetime.setModel(new SpinnerNumberModel(cfg.getBatteryLifetime(), Config.BAT_LIFE_MIN, Config.BAT_LIFE_MAX, 1));
		mSpinnerBatteryLifetime.setFont(new Font("SansSerif", Font.BOLD, 16));
		
		GridBagConstraints gbc_SpinnerBatteryLifetime = new GridBagConstraints();
		gbc_SpinnerBatteryLifetime.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBatteryLifetime.gridwidth = 7;
		gbc_SpinnerBatteryLifetime.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBatteryLifetime.gridx = 2;
		gbc_SpinnerBatteryLifetime.gridy = 12;
		pnlTop.add(mSpinnerBatteryLifetime, gbc_SpinnerBatteryLifetime);

		
		// Riga 13 = parametri backup
		JLabel lblBackupTimeout = new JLabel("Backup timeout:");
		lblBackupTimeout.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBackupTimeout = new GridBagConstraints();
		gbc_lblBackupTimeout.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBackupTimeout.insets = new Insets(0, 0, 5, 5);
		gbc_lblBackupTimeout.gridx = 1;
		// Row 13 places the hours spinner in column 2, its caption in 3, minutes in 4, caption in
		// 5, seconds in 6, caption in 7 and the Enable check box in 8, using one column per widget
		// instead of the 7-column span.
		gbc_lblBackupTimeout.gridy = 13;
		pnlTop.add(lblBackupTimeout, gbc_lblBackupTimeout);
		
		mSpinnerBackupTimeoutHours = new JSpinner();
		// Hours are limited to 0 to 2 because getConfigFromFields caps the total at 7200 s. On
		// their own the three spinners could still reach 2:59:59, which is why the total is
		// clamped there.
		mSpinnerBackupTimeoutHours.setModel(new SpinnerNumberModel(0, 0, 2, 1));
		mSpinnerBackupTimeoutHours.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_SpinnerBackupTimeoutHours = new GridBagConstraints();
		gbc_SpinnerBackupTimeoutHours.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBackupTimeoutHours.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBackupTimeoutHours.gridx = 2;
		gbc_SpinnerBackupTimeoutHours.gridy = 13;
		pnlTop.add(mSpinnerBackupTimeoutHours, gbc_SpinnerBackupTimeoutHours);
		
		JLabel lblHours = new JLabel("Hours");
		lblHours.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_lblHours = new GridBagConstraints();
		gbc_lblHours.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblHours.insets = new Insets(0, 0, 5, 5);
		gbc_lblHours.gridx = 3;
		gbc_lblHours.gridy = 13;
		pnlTop.add(lblHours, gbc_lblHours);
		
		mSpinnerBackupTimeoutMinutes = new JSpinner();
		// Minutes and seconds are limited to 0 to 59, so each split value maps back to a unique
		// total in seconds.
		mSpinnerBackupTimeoutMinutes.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		mSpinnerBackupTimeoutMinutes.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_SpinnerBackupTimeoutMinutes = new GridBagConstraints();
		gbc_SpinnerBackupTimeoutMinutes.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBackupTimeoutMinutes.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBackupTimeoutMinutes.gridx = 4;
		gbc_SpinnerBackupTimeoutMinutes.gridy = 13;
		pnlTop.add(mSpinnerBackupTimeoutMinutes, gbc_SpinnerBackupTimeoutMinutes);
		
		JLabel lblMinutes = new JLabel("Minutes");
		lblMinutes.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_lblMinutes = new GridBagConstraints();
		gbc_lblMinutes.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblMinutes.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinutes.gridx = 5;
		gbc_lblMinutes.gridy = 13;
		pnlTop.add(lblMinutes, gbc_lblMinutes);
		
		mSpinnerBackupTimeoutSeconds = new JSpinner();
		// Seconds start at 10, so a panel that has not yet received a Config shows a 0 h 0 min 10
		// s backup timeout.
		mSpinnerBackupTimeoutSeconds.setModel(new SpinnerNumberModel(10, 0, 59, 1));
		mSpinnerBackupTimeoutSeconds.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_SpinnerBackupTimeoutSeconds = new GridBagConstraints();
		gbc_SpinnerBackupTimeoutSeconds.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBackupTimeoutSeconds.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerBackupTimeoutSeconds.gridx = 6;
		gbc_SpinnerBackupTimeoutSeconds.gridy = 13;
		pnlTop.add(mSpinnerBackupTimeoutSeconds, gbc_SpinnerBackupTimeoutSeconds);
		
		
		JLabel lblSeconds = new JLabel("Seconds");
		lblSeconds.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_lblSeconds = new GridBagConstraints();
		gbc_lblSeconds.anchor = GridBagConstraints.WEST;
		gbc_lblSeconds.insets = new Insets(0, 0, 5, 5);
		gbc_lblSeconds.gridx = 7;
		gbc_lblSeconds.gridy = 13;
		pnlTop.add(lblSeconds, gbc_lblSeconds);
		
		mCheckBoxBackupTimeoutEnable = new JCheckBox("Enable");
		// The box is ticked before any listener is attached, so no callback runs here. The
		// spinners keep their default enabled state, which matches the ticked box.
		mCheckBoxBackupTimeoutEnable.setSelected(true);
		// An ItemListener fires on every actual change of the box's state, including the
		// programmatic setSelected calls in updateFieldsFromCfg. Loading a Config with the timeout
		// disabled therefore also greys the spinners.
		mCheckBoxBackupTimeoutEnable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				onCheckBoxBackupTimeoutEnableStatusChanged();
			}
		});
		mCheckBoxBackupTimeoutEnable.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_CheckBoxBackupTimeoutEnable = new GridBagConstraints();
		gbc_CheckBoxBackupTimeoutEnable.fill = GridBagConstraints.HORIZONTAL;
		gbc_CheckBoxBackupTimeoutEnable.insets = new Insets(0, 0, 5, 5);
		gbc_CheckBoxBackupTimeoutEnable.gridx = 8;
		gbc_CheckBoxBackupTimeoutEnable.gridy = 13;
		pnlTop.add(mCheckBoxBackupTimeoutEnable, gbc_CheckBoxBackupTimeoutEnable);
		
		// Settings screen
		JLabel lblScreen = new JLabel("Screen:");
		lblScreen.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblScreen = new GridBagConstraints();
		gbc_lblScreen.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblScreen.insets = new Insets(0, 0, 5, 5);
		gbc_lblScreen.gridx = 1;
		gbc_lblScreen.gridy = 14;
		pnlTop.add(lblScreen, gbc_lblScreen);
		
		
		mSpinnerScreenContrast = new JSpinner();
		mSpinnerScreenContrast.setFont(new Font("SansSerif", Font.BOLD, 16));
		// Contrast and backlight are integer spinners in single columns (2 and 4), each followed
		// by a caption. Their bounds are the Config SCREEN_CONTRAST and SCREEN_BACKLIGHT
		// constants.
		mSpinnerScreenContrast.setModel(new SpinnerNumberModel(cfg.getScreenContrast(), Config.SCREEN_CONTRAST_MIN, Config.SCREEN_CONTRAST_MAX, 1));
		GridBagConstraints mgbc = new GridBagConstraints();
		mgbc.fill = GridBagConstraints.HORIZONTAL;
		mgbc.insets = new Insets(0, 0, 5, 5);
		mgbc.gridx = 2;
		mgbc.gridy = 14;
		pnlTop.add(mSpinnerScreenContrast, mgbc);
		
		JLabel lblScreenContrast = new JLabel("Contrast");
		lblScreenContrast.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_lblScreenContrast = new GridBagConstraints();
		gbc_lblScreenContrast.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblScreenContrast.insets = new Insets(0, 0, 5, 5);
		gbc_lblScreenContrast.gridx = 3;
		gbc_lblScreenContrast.gridy = 14;
		pnlTop.add(lblScreenContrast, gbc_lblScreenContrast);
		
		mSpinnerScreenBacklight = new JSpinner();
		mSpinnerScreenBacklight.setFont(new Font("SansSerif", Font.BOLD, 16));
		mSpinnerScreenBacklight.setModel(new SpinnerNumberModel(cfg.getScreenBacklight(), Config.SCREEN_BACKLIGHT_MIN, Config.SCREEN_BACKLIGHT_MAX, 1));
		GridBagConstraints mgbc_1 = new GridBagConstraints();
		mgbc_1.fill = GridBagConstraints.HORIZONTAL;
		mgbc_1.insets = new Insets(0, 0, 5, 5);
		mgbc_1.gridx = 4;
		mgbc_1.gridy = 14;
		pnlTop.add(mSpinnerScreenBacklight, mgbc_1);
		
		JLabel lblScreenBacklight = new JLabel("Backlight");
		lblScreenBacklight.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_lblScreenBacklight = new GridBagConstraints();
		gbc_lblScreenBacklight.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblScreenBacklight.insets = new Insets(0, 0, 5, 5);
		gbc_lblScreenBacklight.gridx = 5;
		gbc_lblScreenBacklight.gridy = 14;
		pnlTop.add(lblScreenBacklight, gbc_lblScreenBacklight);
		
		mSpinnerScreenTimeout = new JSpinner();
		mSpinnerScreenTimeout.setFont(new Font("SansSerif", Font.BOLD, 16));
		// The upper bound is 30: 31 is what getConfigFromFields writes when the timeout is
		// disabled.
		mSpinnerScreenTimeout.setModel(new SpinnerNumberModel(cfg.getScreenTimeout(), Config.SCREEN_TIMEOUT_MIN, 30, 1));
		GridBagConstraints gbc_SpinnerScreenTimeout = new GridBagConstraints();
		gbc_SpinnerScreenTimeout.fill = GridBagConstraints.BOTH;
		gbc_SpinnerScreenTimeout.insets = new Insets(0, 0, 5, 5);
		gbc_SpinnerScreenTimeout.gridx = 6;
		gbc_SpinnerScreenTimeout.gridy = 14;
		pnlTop.add(mSpinnerScreenTimeout, gbc_SpinnerScreenTimeout);
		
		JLabel lblScreenTimeout = new JLabel("Timeout");
		lblScreenTimeout.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_lblScreenTimeout = new GridBagConstraints();
		gbc_lblScreenTimeout.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblScreenTimeout.insets = new Insets(0, 0, 5, 5);
		gbc_lblScreenTimeout.gridx = 7;
		gbc_lblScreenTimeout.gridy = 14;
		pnlTop.add(lblScreenTimeout, gbc_lblScreenTimeout);
		
		mCheckBoxScreenTimeoutEnable = new JCheckBox("Enable");
		mCheckBoxScreenTimeoutEnable.setSelected(true);
		// Works like the backup check box: each state change, whether from a click or from
		// updateFieldsFromCfg, enables or greys the screen timeout spinner.
		mCheckBoxScreenTimeoutEnable.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				onCheckBoxScreenTimeoutEnableStatusChanged();
			}
		});
		mCheckBoxScreenTimeoutEnable.setFont(new Font("SansSerif", Font.ITALIC, 12));
		GridBagConstraints gbc_CheckBoxScreenTimeoutEnable = new GridBagConstraints();
		gbc_CheckBoxScreenTimeoutEnable.fill = GridBagConstraints.HORIZONTAL;
		gbc_CheckBoxScreenTimeoutEnable.insets = new Insets(0, 0, 5, 5);
		gbc_CheckBoxScreenTimeoutEnable.gridx = 8;
		gbc_CheckBoxScreenTimeoutEnable.gridy = 14;
		pnlTop.add(mCheckBoxScreenTimeoutEnable, gbc_CheckBoxScreenTimeoutEnable);
		
		//Buzzer
		JLabel lblBuzzer = new JLabel("Buzzer:");
		lblBuzzer.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints mgbc_10 = new GridBagConstraints();
		mgbc_10.fill = GridBagConstraints.HORIZONTAL;
		mgbc_10.insets = new Insets(0, 0, 5, 5);
		mgbc_10.gridx = 1;
		mgbc_10.gridy = 15;
		pnlTop.add(lblBuzzer, mgbc_10);
		
		mComboBuzzer = new JComboBox<String>();
		// Index 0 ("Disabled") maps to false and index 1 ("Enabled") maps to true in both copy
		// methods.
		mComboBuzzer.setModel(new DefaultComboBoxModel<String>(new String[] {"Disabled", "Enabled"}));
		mComboBuzzer.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints mgbc_2 = new GridBagConstraints();
		mgbc_2.gridwidth = 7;
		mgbc_2.fill = GridBagConstraints.HORIZONTAL;
		mgbc_2.insets = new Insets(0, 0, 5, 5);
		mgbc_2.gridx = 2;
		mgbc_2.gridy = 15;
		pnlTop.add(mComboBuzzer, mgbc_2);
		
		
		
		// Riga 16 Inhibit polarity
		JLabel lblInhibitPolarity = new JLabel("Inhibit polarity:");
		lblInhibitPolarity.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblInhibitPolarity = new GridBagConstraints();
		gbc_lblInhibitPolarity.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblInhibitPolarity.insets = new Insets(0, 0, 5, 5);
		gbc_lblInhibitPolarity.gridx = 1;
		gbc_lblInhibitPolarity.gridy = 16;
		pnlTop.add(lblInhibitPolarity, gbc_lblInhibitPolarity);
		
		mComboInhibitPolarity = new JComboBox<String>();
		// The selected index is stored directly as the polarity number (0 for LOW, 1 for HIGH) and
		// is read back the same way.
		mComboInhibitPolarity.setModel(new DefaultComboBoxModel<String>(new String[] {"LOW", "HIGH"}));
		mComboInhibitPolarity.setFont(new Font("SansSerif", Font.BOLD, 16));

		GridBagConstraints gbc_ComboInhibitPolarity = new GridBagConstraints();
		gbc_ComboInhibitPolarity.gridwidth = 7;
		gbc_ComboInhibitPolarity.insets = new Insets(0, 0, 5, 5);
		gbc_ComboInhibitPolarity.fill = GridBagConstraints.HORIZONTAL;
		gbc_ComboInhibitPolarity.gridx = 2;
		gbc_ComboInhibitPolarity.gridy = 16;
		pnlTop.add(mComboInhibitPolarity, gbc_ComboInhibitPolarity);
		
		JLabel lblRelay1 = new JLabel("Relay 1 (ready):");
		lblRelay1.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblRelay1 = new GridBagConstraints();
		gbc_lblRelay1.insets = new Insets(0, 0, 5, 5);
		gbc_lblRelay1.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblRelay1.gridx = 1;
		gbc_lblRelay1.gridy = 17;
		pnlTop.add(lblRelay1, gbc_lblRelay1);
		
		// Each relay editor gets its own etched border and spans the whole field area. Its values
		// are filled and read only through the delegate calls in the copy methods.
		mPnlRel1 = new PnlRelaySettings();
		mPnlRel1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_PnlRel1 = new GridBagConstraints();
		gbc_PnlRel1.insets = new Insets(0, 0, 5, 5);
		gbc_PnlRel1.gridwidth = 7;
		gbc_PnlRel1.fill = GridBagConstraints.BOTH;
		gbc_PnlRel1.gridx = 2;
		gbc_PnlRel1.gridy = 17;
		pnlTop.add(mPnlRel1, gbc_PnlRel1);
		
		JLabel lblRelay2 = new JLabel("Relay 2 (backup):");
		lblRelay2.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblRelay2 = new GridBagConstraints();
		gbc_lblRelay2.insets = new Insets(0, 0, 5, 5);
		gbc_lblRelay2.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblRelay2.gridx = 1;
		gbc_lblRelay2.gridy = 18;
		pnlTop.add(lblRelay2, gbc_lblRelay2);
		
		mPnlRel2 = new PnlRelaySettings();
		mPnlRel2.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagConstraints gbc_PnlRel2 = new GridBagConstraints();
		gbc_PnlRel2.insets = new Insets(0, 0, 5, 5);
		gbc_PnlRel2.gridwidth = 7;
		gbc_PnlRel2.fill = GridBagConstraints.BOTH;
		gbc_PnlRel2.gridx = 2;
		gbc_PnlRel2.gridy = 18;
		pnlTop.add(mPnlRel2, gbc_PnlRel2);
		

		// Lock Settings
		JLabel lblLockSettings = new JLabel("Lock Settings:");
		lblLockSettings.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints mgbc_lockLabel = new GridBagConstraints();
		mgbc_lockLabel.fill = GridBagConstraints.HORIZONTAL;
		mgbc_lockLabel.insets = new Insets(0, 0, 5, 5);
		mgbc_lockLabel.gridx = 1;
		mgbc_lockLabel.gridy = 19;
		pnlTop.add(lblLockSettings, mgbc_lockLabel);
		
		mLockSettings = new JComboBox<String>();
		// Uses the same two-entry index-to-boolean mapping as the buzzer combo.
		mLockSettings.setModel(new DefaultComboBoxModel<String>(new String[] {"Disabled", "Enabled"}));
		mLockSettings.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints mgbc_lockSettings = new GridBagConstraints();
		mgbc_lockSettings.gridwidth = 7;
		mgbc_lockSettings.fill = GridBagConstraints.HORIZONTAL;
		mgbc_lockSettings.insets = new Insets(0, 0, 5, 5);
		mgbc_lockSettings.gridx = 2;
		mgbc_lockSettings.gridy = 19;
		pnlTop.add(mLockSettings, mgbc_lockSettings);
	}
	
	
	
	/**
	 * Copies every value of cfg into the widgets, in the order of the statements below.
	 * SpinnerNumberModel.setValue checks only that the value is a non-null Number, not the bounds,
	 * so a Config value outside a spinner's range is displayed as is and the arrow that moves
	 * further out has no effect.
	 */
	public void updateFieldsFromCfg(Config cfg) {
		try {	
			mSpinnerScreenContrast.setValue(cfg.getScreenContrast());
			mSpinnerScreenBacklight.setValue(cfg.getScreenBacklight());
			int screenTimeout = cfg.getScreenTimeout();
			// Any value at or above the sentinel counts as disabled, not only the exact sentinel,
			// so a value beyond the spinner range from the device also unticks the box.
			if (screenTimeout>=Config.SCREEN_TIMEOUT_DISABLED) {
				mCheckBoxScreenTimeoutEnable.setSelected(false);
				// 30 is the spinner's maximum, so when the user re-ticks the box the spinner shows
				// the longest allowed timeout instead of the sentinel.
				screenTimeout = 30;
			} else {
				mCheckBoxScreenTimeoutEnable.setSelected(true);
			}
			mSpinnerScreenTimeout.setValue(screenTimeout);
			// A true buzzer flag selects index 1 ("Enabled") and false selects index 0.
			mComboBuzzer.setSelectedIndex(cfg.isBuzzerEnable() ? 1 : 0);
			mLockSettings.setSelectedIndex(cfg.isLockSettings() ? 1 : 0);
			// Backup timeout
			int backupTime = cfg.getMaxBackupTime();
			// As with the screen timeout, any backup time at or above the sentinel is treated as
			// disabled.
			if (backupTime>=Config.BACKUP_TIME_DISABLED) {
				mCheckBoxBackupTimeoutEnable.setSelected(false);
				// A disabled backup time is shown as 7200 s, which splits into 2 h 0 min 0 s, the
				// largest total getConfigFromFields will store.
				backupTime = 7200;
			} else {
				mCheckBoxBackupTimeoutEnable.setSelected(true);
			}
			
			// Splits a total in seconds, for example 3725: hours 3725/3600 = 1, minutes
			// (3725/60)%60 = 62%60 = 2, seconds 3725%60 = 5, giving 1:02:05.
			mSpinnerBackupTimeoutHours.setValue(backupTime/3600);
			mSpinnerBackupTimeoutMinutes.setValue((backupTime/60)%60);
			mSpinnerBackupTimeoutSeconds.setValue(backupTime%60);
	
			mSpinnerInputNominalVoltage.setValue(cfg.getInputNominalVoltage());
			// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or
			// at or beyond the list size. A polarity of 2 would land in the catch below, and every
			// field after this line would keep its previous value.
			mComboInhibitPolarity.setSelectedIndex(cfg.getInhibitPolarity());
			
			mSpinnerBatteryCapacity.setValue(cfg.getBatteryCapacity());
			mSpinnerBatteryNominalVoltage.setValue(cfg.getBatteryNominalVoltage());
			mSpinnerChargerVoltage.setValue(cfg.getBatteryChargeVoltage());
			mSpinnerChargerCurrent.setValue(cfg.getBatteryChargeCurrent());
			mSpinnerDeepDischargeVoltage.setValue(cfg.getBatteryDeepDischargeVoltage());
			mSpinnerBatteryLowVoltage.setValue(cfg.getBatteryLowVoltage());
			// An index outside 0 to 2 throws here in the same way, leaving the Ri, temperature,
			// lifetime and relay fields unchanged.
			mComboBatteryChemistry.setSelectedIndex(cfg.getBatteryChemistry());
			// The value goes through SpinnerRiModel, so the Automatic and Disabled sentinels
			// round-trip through the same spinner as ordinary values.
			mSpinnerBatteryRiNom.setValue(cfg.getBatteryRiNom());
			mSpinnerMaxRiVariation.setValue(cfg.getBatteryMaxRiVariation());
			mSpinnerBatteryMaxTemp.setValue(cfg.getBatteryMaxTemp());
			mSpinnerBatteryMinTemp.setValue(cfg.getBatteryMinTemp());
			mSpinnerBatteryLifetime.setValue(cfg.getBatteryLifetime());
			
			// Each relay editor receives the relay sub-object of cfg and fills its own widgets
			// from it.
			mPnlRel1.updateFieldsFromCfg(cfg.getRel1());
			mPnlRel2.updateFieldsFromCfg(cfg.getRel2());			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the form into the given Config in place, field by field. Values are read through
	 * Number so this works whatever boxed type a spinner currently holds (Float from the arrows,
	 * or whatever updateFieldsFromCfg put in). There is no try/catch, so any exception reaches the
	 * caller with cfg partly updated.
	 */
	public void getConfigFromFields(Config cfg) {
		cfg.setScreenContrast(((Number)mSpinnerScreenContrast.getValue()).intValue());
		cfg.setScreenBacklight(((Number)mSpinnerScreenBacklight.getValue()).intValue());
		// Se il timeout non è abilitato si salva 31, valore oltre il massimo
		// impostabile quando è abilitato
		if (mCheckBoxScreenTimeoutEnable.isSelected()) {
			// Only reached when the box is ticked, so the stored value stays within the spinner
			// range, below the disabled sentinel.
			cfg.setScreenTimeout(((Number)mSpinnerScreenTimeout.getValue()).intValue());
		} else {
			cfg.setScreenTimeout(Config.SCREEN_TIMEOUT_DISABLED);
		}
		// Index 0 means false and any other index means true.
		cfg.setBuzzerEnable(mComboBuzzer.getSelectedIndex()==0 ? false : true);
		cfg.setLockSettings(mLockSettings.getSelectedIndex()==0 ? false : true);
		if (mCheckBoxBackupTimeoutEnable.isSelected()) {
			// Rebuilds the total in seconds, for example 1 h 2 min 5 s gives 3600 + 120 + 5 =
			// 3725.
			int backupTime = 3600 * ((Number)mSpinnerBackupTimeoutHours.getValue()).intValue();
			backupTime += 60 *((Number)mSpinnerBackupTimeoutMinutes.getValue()).intValue();
			backupTime += ((Number)mSpinnerBackupTimeoutSeconds.getValue()).intValue();
			// The spinners alone allow up to 2:59:59 = 10799 s. Anything above 7200, such as
			// 2:30:00 = 9000, is stored as 7200, and the spinners are rewritten to 2:0:0 so the
			// form shows what was actually saved.
			if (backupTime>7200) {
				backupTime = 7200;
				mSpinnerBackupTimeoutHours.setValue(2);
				mSpinnerBackupTimeoutMinutes.setValue(0);
				mSpinnerBackupTimeoutSeconds.setValue(0);
			}
			cfg.setMaxBackupTime(backupTime);
		} else {
			// The hours, minutes and seconds spinners keep their values while the box is unticked
			// but are ignored here; only the sentinel is stored.
			cfg.setMaxBackupTime(Config.BACKUP_TIME_DISABLED);
		}
		cfg.setInputNominalVoltage(((Number)mSpinnerInputNominalVoltage.getValue()).floatValue());
		cfg.setInhibitPolarity(mComboInhibitPolarity.getSelectedIndex());
		cfg.setBatteryCapacity(((Number)mSpinnerBatteryCapacity.getValue()).floatValue());
		cfg.setBatteryNominalVoltage(((Number)mSpinnerBatteryNominalVoltage.getValue()).floatValue());
		cfg.setBatteryChargeVoltage(((Number)mSpinnerChargerVoltage.getValue()).floatValue());
		cfg.setBatteryChargeCurrent(((Number)mSpinnerChargerCurrent.getValue()).floatValue());
		cfg.setBatteryDeepDischargeVoltage(((Number)mSpinnerDeepDischargeVoltage.getValue()).floatValue());
		cfg.setBatteryLowVoltage(((Number)mSpinnerBatteryLowVoltage.getValue()).floatValue());
		// Stores the combo's position (0, 1 or 2) as the chemistry number, matching the order of
		// the list built in initComponents.
		cfg.setBatteryChemistry(mComboBatteryChemistry.getSelectedIndex());
		// Reads through the Ri model's getIntegerValue instead of the spinner's getValue, so the
		// conversion to an int is left to SpinnerRiModel.
		cfg.setBatteryRiNom(mSpinnerRiNomModel.getIntegerValue());
		cfg.setBatteryMaxRiVariation(((Number)mSpinnerMaxRiVariation.getValue()).intValue());
		cfg.setBatteryMaxTemp(((Number)mSpinnerBatteryMaxTemp.getValue()).intValue());
		cfg.setBatteryMinTemp(((Number)mSpinnerBatteryMinTemp.getValue()).intValue());
		cfg.setBatteryLifetime(((Number)mSpinnerBatteryLifetime.getValue()).intValue());
		// The relay editors write into the relay sub-objects held by cfg, so they update the same
		// Config this method fills.
		mPnlRel1.setConfigFromFields(cfg.getRel1());
		mPnlRel2.setConfigFromFields(cfg.getRel2());
	}
	
	/**
	 * Only the enabled state changes; the spinner keeps its value, so re-ticking the box brings
	 * back the last number shown.
	 */
	private void onCheckBoxScreenTimeoutEnableStatusChanged() {
		boolean state = mCheckBoxScreenTimeoutEnable.isSelected();
		mSpinnerScreenTimeout.setEnabled(state);
	}
	
	/**
	 * The three backup spinners are always greyed or enabled together, and their values are left
	 * untouched.
	 */
	private void onCheckBoxBackupTimeoutEnableStatusChanged() {
		boolean state = mCheckBoxBackupTimeoutEnable.isSelected();
		mSpinnerBackupTimeoutHours.setEnabled(state);
		mSpinnerBackupTimeoutMinutes.setEnabled(state);
		mSpinnerBackupTimeoutSeconds.setEnabled(state);
	}
}
