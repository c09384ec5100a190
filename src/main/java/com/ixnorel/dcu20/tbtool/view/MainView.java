/*
 * Builds a Swing window for a DCU20 test board. The left side shows measured voltages and currents
 * and has Set/Reset buttons for the board outputs; the right side shows raw digital readings and
 * relay states. A javax.swing.Timer polls the board every 500 ms with GET_DCU20_TB_INPUTS, decodes
 * the reply through Dcu20TbInputs and writes formatted values into the metering labels. Each
 * button sends SET_DCU20_TB_OUTPUTS with a single code byte and, once that send returns without
 * IOException, writes "1" or "0" into the matching control label. All board traffic goes through
 * the one shared Dcu20TestBoard field. The restore-defaults code is sent both when the window is
 * built and when it is closed, before the process exits.
 */
package com.ixnorel.dcu20.tbtool.view;

import com.ixnorel.common.lib.comm.Pkt;
import com.ixnorel.dcu20.test.ctrl.Dcu20TestBoard;
import com.ixnorel.dcu20.test.model.Dcu20Pkt;
import com.ixnorel.dcu20.test.model.Dcu20TbInputs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Holds both the layout and the board I/O. The value labels are fields because the timer and the
 * command methods write to them after initComponents returns; headings and captions stay local
 * variables inside initComponents.
 */
public class MainView extends JFrame {

	/**
	 * JFrame implements Serializable, so a fixed stream ID is declared here.
	 */
	private static final long serialVersionUID = -5542388094233918830L;
	/**
	 * Only used to build the window title in initComponents; it is not sent to the board.
	 */
	private final String mSW_Version="v0.0";

	/**
	 * Board link shared by the poll timer, every button handler and the close handler. It must be
	 * assigned before SetRestoreDefaults runs, which the constructor does straight away. It is
	 * package-private, so other classes in this package can reach it too.
	 */
	Dcu20TestBoard mDcu20TestBoard;

	/**
	 * Metering labels up to mLblRelBackup are rewritten by the poll timer on each successful tick.
	 * Each shows "..." until the first reply arrives.
	 */
	private JLabel mLblOutU;
	private JLabel mLblBattU;
	private JLabel mLblInI;
	private JLabel mLblOutI;
	private JLabel mLblBattI;
	private JLabel mLblRiSourceI;
	/**
	 * Raw converter readings, shown as whole numbers with a "bits" suffix.
	 */
	private JLabel mLblBattUDig;
	private JLabel mLblBattIDig;
	/**
	 * Relay flags, shown by the poll as "true" or "false".
	 */
	private JLabel mLblRelReady;
	private JLabel mLblRelBackup;
	/**
	 * Input voltage label, also rewritten by the poll timer even though it is declared after the
	 * relay labels.
	 */
	private JLabel mLblInU;
	/**
	 * Control labels from here to mLblBatteryLoadLow are never read back from the board. Each
	 * shows "1" or "0" for the last Set or Reset command from this window that returned without
	 * IOException, and SetRestoreDefaults sets them all to "0".
	 */
	private JLabel mLblTemperatureSense;
	private JLabel mLblInhibit;
	private JLabel mLblInputPower;
	private JLabel mLblOutputLoad;
	private JLabel mLblOutputShort;
	private JLabel mLblBatteryPower;
	private JLabel mLblBatteryLoadPower;
	private JLabel mLblBatteryLoadHigh;
	private JLabel mLblBatteryLoadLow;
	/**
	 * IBATT_Ref voltage label, written by the poll in the same "%.2fV" format as the other
	 * voltages.
	 */
	private JLabel mLblIbattRefU;

	

	/**
	 * Create the frame.
	 */
	public MainView(Dcu20TestBoard dcu20TestBoard) {
		super();
		
		// Stored before anything else because SetRestoreDefaults, called a few lines below, sends
		// through this field.
		mDcu20TestBoard = dcu20TestBoard;

		// Creates every label field. Both the restore call and the timer write to those labels and
		// would throw NullPointerException if this ran later.
		initComponents();
		
		
		// Puts the board outputs into their default state as soon as the window exists, so the
		// control labels start at "0" and match the command just sent. If the send throws
		// IOException, those labels stay at "...".
		SetRestoreDefaults();

		// Only windowClosed does any work; the other callbacks are required by the WindowListener
		// interface and are left empty.
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
			}

			// Fires only after the frame has been disposed, which happens because initComponents
			// sets DISPOSE_ON_CLOSE. With EXIT_ON_CLOSE the JVM would exit before this callback,
			// and the defaults would not be sent.
			@Override
			public void windowClosed(WindowEvent e) {
				// The labels still exist after dispose, so the setText calls inside
				// SetRestoreDefaults run without error before the process exits.
				SetRestoreDefaults();
				// Ends the process right after the restore command. The poll timer is never
				// stopped on its own, so it ends with the process.
				System.exit(0);
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});

		// Polls the test board inputs every 500 ms and refreshes the labels
		Timer timer_action = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// javax.swing.Timer runs this on the event dispatch thread, so the labels can be
				// set directly. The board request also runs on that thread, so the window handles
				// no other events until sendCmd returns.
				byte[] data = new byte[1];
				try {
					// The GET request carries a single zero byte as payload; a fresh array is
					// built on each tick.
					data[0] = 0x00;
					
					// The reply's payload is what initFromBuffer decodes below. If sendCmd throws
					// IOException, no label changes on this tick and the next tick retries 500 ms
					// later.
					Pkt pkt = mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.GET_DCU20_TB_INPUTS, data);

					// A new decoder on every tick, so no value from an earlier reply carries over
					// into this one.
					Dcu20TbInputs tbInputs = new Dcu20TbInputs();
					
					tbInputs.initFromBuffer(pkt.getData());
					
					double umeas_IN = tbInputs.getUmeas_IN();
					double umeas_OUT = tbInputs.getUmeas_OUT();
					double umeas_BATT = tbInputs.getUmeas_BATT();
					double iBATT_Ref = tbInputs.getIBATT_Ref();
					double imeas_IN = tbInputs.getImeas_IN();
					double imeas_OUT = tbInputs.getImeas_OUT();
					double imeas_BATT = tbInputs.getImeas_BATT();
					double ri_Source = tbInputs.getRi_Source();
					double umeas_BATT_Dig = tbInputs.getUmeas_BATT_Dig();
					double imeas_BATT_Dig = tbInputs.getImeas_BATT_Dig();
					
					// True means the board reports the relay as open, which matches the "open:"
					// captions in the STATE section.
					boolean isRelayReadyOpen = tbInputs.isIsRelayReadyOpen();
					boolean isRelayBackupOpen = tbInputs.isIsRelayBackupOpen();
					
					// Negative input and output currents are shown as zero, so a reading of -0.03
					// prints "0.00A" instead of "-0.03A". Battery current keeps its sign because
					// its caption range runs from -23 to 12.5A.
					if(imeas_IN<0) { imeas_IN=0.0;}
					if(imeas_OUT<0) { imeas_OUT=0.0;}
					// %.2f rounds to two decimals using the default locale; for example 12.346
					// becomes "12.35V", and some locales print a comma instead of the point.
					mLblInU.setText(String.format("%.2fV", umeas_IN));
					mLblOutU.setText(String.format("%.2fV", umeas_OUT));
					mLblBattU.setText(String.format("%.2fV", umeas_BATT));
					mLblIbattRefU.setText(String.format("%.2fV", iBATT_Ref));
					mLblInI.setText(String.format("%.2fA", imeas_IN));
					mLblOutI.setText(String.format("%.2fA", imeas_OUT));
					mLblBattI.setText(String.format("%.2fA", imeas_BATT));
					// The Ri source value goes out in amps, matching its "[A]" caption.
					mLblRiSourceI.setText(String.format("%.2fA", ri_Source));
					// %.0f drops the fraction by rounding, so 2047.0 shows as "2047bits" and
					// 2047.6 as "2048bits".
					mLblBattUDig.setText(String.format("%.0fbits", umeas_BATT_Dig));
					mLblBattIDig.setText(String.format("%.0fbits", imeas_BATT_Dig));
					// %s of a boolean prints "true" or "false".
					mLblRelReady.setText(String.format("%s", isRelayReadyOpen));
					mLblRelBackup.setText(String.format("%s", isRelayBackupOpen));

				} catch (IOException e) {
					// Only IOException is caught here; the trace goes to standard error and the
					// timer keeps running.
					e.printStackTrace();
				}

			}
		});

		// Repeating is already the Timer default; it is set explicitly so that every 500 ms tick
		// polls, not just the first.
		timer_action.setRepeats(true);
		// Started last, after the labels exist and the restore command has been sent, so the first
		// poll comes after the restore.
		timer_action.start();

	}
	
	/**
	 * Builds the whole grid once, and the constructor must call it before anything writes to the
	 * label fields. It is public, so a second call would add every component again and replace the
	 * label fields with new ones.
	 */
	public void initComponents() {
		
		// Keeps the frame at least 800 by 750 pixels.
		setMinimumSize(new Dimension(800, 750));
		
		// Disposing instead of exiting lets the constructor's windowClosed handler send the
		// restore command before it calls System.exit.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		setTitle("DCU20-TB tool " + mSW_Version);
		// Columns 0 to 3 hold the left-hand captions, values and Set/Reset buttons, and columns 6
		// and 7 hold the right-hand sections. Rows run from 0 to 27, and row 11 is left unused.
		GridBagLayout gridBagLayout = new GridBagLayout();
		// All-zero minimum sizes, with one entry for each of columns 0 to 10 and rows 0 to 27.
		// Each cell therefore takes its components' preferred size, and columns 4 and 5, which
		// hold nothing, take no space.
		gridBagLayout.columnWidths = new int[11];
		gridBagLayout.rowHeights = new int[28];
		// Only the last entry of each weight array is nonzero. Extra width therefore goes to the
		// empty column 10, and extra height to row 27, which holds the Battery load low controls;
		// the other rows and columns keep their preferred sizes.
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);
		
		// Blue 14 pt bold marks a section heading (METERING, CONTROL, MFR METERING, STATE), and
		// black 12 pt bold marks a subheading within a section.
		JLabel lblMetering = new JLabel("METERING");
		lblMetering.setForeground(Color.BLUE);
		lblMetering.setFont(new Font("Tahoma", Font.BOLD, 14));
		GridBagConstraints gbc_lblMetering = new GridBagConstraints();
		gbc_lblMetering.anchor = GridBagConstraints.WEST;
		// Every cell gets 5 px of space below and to the right; only the components in row 27 drop
		// the bottom gap.
		gbc_lblMetering.insets = new Insets(0, 0, 5, 5);
		gbc_lblMetering.gridx = 0;
		gbc_lblMetering.gridy = 0;
		getContentPane().add(lblMetering, gbc_lblMetering);
		
		JLabel lblVoltage = new JLabel("Voltage");
		lblVoltage.setForeground(Color.BLACK);
		lblVoltage.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblVoltage = new GridBagConstraints();
		gbc_lblVoltage.anchor = GridBagConstraints.WEST;
		gbc_lblVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblVoltage.gridx = 0;
		gbc_lblVoltage.gridy = 1;
		getContentPane().add(lblVoltage, gbc_lblVoltage);
		
		// Each measured value is a caption in column 0 and a value label in column 1 on the same
		// row. The range in the caption is display text only, and nothing checks polled values
		// against it.
		JLabel lblInU = new JLabel("Input voltage [0 - 38V]:");
		GridBagConstraints gbc_lblInU = new GridBagConstraints();
		gbc_lblInU.anchor = GridBagConstraints.WEST;
		gbc_lblInU.insets = new Insets(0, 0, 5, 5);
		gbc_lblInU.gridx = 0;
		gbc_lblInU.gridy = 2;
		getContentPane().add(lblInU, gbc_lblInU);
		
		// This placeholder stays until the first successful poll replaces it.
		mLblInU = new JLabel("...");
		GridBagConstraints gbc_mLblInU = new GridBagConstraints();
		gbc_mLblInU.anchor = GridBagConstraints.WEST;
		gbc_mLblInU.insets = new Insets(0, 0, 5, 5);
		gbc_mLblInU.gridx = 1;
		gbc_mLblInU.gridy = 2;
		getContentPane().add(mLblInU, gbc_mLblInU);
		
		JLabel lblOutU = new JLabel("Output voltage [0 - 38V]:");
		GridBagConstraints gbc_lblOutU = new GridBagConstraints();
		gbc_lblOutU.anchor = GridBagConstraints.WEST;
		gbc_lblOutU.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutU.gridx = 0;
		gbc_lblOutU.gridy = 3;
		getContentPane().add(lblOutU, gbc_lblOutU);
		
		mLblOutU = new JLabel("...");
		GridBagConstraints gbc_mLblOutU = new GridBagConstraints();
		gbc_mLblOutU.anchor = GridBagConstraints.WEST;
		gbc_mLblOutU.insets = new Insets(0, 0, 5, 5);
		gbc_mLblOutU.gridx = 1;
		gbc_mLblOutU.gridy = 3;
		getContentPane().add(mLblOutU, gbc_mLblOutU);
		
		JLabel lblBattU = new JLabel("Battery voltage [0 - 38V]:");
		GridBagConstraints gbc_lblBattU = new GridBagConstraints();
		gbc_lblBattU.anchor = GridBagConstraints.WEST;
		gbc_lblBattU.insets = new Insets(0, 0, 5, 5);
		gbc_lblBattU.gridx = 0;
		gbc_lblBattU.gridy = 4;
		getContentPane().add(lblBattU, gbc_lblBattU);
		
		mLblBattU = new JLabel("...");
		GridBagConstraints gbc_mLblBattU = new GridBagConstraints();
		gbc_mLblBattU.anchor = GridBagConstraints.WEST;
		gbc_mLblBattU.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBattU.gridx = 1;
		gbc_mLblBattU.gridy = 4;
		getContentPane().add(mLblBattU, gbc_mLblBattU);
		
		// Its caption range of 0 - 3.3V differs from the 0 - 38V rows above, but the poll uses the
		// same "%.2fV" format for it.
		JLabel lblIbattRefU = new JLabel("IBATT_Ref voltage [0 - 3.3V]:");
		GridBagConstraints gbc_lblIbattRefU = new GridBagConstraints();
		gbc_lblIbattRefU.anchor = GridBagConstraints.WEST;
		gbc_lblIbattRefU.insets = new Insets(0, 0, 5, 5);
		gbc_lblIbattRefU.gridx = 0;
		gbc_lblIbattRefU.gridy = 5;
		getContentPane().add(lblIbattRefU, gbc_lblIbattRefU);
		
		mLblIbattRefU = new JLabel("...");
		GridBagConstraints gbc_mLblIbattRefU = new GridBagConstraints();
		gbc_mLblIbattRefU.anchor = GridBagConstraints.WEST;
		gbc_mLblIbattRefU.insets = new Insets(0, 0, 5, 5);
		gbc_mLblIbattRefU.gridx = 1;
		gbc_mLblIbattRefU.gridy = 5;
		getContentPane().add(mLblIbattRefU, gbc_mLblIbattRefU);
		
		JLabel lblCurrent = new JLabel("Current");
		lblCurrent.setForeground(Color.BLACK);
		lblCurrent.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblCurrent = new GridBagConstraints();
		gbc_lblCurrent.anchor = GridBagConstraints.WEST;
		gbc_lblCurrent.insets = new Insets(0, 0, 5, 5);
		gbc_lblCurrent.gridx = 0;
		gbc_lblCurrent.gridy = 6;
		getContentPane().add(lblCurrent, gbc_lblCurrent);
		
		JLabel lblInI = new JLabel("Input current [0 - 31.7A]:");
		GridBagConstraints gbc_lblInI = new GridBagConstraints();
		gbc_lblInI.anchor = GridBagConstraints.WEST;
		gbc_lblInI.insets = new Insets(0, 0, 5, 5);
		gbc_lblInI.gridx = 0;
		gbc_lblInI.gridy = 7;
		getContentPane().add(lblInI, gbc_lblInI);
		
		mLblInI = new JLabel("...");
		GridBagConstraints gbc_mLblInI = new GridBagConstraints();
		gbc_mLblInI.anchor = GridBagConstraints.WEST;
		gbc_mLblInI.insets = new Insets(0, 0, 5, 5);
		gbc_mLblInI.gridx = 1;
		gbc_mLblInI.gridy = 7;
		getContentPane().add(mLblInI, gbc_mLblInI);
		
		JLabel lblOutI = new JLabel("Output current [0 - 31.7A]:");
		GridBagConstraints gbc_lblOutI = new GridBagConstraints();
		gbc_lblOutI.anchor = GridBagConstraints.WEST;
		gbc_lblOutI.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutI.gridx = 0;
		gbc_lblOutI.gridy = 8;
		getContentPane().add(lblOutI, gbc_lblOutI);
		
		mLblOutI = new JLabel("...");
		GridBagConstraints gbc_mLblOutI = new GridBagConstraints();
		gbc_mLblOutI.anchor = GridBagConstraints.WEST;
		gbc_mLblOutI.insets = new Insets(0, 0, 5, 5);
		gbc_mLblOutI.gridx = 1;
		gbc_mLblOutI.gridy = 8;
		getContentPane().add(mLblOutI, gbc_mLblOutI);
		
		// This is the only current row whose caption range goes negative, which matches the poll
		// clamping input and output current at zero but not battery current.
		JLabel lblBattI = new JLabel("Battery current [-23 - 12.5A]:");
		GridBagConstraints gbc_lblBattI = new GridBagConstraints();
		gbc_lblBattI.anchor = GridBagConstraints.WEST;
		gbc_lblBattI.insets = new Insets(0, 0, 5, 5);
		gbc_lblBattI.gridx = 0;
		gbc_lblBattI.gridy = 9;
		getContentPane().add(lblBattI, gbc_lblBattI);
		
		mLblBattI = new JLabel("...");
		GridBagConstraints gbc_mLblBattI = new GridBagConstraints();
		gbc_mLblBattI.anchor = GridBagConstraints.WEST;
		gbc_mLblBattI.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBattI.gridx = 1;
		gbc_mLblBattI.gridy = 9;
		getContentPane().add(mLblBattI, gbc_mLblBattI);
		
		// This caption gives no range, only the unit.
		JLabel lblRiSourceI = new JLabel("Ri current source current [A]:");
		GridBagConstraints gbc_lblRiSourceI = new GridBagConstraints();
		gbc_lblRiSourceI.anchor = GridBagConstraints.WEST;
		gbc_lblRiSourceI.insets = new Insets(0, 0, 5, 5);
		gbc_lblRiSourceI.gridx = 0;
		gbc_lblRiSourceI.gridy = 10;
		getContentPane().add(lblRiSourceI, gbc_lblRiSourceI);
		
		mLblRiSourceI = new JLabel("...");
		GridBagConstraints gbc_mLblRiSourceI = new GridBagConstraints();
		gbc_mLblRiSourceI.anchor = GridBagConstraints.WEST;
		gbc_mLblRiSourceI.insets = new Insets(0, 0, 5, 5);
		gbc_mLblRiSourceI.gridx = 1;
		gbc_mLblRiSourceI.gridy = 10;
		getContentPane().add(mLblRiSourceI, gbc_mLblRiSourceI);
		
		// Below CONTROL, each row pairs a value label in column 1 with a Set button in column 2
		// and, for every row except Restore defaults, a Reset button in column 3.
		JLabel lblControl = new JLabel("CONTROL");
		lblControl.setForeground(Color.BLUE);
		lblControl.setFont(new Font("Tahoma", Font.BOLD, 14));
		GridBagConstraints gbc_lblControl = new GridBagConstraints();
		gbc_lblControl.anchor = GridBagConstraints.WEST;
		gbc_lblControl.insets = new Insets(0, 0, 5, 5);
		gbc_lblControl.gridx = 0;
		gbc_lblControl.gridy = 12;
		getContentPane().add(lblControl, gbc_lblControl);
		
		JLabel lblDefaults = new JLabel("Restore defaults:");
		GridBagConstraints gbc_lblDefaults = new GridBagConstraints();
		gbc_lblDefaults.anchor = GridBagConstraints.WEST;
		gbc_lblDefaults.insets = new Insets(0, 0, 5, 5);
		gbc_lblDefaults.gridx = 0;
		gbc_lblDefaults.gridy = 13;
		getContentPane().add(lblDefaults, gbc_lblDefaults);
		
			// Restore defaults has only a Set button; its handler sends code 99 and zeroes every
			// control label at once.
			JButton btnSetRestore = new JButton("Set");
			btnSetRestore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetRestoreDefaults();
				}
			});
			btnSetRestore.setFont(new Font("Verdana", Font.PLAIN, 11));
			GridBagConstraints gbc_btnSetRestore = new GridBagConstraints();
			gbc_btnSetRestore.insets = new Insets(0, 0, 5, 5);
			gbc_btnSetRestore.gridx = 2;
			gbc_btnSetRestore.gridy = 13;
			getContentPane().add(btnSetRestore, gbc_btnSetRestore);
		
		// From row 12 down, the left side shares row numbers with the STATE section in columns 6
		// and 7. Temperature and Relay Ready sit on row 14, and Temperature sense and Relay Backup
		// on row 15, so the two sides line up.
		JLabel lblTemperature = new JLabel("Temperature");
		lblTemperature.setForeground(Color.BLACK);
		lblTemperature.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblTemperature = new GridBagConstraints();
		gbc_lblTemperature.anchor = GridBagConstraints.WEST;
		gbc_lblTemperature.insets = new Insets(0, 0, 5, 5);
		gbc_lblTemperature.gridx = 0;
		gbc_lblTemperature.gridy = 14;
		getContentPane().add(lblTemperature, gbc_lblTemperature);
		
		JLabel lblTemperatureSense = new JLabel("Temperature sense:");
		GridBagConstraints gbc_lblTemperatureSense = new GridBagConstraints();
		gbc_lblTemperatureSense.anchor = GridBagConstraints.WEST;
		gbc_lblTemperatureSense.insets = new Insets(0, 0, 5, 5);
		gbc_lblTemperatureSense.gridx = 0;
		gbc_lblTemperatureSense.gridy = 15;
		getContentPane().add(lblTemperatureSense, gbc_lblTemperatureSense);
		
		mLblTemperatureSense = new JLabel("...");
		GridBagConstraints gbc_mLblTemperatureSense = new GridBagConstraints();
		gbc_mLblTemperatureSense.anchor = GridBagConstraints.WEST;
		gbc_mLblTemperatureSense.insets = new Insets(0, 0, 5, 5);
		gbc_mLblTemperatureSense.gridx = 1;
		gbc_mLblTemperatureSense.gridy = 15;
		getContentPane().add(mLblTemperatureSense, gbc_mLblTemperatureSense);
		
		// Each Set or Reset listener calls one private method, which sends a single code byte and
		// then updates the label on this row.
		JButton btnSetTemp = new JButton("Set");
		btnSetTemp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetTemperatureSense();
			}
		});
		
		btnSetTemp.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetTemp = new GridBagConstraints();
		gbc_btnSetTemp.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetTemp.gridx = 2;
		gbc_btnSetTemp.gridy = 15;
		getContentPane().add(btnSetTemp, gbc_btnSetTemp);
		
		// Placed in column 3, to the right of its Set partner in column 2.
		JButton btnResetTemp = new JButton("Reset");
		btnResetTemp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetTemperatureSense();
			}
		});
		btnResetTemp.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetTemp = new GridBagConstraints();
		gbc_btnResetTemp.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetTemp.gridx = 3;
		gbc_btnResetTemp.gridy = 15;
		getContentPane().add(btnResetTemp, gbc_btnResetTemp);
		
		JLabel lblInhibitTitle = new JLabel("Inhibit");
		lblInhibitTitle.setForeground(Color.BLACK);
		lblInhibitTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblInhibitTitle = new GridBagConstraints();
		gbc_lblInhibitTitle.anchor = GridBagConstraints.WEST;
		gbc_lblInhibitTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblInhibitTitle.gridx = 0;
		gbc_lblInhibitTitle.gridy = 16;
		getContentPane().add(lblInhibitTitle, gbc_lblInhibitTitle);
		
		JLabel lblInhibit = new JLabel("Inhibit:");
		GridBagConstraints gbc_lblInhibit = new GridBagConstraints();
		gbc_lblInhibit.anchor = GridBagConstraints.WEST;
		gbc_lblInhibit.insets = new Insets(0, 0, 5, 5);
		gbc_lblInhibit.gridx = 0;
		gbc_lblInhibit.gridy = 17;
		getContentPane().add(lblInhibit, gbc_lblInhibit);
		
		// Like the other control values, this shows only what this window last sent, not a reading
		// from the board.
		mLblInhibit = new JLabel("...");
		GridBagConstraints gbc_mLblInhibit = new GridBagConstraints();
		gbc_mLblInhibit.anchor = GridBagConstraints.WEST;
		gbc_mLblInhibit.insets = new Insets(0, 0, 5, 5);
		gbc_mLblInhibit.gridx = 1;
		gbc_mLblInhibit.gridy = 17;
		getContentPane().add(mLblInhibit, gbc_mLblInhibit);
		
		JButton btnSetInhibit = new JButton("Set");
		btnSetInhibit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetInhibit();
			}
		});
		
		btnSetInhibit.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetInhibit = new GridBagConstraints();
		gbc_btnSetInhibit.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetInhibit.gridx = 2;
		gbc_btnSetInhibit.gridy = 17;
		getContentPane().add(btnSetInhibit, gbc_btnSetInhibit);
		
		JButton btnResetInhibit = new JButton("Reset");
		btnResetInhibit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetInhibit();
			}
		});
		
		btnResetInhibit.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetInhibit = new GridBagConstraints();
		gbc_btnResetInhibit.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetInhibit.gridx = 3;
		gbc_btnResetInhibit.gridy = 17;
		getContentPane().add(btnResetInhibit, gbc_btnResetInhibit);
		
		JLabel lblInput = new JLabel("Input");
		lblInput.setForeground(Color.BLACK);
		lblInput.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblInput = new GridBagConstraints();
		gbc_lblInput.anchor = GridBagConstraints.WEST;
		gbc_lblInput.insets = new Insets(0, 0, 5, 5);
		gbc_lblInput.gridx = 0;
		gbc_lblInput.gridy = 18;
		getContentPane().add(lblInput, gbc_lblInput);
		
		JLabel lblInputPower = new JLabel("Input power:");
		GridBagConstraints gbc_lblInputPower = new GridBagConstraints();
		gbc_lblInputPower.anchor = GridBagConstraints.WEST;
		gbc_lblInputPower.insets = new Insets(0, 0, 5, 5);
		gbc_lblInputPower.gridx = 0;
		gbc_lblInputPower.gridy = 19;
		getContentPane().add(lblInputPower, gbc_lblInputPower);
		
		// The Input power pair sends the lowest codes of all the outputs, 0 and 1.
		mLblInputPower = new JLabel("...");
		GridBagConstraints gbc_mLblInputPower = new GridBagConstraints();
		gbc_mLblInputPower.anchor = GridBagConstraints.WEST;
		gbc_mLblInputPower.insets = new Insets(0, 0, 5, 5);
		gbc_mLblInputPower.gridx = 1;
		gbc_mLblInputPower.gridy = 19;
		getContentPane().add(mLblInputPower, gbc_mLblInputPower);
		
		JButton btnSetInputPower = new JButton("Set");
		btnSetInputPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetInputPower();
			}
		});
		
		btnSetInputPower.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetInputPower = new GridBagConstraints();
		gbc_btnSetInputPower.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetInputPower.gridx = 2;
		gbc_btnSetInputPower.gridy = 19;
		getContentPane().add(btnSetInputPower, gbc_btnSetInputPower);
		
		JButton btnResetInputPower = new JButton("Reset");
		btnResetInputPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetInputPower();
			}
		});
		
		btnResetInputPower.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetInputPower = new GridBagConstraints();
		gbc_btnResetInputPower.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetInputPower.gridx = 3;
		gbc_btnResetInputPower.gridy = 19;
		getContentPane().add(btnResetInputPower, gbc_btnResetInputPower);
		
		JLabel lblOutput = new JLabel("Output");
		lblOutput.setForeground(Color.BLACK);
		lblOutput.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblOutput = new GridBagConstraints();
		gbc_lblOutput.anchor = GridBagConstraints.WEST;
		gbc_lblOutput.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutput.gridx = 0;
		gbc_lblOutput.gridy = 20;
		getContentPane().add(lblOutput, gbc_lblOutput);
		
		JLabel lblOutputLoad = new JLabel("Output load:");
		GridBagConstraints gbc_lblOutputLoad = new GridBagConstraints();
		gbc_lblOutputLoad.anchor = GridBagConstraints.WEST;
		gbc_lblOutputLoad.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputLoad.gridx = 0;
		gbc_lblOutputLoad.gridy = 21;
		getContentPane().add(lblOutputLoad, gbc_lblOutputLoad);
		
		// Output load and Output short share the Output subheading, so Output short has no heading
		// row of its own.
		mLblOutputLoad = new JLabel("...");
		GridBagConstraints gbc_mLblOutputLoad = new GridBagConstraints();
		gbc_mLblOutputLoad.anchor = GridBagConstraints.WEST;
		gbc_mLblOutputLoad.insets = new Insets(0, 0, 5, 5);
		gbc_mLblOutputLoad.gridx = 1;
		gbc_mLblOutputLoad.gridy = 21;
		getContentPane().add(mLblOutputLoad, gbc_mLblOutputLoad);
		
		JButton btnSetOutputLoad = new JButton("Set");
		btnSetOutputLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetOutputLoad();
			}
		});
		
		btnSetOutputLoad.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetOutputLoad = new GridBagConstraints();
		gbc_btnSetOutputLoad.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetOutputLoad.gridx = 2;
		gbc_btnSetOutputLoad.gridy = 21;
		getContentPane().add(btnSetOutputLoad, gbc_btnSetOutputLoad);
		
		JButton btnResetOutputLoad = new JButton("Reset");
		btnResetOutputLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetOutputLoad();
			}
		});
		
		btnResetOutputLoad.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetOutputLoad = new GridBagConstraints();
		gbc_btnResetOutputLoad.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetOutputLoad.gridx = 3;
		gbc_btnResetOutputLoad.gridy = 21;
		getContentPane().add(btnResetOutputLoad, gbc_btnResetOutputLoad);
		
		// Row 22 follows Output load directly; the Battery subheading comes next at row 23.
		JLabel lblOutputShort = new JLabel("Output short:");
		GridBagConstraints gbc_lblOutputShort = new GridBagConstraints();
		gbc_lblOutputShort.anchor = GridBagConstraints.WEST;
		gbc_lblOutputShort.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputShort.gridx = 0;
		gbc_lblOutputShort.gridy = 22;
		getContentPane().add(lblOutputShort, gbc_lblOutputShort);
		
		mLblOutputShort = new JLabel("...");
		GridBagConstraints gbc_mLblOutputShort = new GridBagConstraints();
		gbc_mLblOutputShort.anchor = GridBagConstraints.WEST;
		gbc_mLblOutputShort.insets = new Insets(0, 0, 5, 5);
		gbc_mLblOutputShort.gridx = 1;
		gbc_mLblOutputShort.gridy = 22;
		getContentPane().add(mLblOutputShort, gbc_mLblOutputShort);
		
		JButton btnSetOutputShort = new JButton("Set");
		btnSetOutputShort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetOutputShort();
			}
		});
		
		btnSetOutputShort.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetOutputShort = new GridBagConstraints();
		gbc_btnSetOutputShort.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetOutputShort.gridx = 2;
		gbc_btnSetOutputShort.gridy = 22;
		getContentPane().add(btnSetOutputShort, gbc_btnSetOutputShort);
		
		JButton btnResetOutputShort = new JButton("Reset");
		btnResetOutputShort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetOutputShort();
			}
		});
		
		btnResetOutputShort.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetOutputShort = new GridBagConstraints();
		gbc_btnResetOutputShort.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetOutputShort.gridx = 3;
		gbc_btnResetOutputShort.gridy = 22;
		getContentPane().add(btnResetOutputShort, gbc_btnResetOutputShort);
		
		JLabel lblBattery = new JLabel("Battery");
		lblBattery.setForeground(Color.BLACK);
		lblBattery.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblBattery = new GridBagConstraints();
		gbc_lblBattery.anchor = GridBagConstraints.WEST;
		gbc_lblBattery.insets = new Insets(0, 0, 5, 5);
		gbc_lblBattery.gridx = 0;
		gbc_lblBattery.gridy = 23;
		getContentPane().add(lblBattery, gbc_lblBattery);
		
		JLabel lblBatteryPower = new JLabel("Battery power:");
		GridBagConstraints gbc_lblBatteryPower = new GridBagConstraints();
		gbc_lblBatteryPower.anchor = GridBagConstraints.WEST;
		gbc_lblBatteryPower.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryPower.gridx = 0;
		gbc_lblBatteryPower.gridy = 24;
		getContentPane().add(lblBatteryPower, gbc_lblBatteryPower);
		
		// Battery power, Battery load power, Battery load high and Battery load low all sit under
		// the one Battery subheading, in rows 24 to 27.
		mLblBatteryPower = new JLabel("...");
		GridBagConstraints gbc_mLblBatteryPower = new GridBagConstraints();
		gbc_mLblBatteryPower.anchor = GridBagConstraints.WEST;
		gbc_mLblBatteryPower.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBatteryPower.gridx = 1;
		gbc_mLblBatteryPower.gridy = 24;
		getContentPane().add(mLblBatteryPower, gbc_mLblBatteryPower);
		
		JButton btnSetBatteryPower = new JButton("Set");
		btnSetBatteryPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetBatteryPower();
			}
		});
		
		btnSetBatteryPower.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetBatteryPower = new GridBagConstraints();
		gbc_btnSetBatteryPower.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetBatteryPower.gridx = 2;
		gbc_btnSetBatteryPower.gridy = 24;
		getContentPane().add(btnSetBatteryPower, gbc_btnSetBatteryPower);
		
		JButton btnResetBatteryPower = new JButton("Reset");
		btnResetBatteryPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetBatteryPower();
			}
		});
		
		btnResetBatteryPower.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetBatteryPower = new GridBagConstraints();
		gbc_btnResetBatteryPower.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetBatteryPower.gridx = 3;
		gbc_btnResetBatteryPower.gridy = 24;
		getContentPane().add(btnResetBatteryPower, gbc_btnResetBatteryPower);
		
		JLabel lblBatteryLoadPower = new JLabel("Battery load power:");
		GridBagConstraints gbc_lblBatteryLoadPower = new GridBagConstraints();
		gbc_lblBatteryLoadPower.anchor = GridBagConstraints.WEST;
		gbc_lblBatteryLoadPower.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryLoadPower.gridx = 0;
		gbc_lblBatteryLoadPower.gridy = 25;
		getContentPane().add(lblBatteryLoadPower, gbc_lblBatteryLoadPower);
		
		mLblBatteryLoadPower = new JLabel("...");
		GridBagConstraints gbc_mLblBatteryLoadPower = new GridBagConstraints();
		gbc_mLblBatteryLoadPower.anchor = GridBagConstraints.WEST;
		gbc_mLblBatteryLoadPower.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBatteryLoadPower.gridx = 1;
		gbc_mLblBatteryLoadPower.gridy = 25;
		getContentPane().add(mLblBatteryLoadPower, gbc_mLblBatteryLoadPower);
		
		JButton btnSetBatteryLoadPower = new JButton("Set");
		btnSetBatteryLoadPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetBatteryLoadPower();
			}
		});
		
		btnSetBatteryLoadPower.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetBatteryLoadPower = new GridBagConstraints();
		gbc_btnSetBatteryLoadPower.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetBatteryLoadPower.gridx = 2;
		gbc_btnSetBatteryLoadPower.gridy = 25;
		getContentPane().add(btnSetBatteryLoadPower, gbc_btnSetBatteryLoadPower);
		
		JButton btnResetBatteryLoadPower = new JButton("Reset");
		btnResetBatteryLoadPower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetBatteryLoadPower();
			}
		});
		
		btnResetBatteryLoadPower.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetBatteryLoadPower = new GridBagConstraints();
		gbc_btnResetBatteryLoadPower.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetBatteryLoadPower.gridx = 3;
		gbc_btnResetBatteryLoadPower.gridy = 25;
		getContentPane().add(btnResetBatteryLoadPower, gbc_btnResetBatteryLoadPower);
		
		JLabel lblBatteryLoadHigh = new JLabel("Battery load high:");
		GridBagConstraints gbc_lblBatteryLoadHigh = new GridBagConstraints();
		gbc_lblBatteryLoadHigh.anchor = GridBagConstraints.WEST;
		gbc_lblBatteryLoadHigh.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryLoadHigh.gridx = 0;
		gbc_lblBatteryLoadHigh.gridy = 26;
		getContentPane().add(lblBatteryLoadHigh, gbc_lblBatteryLoadHigh);
		
		mLblBatteryLoadHigh = new JLabel("...");
		GridBagConstraints gbc_mLblBatteryLoadHigh = new GridBagConstraints();
		gbc_mLblBatteryLoadHigh.anchor = GridBagConstraints.WEST;
		gbc_mLblBatteryLoadHigh.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBatteryLoadHigh.gridx = 1;
		gbc_mLblBatteryLoadHigh.gridy = 26;
		getContentPane().add(mLblBatteryLoadHigh, gbc_mLblBatteryLoadHigh);
		
		JButton btnSetBatteryLoadHigh = new JButton("Set");
		btnSetBatteryLoadHigh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetBatteryLoadHigh();
			}
		});
		
		btnSetBatteryLoadHigh.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetBatteryLoadHigh = new GridBagConstraints();
		gbc_btnSetBatteryLoadHigh.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetBatteryLoadHigh.gridx = 2;
		gbc_btnSetBatteryLoadHigh.gridy = 26;
		getContentPane().add(btnSetBatteryLoadHigh, gbc_btnSetBatteryLoadHigh);
		
		JButton btnResetBatteryLoadHigh = new JButton("Reset");
		btnResetBatteryLoadHigh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetBatteryLoadHigh();
			}
		});
		
		btnResetBatteryLoadHigh.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetBatteryLoadHigh = new GridBagConstraints();
		gbc_btnResetBatteryLoadHigh.insets = new Insets(0, 0, 5, 5);
		gbc_btnResetBatteryLoadHigh.gridx = 3;
		gbc_btnResetBatteryLoadHigh.gridy = 26;
		getContentPane().add(btnResetBatteryLoadHigh, gbc_btnResetBatteryLoadHigh);
		
		JLabel lblBatteryLoadLow = new JLabel("Battery load low:");
		GridBagConstraints gbc_lblBatteryLoadLow = new GridBagConstraints();
		gbc_lblBatteryLoadLow.anchor = GridBagConstraints.WEST;
		// In this last row the bottom inset is 0, since no row follows.
		gbc_lblBatteryLoadLow.insets = new Insets(0, 0, 0, 5);
		gbc_lblBatteryLoadLow.gridx = 0;
		gbc_lblBatteryLoadLow.gridy = 27;
		getContentPane().add(lblBatteryLoadLow, gbc_lblBatteryLoadLow);
		
		mLblBatteryLoadLow = new JLabel("...");
		GridBagConstraints gbc_mLblBatteryLoadLow = new GridBagConstraints();
		gbc_mLblBatteryLoadLow.anchor = GridBagConstraints.WEST;
		gbc_mLblBatteryLoadLow.insets = new Insets(0, 0, 0, 5);
		gbc_mLblBatteryLoadLow.gridx = 1;
		gbc_mLblBatteryLoadLow.gridy = 27;
		getContentPane().add(mLblBatteryLoadLow, gbc_mLblBatteryLoadLow);
		
		JButton btnSetBatteryLoadLow = new JButton("Set");
		btnSetBatteryLoadLow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SetBatteryLoadLow();
			}
		});
		
		btnSetBatteryLoadLow.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnSetBatteryLoadLow = new GridBagConstraints();
		gbc_btnSetBatteryLoadLow.insets = new Insets(0, 0, 0, 5);
		gbc_btnSetBatteryLoadLow.gridx = 2;
		gbc_btnSetBatteryLoadLow.gridy = 27;
		getContentPane().add(btnSetBatteryLoadLow, gbc_btnSetBatteryLoadLow);
		
		JButton btnResetBatteryLoadLow = new JButton("Reset");
		btnResetBatteryLoadLow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ResetBatteryLoadLow();
			}
		});
		
		btnResetBatteryLoadLow.setFont(new Font("Verdana", Font.PLAIN, 11));
		GridBagConstraints gbc_btnResetBatteryLoadLow = new GridBagConstraints();
		gbc_btnResetBatteryLoadLow.insets = new Insets(0, 0, 0, 5);
		gbc_btnResetBatteryLoadLow.gridx = 3;
		gbc_btnResetBatteryLoadLow.gridy = 27;
		getContentPane().add(btnResetBatteryLoadLow, gbc_btnResetBatteryLoadLow);
		
		// The right-hand sections start at column 6. Rows reuse the left side's numbers, so MFR
		// METERING sits level with METERING at row 0.
		JLabel lblMfrMetering = new JLabel("MFR METERING");
		lblMfrMetering.setForeground(Color.BLUE);
		lblMfrMetering.setFont(new Font("Tahoma", Font.BOLD, 14));
		GridBagConstraints gbc_lblMfrMetering = new GridBagConstraints();
		gbc_lblMfrMetering.anchor = GridBagConstraints.WEST;
		gbc_lblMfrMetering.insets = new Insets(0, 0, 5, 5);
		gbc_lblMfrMetering.gridx = 6;
		gbc_lblMfrMetering.gridy = 0;
		getContentPane().add(lblMfrMetering, gbc_lblMfrMetering);
		
		JLabel lblAdcVoltage = new JLabel("ADC Voltage");
		lblAdcVoltage.setForeground(Color.BLACK);
		lblAdcVoltage.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblAdcVoltage = new GridBagConstraints();
		gbc_lblAdcVoltage.anchor = GridBagConstraints.WEST;
		gbc_lblAdcVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblAdcVoltage.gridx = 6;
		gbc_lblAdcVoltage.gridy = 1;
		getContentPane().add(lblAdcVoltage, gbc_lblAdcVoltage);
		
		// Filled by the poll with a whole-number reading and a "bits" suffix.
		JLabel lblBattUDig = new JLabel("Battery voltage digital:");
		GridBagConstraints gbc_lblBattUDig = new GridBagConstraints();
		gbc_lblBattUDig.anchor = GridBagConstraints.WEST;
		gbc_lblBattUDig.insets = new Insets(0, 0, 5, 5);
		gbc_lblBattUDig.gridx = 6;
		gbc_lblBattUDig.gridy = 2;
		getContentPane().add(lblBattUDig, gbc_lblBattUDig);
		
		mLblBattUDig = new JLabel("...");
		GridBagConstraints gbc_mLblBattUDig = new GridBagConstraints();
		gbc_mLblBattUDig.anchor = GridBagConstraints.WEST;
		gbc_mLblBattUDig.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBattUDig.gridx = 7;
		gbc_mLblBattUDig.gridy = 2;
		getContentPane().add(mLblBattUDig, gbc_mLblBattUDig);
		
		JLabel lblAdcCurrent = new JLabel("ADC Current");
		lblAdcCurrent.setForeground(Color.BLACK);
		lblAdcCurrent.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblAdcCurrent = new GridBagConstraints();
		gbc_lblAdcCurrent.anchor = GridBagConstraints.WEST;
		gbc_lblAdcCurrent.insets = new Insets(0, 0, 5, 5);
		gbc_lblAdcCurrent.gridx = 6;
		gbc_lblAdcCurrent.gridy = 3;
		getContentPane().add(lblAdcCurrent, gbc_lblAdcCurrent);
		
		JLabel lblBattIDig = new JLabel("Battery current digital:");
		GridBagConstraints gbc_lblBattIDig = new GridBagConstraints();
		gbc_lblBattIDig.anchor = GridBagConstraints.WEST;
		gbc_lblBattIDig.insets = new Insets(0, 0, 5, 5);
		gbc_lblBattIDig.gridx = 6;
		gbc_lblBattIDig.gridy = 4;
		getContentPane().add(lblBattIDig, gbc_lblBattIDig);
		
		mLblBattIDig = new JLabel("...");
		GridBagConstraints gbc_mLblBattIDig = new GridBagConstraints();
		gbc_mLblBattIDig.anchor = GridBagConstraints.WEST;
		gbc_mLblBattIDig.insets = new Insets(0, 0, 5, 5);
		gbc_mLblBattIDig.gridx = 7;
		gbc_mLblBattIDig.gridy = 4;
		getContentPane().add(mLblBattIDig, gbc_mLblBattIDig);
		
		// STATE starts at row 12, level with CONTROL on the left.
		JLabel lblState = new JLabel("STATE");
		lblState.setForeground(Color.BLUE);
		lblState.setFont(new Font("Tahoma", Font.BOLD, 14));
		GridBagConstraints gbc_lblState = new GridBagConstraints();
		gbc_lblState.anchor = GridBagConstraints.WEST;
		gbc_lblState.insets = new Insets(0, 0, 5, 5);
		gbc_lblState.gridx = 6;
		gbc_lblState.gridy = 12;
		getContentPane().add(lblState, gbc_lblState);
		
		JLabel lblRelays = new JLabel("Relays");
		lblRelays.setForeground(Color.BLACK);
		lblRelays.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblRelays = new GridBagConstraints();
		gbc_lblRelays.anchor = GridBagConstraints.WEST;
		gbc_lblRelays.insets = new Insets(0, 0, 5, 5);
		gbc_lblRelays.gridx = 6;
		gbc_lblRelays.gridy = 13;
		getContentPane().add(lblRelays, gbc_lblRelays);
		
		JLabel lblRelReady = new JLabel("Relay Ready open:");
		GridBagConstraints gbc_lblRelReady = new GridBagConstraints();
		gbc_lblRelReady.anchor = GridBagConstraints.WEST;
		gbc_lblRelReady.insets = new Insets(0, 0, 5, 5);
		gbc_lblRelReady.gridx = 6;
		gbc_lblRelReady.gridy = 14;
		getContentPane().add(lblRelReady, gbc_lblRelReady);
		
		// Shows "true" when the poll reports the Ready relay as open.
		mLblRelReady = new JLabel("...");
		GridBagConstraints gbc_mLblRelReady = new GridBagConstraints();
		gbc_mLblRelReady.anchor = GridBagConstraints.WEST;
		gbc_mLblRelReady.insets = new Insets(0, 0, 5, 5);
		gbc_mLblRelReady.gridx = 7;
		gbc_mLblRelReady.gridy = 14;
		getContentPane().add(mLblRelReady, gbc_mLblRelReady);
		
		JLabel lblRelayBackup = new JLabel("Relay Backup open:");
		GridBagConstraints gbc_lblRelayBackup = new GridBagConstraints();
		gbc_lblRelayBackup.anchor = GridBagConstraints.WEST;
		gbc_lblRelayBackup.insets = new Insets(0, 0, 5, 5);
		gbc_lblRelayBackup.gridx = 6;
		gbc_lblRelayBackup.gridy = 15;
		getContentPane().add(lblRelayBackup, gbc_lblRelayBackup);
		
		// Shows "true" when the poll reports the Backup relay as open.
		mLblRelBackup = new JLabel("...");
		GridBagConstraints gbc_mLblRelBackup = new GridBagConstraints();
		gbc_mLblRelBackup.anchor = GridBagConstraints.WEST;
		gbc_mLblRelBackup.insets = new Insets(0, 0, 5, 5);
		gbc_mLblRelBackup.gridx = 7;
		gbc_mLblRelBackup.gridy = 15;
		getContentPane().add(mLblRelBackup, gbc_mLblRelBackup);
		
	}


	// Command code 99 resets all test board outputs to their defaults
	private void SetRestoreDefaults() {
		
		// Called from three places: the constructor, the Restore defaults button and windowClosed.
		// Each call sends the same one-byte payload through SET_DCU20_TB_OUTPUTS.
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 99;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			// The labels are zeroed only after sendCmd returns, so a failed send leaves them as
			// they were. They are set from the command sent, not read back from the board.
			mLblTemperatureSense.setText("0");
			mLblInhibit.setText("0");
			mLblInputPower.setText("0");
			mLblOutputLoad.setText("0");
			mLblOutputShort.setText("0");
			mLblBatteryPower.setText("0");
			mLblBatteryLoadPower.setText("0");
			mLblBatteryLoadHigh.setText("0");
			mLblBatteryLoadLow.setText("0");
			
			
		} catch (IOException e) {
			// The trace goes to standard error; pressing the button again retries the send.
			e.printStackTrace();
		}
		
	
	}



	/**
	 * Each Set method sends an even code and its Reset partner the next odd code. The pairs are:
	 * input power 0/1, temperature sense 2/3, inhibit 4/5, battery power 6/7, output load 8/9,
	 * output short 10/11, battery load power 12/13, battery load high 14/15, battery load low
	 * 16/17.
	 */
	private void SetTemperatureSense() {
		byte[] data = new byte[1];
		try {
			// Code 2 is this row's Set code; the payload is always a single byte.
			data[0] = (byte) 2;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			// Written after the send, so the label follows the last command that returned without
			// IOException, not the board's actual state.
			mLblTemperatureSense.setText("1");
			
		} catch (IOException e) {
			// On failure the label keeps its previous text, so it can still show an earlier "0" or
			// "1".
			e.printStackTrace();
		}		
	}
	/**
	 * Same steps as SetTemperatureSense, with code 3 and label "0".
	 */
	private void ResetTemperatureSense() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 3;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblTemperatureSense.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Inhibit uses codes 4 and 5, with the same send-then-label order as the temperature pair.
	 */
	private void SetInhibit() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 4;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblInhibit.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Reset partner of SetInhibit: code 5, then label "0" only if the send returned.
	 */
	private void ResetInhibit() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 5;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblInhibit.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Input power uses code 0, the lowest output code, even though its row comes after Temperature
	 * and Inhibit in the window.
	 */
	private void SetInputPower() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 0;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblInputPower.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Code 1 is the Reset partner of SetInputPower's code 0.
	 */
	private void ResetInputPower() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 1;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblInputPower.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Output load uses codes 8 and 9, which come after battery power's 6 and 7 even though its row
	 * appears earlier in the window.
	 */
	private void SetOutputLoad() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 8;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblOutputLoad.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Code 9, then label "0", following the same send-then-label order as the other pairs.
	 */
	private void ResetOutputLoad() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 9;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblOutputLoad.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Output short uses codes 10 and 11.
	 */
	private void SetOutputShort() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 10;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblOutputShort.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Reset partner of SetOutputShort: code 11, then label "0".
	 */
	private void ResetOutputShort() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 11;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblOutputShort.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Battery power uses codes 6 and 7, sitting between inhibit and output load in the code order.
	 */
	private void SetBatteryPower() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 6;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryPower.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Code 7, then label "0" only if sendCmd returns without IOException.
	 */
	private void ResetBatteryPower() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 7;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryPower.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Battery load power uses codes 12 and 13.
	 */
	private void SetBatteryLoadPower() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 12;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryLoadPower.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Reset partner of SetBatteryLoadPower: code 13, then label "0".
	 */
	private void ResetBatteryLoadPower() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 13;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryLoadPower.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Battery load high uses codes 14 and 15.
	 */
	private void SetBatteryLoadHigh() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 14;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryLoadHigh.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Code 15, then label "0"; this shares the Battery subheading with its neighbours.
	 */
	private void ResetBatteryLoadHigh() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 15;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryLoadHigh.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Battery load low uses 16 and 17, the highest per-output codes; restore defaults uses the
	 * separate code 99.
	 */
	private void SetBatteryLoadLow() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 16;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryLoadLow.setText("1");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Last Reset method: code 17, then label "0"; a failed send leaves the label unchanged, as in
	 * every other method here.
	 */
	private void ResetBatteryLoadLow() {
		byte[] data = new byte[1];
		try {
			data[0] = (byte) 17;
			mDcu20TestBoard.sendCmd(Dcu20Pkt.Cmd.SET_DCU20_TB_OUTPUTS, data);
			
			mLblBatteryLoadLow.setText("0");
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	
}
