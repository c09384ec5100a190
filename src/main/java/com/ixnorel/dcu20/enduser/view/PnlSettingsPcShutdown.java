/*
 * Provides a Swing settings panel for the PC-shutdown behaviour of a DCU20 controller, and acts on
 * the shutdown state the controller reports. Shutdown values travel between the panel and a Config
 * only through updateFieldsFromCfg and getConfigFromFields. Local-only options (run on startup,
 * start in tray, inhibit, pre-shutdown task) are kept in a per-brand Preferences node. On Windows
 * the Run-on-startup choice is also written to the registry Run key through reg commands. When a
 * measures report shows SHUTTING_DOWN or POWER_OFF, the panel runs the optional task and then the
 * OS shutdown command, once per cycle, until the state returns to ON.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.model.State;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registers itself as a controller listener, but only onDcu20MeasuresAndStateReceived does any
 * work; every other callback is empty.
 */
public class PnlSettingsPcShutdown extends JPanel implements CtrlDcu20.ICtrlDcu20 {

	private static final long serialVersionUID = -4664009542591741098L;

	/**
	 * Controller this panel listens to; the constructor registers the panel on it before any
	 * components exist.
	 */
	private final CtrlDcu20 mDcu20;
	/**
	 * Holds IS_RUN_ON_STARTUP, IS_RUN_ON_STARTUP_IN_TRAY, IS_INHIBIT_SHUTDOWN,
	 * IS_RUN_TASK_BEFORE_SHUTDOWN and IS_TASK_COMMAND; the Config-backed shutdown values are not
	 * stored here.
	 */
	private final Preferences mPrefs;

	private JCheckBox mCheckBoxRunOnStartup;
	private JCheckBox mCheckBoxStartInTray;
	private JCheckBox mCheckBoxShutdownEnable;
	private JSpinner mSpinnerShutdownDelay;
	private JSpinner mSpinnerShutdownTime;
	private JSpinner mSpinnerPcOffMinimumTime;
	private JSpinner mSpinnerPcOffDetectionCurrent;
	private JSpinner mSpinnerPcOffDetectionTimer;

	/**
	 * Name of the registry Run value owned by this brand; set only by the constructor's switch, so
	 * any brand outside NONE, IXNOREL and LUTZE leaves it null.
	 */
	private String mStartupKey;
	/**
	 * Appended to the executable base name when the startup command is built in
	 * onUpdateRunOnStartup; it stays null for the same unmatched brands.
	 */
	private String mSuffix;

	/**
	 * Formats time of day only, for the developer-mode transition log.
	 */
	private final DateFormat DATE_FORMATER = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Last shutdown state seen. It starts at INIT so that the first report of any other state
	 * counts as a transition.
	 */
	private State.StatePcShtudown mStatePcShutdown = State.StatePcShtudown.INIT;
	/**
	 * Latch that allows one shutdown attempt per SHUTTING_DOWN/POWER_OFF episode; only an ON
	 * report clears it.
	 */
	private boolean mIsShutdownCommandSent = false;

	private JCheckBox mCheckBoxRunTaskBeforeShutdown;
	private JTextField mTextRunTaskBeforeShutdown;
	private JButton mBtnTestTaskBeforeShutdown;

	private JCheckBox mCheckBoxInhibitShutdown;

	/**
	 * Backing value of the delay spinner, which keeps no list of its own. It may hold
	 * Config.PC_SHUTDOWN_DELAY_DISABLED, and getConfigFromFields reads it directly.
	 */
	private int mSpinnerShutdownDelayValue = 0;

	/**
	 * True for Linux and macOS, which turns off every registry step and the startup checkboxes.
	 */
	private boolean mIsLinux = false;

	/**
	 * The order matters: fields are set first, then initComponents, then the three onUpdate calls,
	 * which read the components. onUpdateRunOnStartup therefore rewrites the prefs and, on
	 * Windows, the Run entry each time the panel is built.
	 */
	public PnlSettingsPcShutdown(final CtrlDcu20 dcu20) {
		// macOS has no Windows registry either, so it is treated as Linux here, as in shutdown().
		final String os = System.getProperty("os.name").toLowerCase(Locale.US);
		// Lower-casing with Locale.US keeps the substring tests independent of the default locale.
		if (os.contains("linux") || os.contains("mac os x")) {
			mIsLinux = true;
		}

		// On Windows, any Run value named "Ixnorel-DCU20" is removed under both HKCU and HKLM each
		// time the panel is built. This name differs from every mStartupKey below, so the current
		// registration is left alone. Failures are only printed.
		if (!mIsLinux) {
			String cmdLine = "cmd /c reg delete \"HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run"
					+ "\" /v \"Ixnorel-DCU20\" /f";
			try {
				// waitFor blocks construction until reg exits; an entry that is absent only makes
				// reg fail, and the exit code is not read.
				Runtime.getRuntime().exec(cmdLine).waitFor();
			} catch (final Exception e) {
				e.printStackTrace();
			}

			cmdLine = "cmd /c reg delete \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run"
					+ "\" /v \"Ixnorel-DCU20\" /f";
			try {
				Runtime.getRuntime().exec(cmdLine).waitFor();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		// Chooses the registry value name and the executable suffix from the configured brand; the
		// default case assigns nothing.
		switch (CfgSw.getBrand()) {
			case NONE:
				mStartupKey = "DCU20_NB";
				mSuffix = "-DCU20_NB";
				break;
			case IXNOREL:
				mStartupKey = "DCU20_IXNOREL";
				mSuffix = "-DCU20";
				break;
			case LUTZE:
				mStartupKey = "DCU20_LUTZE";
				mSuffix = "-CDCU20_LUTZE";
				break;
			default:
				break;
		}

		mDcu20 = dcu20;
		// After this call the controller can deliver measures, which is what drives shutdown().
		mDcu20.addListener(this);

		// Using the class name plus the brand as the node path keeps each brand's settings apart
		// for the same user.
		mPrefs = Preferences.userRoot().node(getClass().getName() + "." + CfgSw.getBrand().toString());

		initComponents();

		onUpdateShutdownEnable();
		onUpdateRunOnStartup();
		onUpdateRunTaskBeforeShutdown();
	}

	/**
	 * Builds an eight-row grid of 32-pixel rows. Columns 1, 3 and 5 are 4-pixel spacers, and
	 * columns 7 and 9 absorb extra width. Rows are startup/inhibit, task, enable, delay, time,
	 * minimum off time, detection current and detection timer.
	 */
	private void initComponents() {
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 4, 0, 4, 0, 4, 0, 0, 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 32, 32, 32, 32, 32, 32, 32, 32, 0 };
		gridBagLayout.columnWeights = new double[] { 0d, 0d, 0d, 0d, 0d, 0d, 0d, 1d, 0d, 1d, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, Double.MIN_VALUE };
		this.setLayout(gridBagLayout);

		// Run on startup
		{

			final JLabel lblRunOnStartup = new JLabel("POWERMASTER settings:");
			lblRunOnStartup.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblRunOnStartup = new GridBagConstraints();
			gbc_lblRunOnStartup.insets = new Insets(0, 0, 5, 5);
			gbc_lblRunOnStartup.fill = GridBagConstraints.BOTH;
			gbc_lblRunOnStartup.gridx = 0;
			gbc_lblRunOnStartup.gridy = 0;
			this.add(lblRunOnStartup, gbc_lblRunOnStartup);

			mCheckBoxRunOnStartup = new JCheckBox("Run on startup");
			mCheckBoxRunOnStartup.setFont(new Font("SansSerif", Font.ITALIC, 12));
			// Seeded from prefs before the listener is attached, so this initial selection fires
			// no update.
			mCheckBoxRunOnStartup.setSelected(mPrefs.getBoolean("IS_RUN_ON_STARTUP", false));
			mCheckBoxRunOnStartup.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					onUpdateRunOnStartup();
				}
			});
			final GridBagConstraints gbc_CheckBoxRunOnStartup = new GridBagConstraints();
			gbc_CheckBoxRunOnStartup.insets = new Insets(0, 0, 5, 5);
			gbc_CheckBoxRunOnStartup.fill = GridBagConstraints.BOTH;
			gbc_CheckBoxRunOnStartup.gridx = 2;
			gbc_CheckBoxRunOnStartup.gridy = 0;
			this.add(mCheckBoxRunOnStartup, gbc_CheckBoxRunOnStartup);

			mCheckBoxStartInTray = new JCheckBox("Start in tray");
			mCheckBoxStartInTray.setFont(new Font("SansSerif", Font.ITALIC, 12));
			mCheckBoxStartInTray.setSelected(mPrefs.getBoolean("IS_RUN_ON_STARTUP_IN_TRAY", false));
			mCheckBoxStartInTray.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					onUpdateRunOnStartup();
				}
			});
			final GridBagConstraints gbc_CheckBoxStartInTray = new GridBagConstraints();
			gbc_CheckBoxStartInTray.insets = new Insets(0, 0, 5, 5);
			gbc_CheckBoxStartInTray.fill = GridBagConstraints.HORIZONTAL;
			gbc_CheckBoxStartInTray.gridx = 4;
			gbc_CheckBoxStartInTray.gridy = 0;
			this.add(mCheckBoxStartInTray, gbc_CheckBoxStartInTray);

			// Because the listeners are already attached, clearing a checkbox that was selected
			// calls onUpdateRunOnStartup, which then stores false for both prefs.
			if (mIsLinux) { // Startup registration is only supported on Windows
				mCheckBoxRunOnStartup.setEnabled(false);
				mCheckBoxRunOnStartup.setSelected(false);

				mCheckBoxStartInTray.setEnabled(false);
				mCheckBoxStartInTray.setSelected(false);
			}
		}

		{
			mCheckBoxInhibitShutdown = new JCheckBox("Inhibit shutdown");
			mCheckBoxInhibitShutdown.setFont(new Font("SansSerif", Font.ITALIC, 12));
			// Saved on every toggle; shutdown() reads the box only when a shutdown is triggered,
			// so a change takes effect immediately.
			mCheckBoxInhibitShutdown.setSelected(mPrefs.getBoolean("IS_INHIBIT_SHUTDOWN", false));
			mCheckBoxInhibitShutdown.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					mPrefs.putBoolean("IS_INHIBIT_SHUTDOWN", mCheckBoxInhibitShutdown.isSelected());
				}
			});
			final GridBagConstraints gbc_CheckBoxInhibitShutdown = new GridBagConstraints();
			gbc_CheckBoxInhibitShutdown.insets = new Insets(0, 0, 5, 5);
			gbc_CheckBoxInhibitShutdown.gridx = 6;
			gbc_CheckBoxInhibitShutdown.gridy = 0;
			this.add(mCheckBoxInhibitShutdown, gbc_CheckBoxInhibitShutdown);
		}

		// Run task before shutdown
		{

			final JLabel lblTaskBeforeShutdown = new JLabel("Run task before shutdown:");
			lblTaskBeforeShutdown.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblTaskBeforeShutdown = new GridBagConstraints();
			gbc_lblTaskBeforeShutdown.insets = new Insets(0, 0, 5, 5);
			gbc_lblTaskBeforeShutdown.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblTaskBeforeShutdown.gridx = 0;
			gbc_lblTaskBeforeShutdown.gridy = 1;
			this.add(lblTaskBeforeShutdown, gbc_lblTaskBeforeShutdown);

			mCheckBoxRunTaskBeforeShutdown = new JCheckBox("Enable");
			mCheckBoxRunTaskBeforeShutdown.setFont(new Font("SansSerif", Font.ITALIC, 12));
			mCheckBoxRunTaskBeforeShutdown
					.setSelected(mPrefs.getBoolean("IS_RUN_TASK_BEFORE_SHUTDOWN", false));
			mCheckBoxRunTaskBeforeShutdown.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					onUpdateRunTaskBeforeShutdown();
				}
			});
			final GridBagConstraints gbc_CheckBoxRunTaskBeforeShutdown = new GridBagConstraints();
			gbc_CheckBoxRunTaskBeforeShutdown.insets = new Insets(0, 0, 5, 5);
			gbc_CheckBoxRunTaskBeforeShutdown.fill = GridBagConstraints.HORIZONTAL;
			gbc_CheckBoxRunTaskBeforeShutdown.gridx = 2;
			gbc_CheckBoxRunTaskBeforeShutdown.gridy = 1;
			this.add(mCheckBoxRunTaskBeforeShutdown, gbc_CheckBoxRunTaskBeforeShutdown);

			mTextRunTaskBeforeShutdown = new JTextField();
			// Set before the listener is added, so loading the saved command does not write it
			// back.
			mTextRunTaskBeforeShutdown.setText(mPrefs.get("IS_TASK_COMMAND", ""));
			// Each insert or remove writes the whole current text to prefs, so the saved command
			// always matches the field, including an empty one.
			mTextRunTaskBeforeShutdown.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(final DocumentEvent e) {
					System.out.println("removeUpdate: " + mTextRunTaskBeforeShutdown.getText());
					mPrefs.put("IS_TASK_COMMAND", mTextRunTaskBeforeShutdown.getText());
				}

				@Override
				public void insertUpdate(final DocumentEvent e) {
					System.out.println("insertUpdate: " + mTextRunTaskBeforeShutdown.getText());
					mPrefs.put("IS_TASK_COMMAND", mTextRunTaskBeforeShutdown.getText());
				}

				@Override
				public void changedUpdate(final DocumentEvent e) {
					System.out.println("changedUpdate: " + mTextRunTaskBeforeShutdown.getText());
					mPrefs.put("IS_TASK_COMMAND", mTextRunTaskBeforeShutdown.getText());
				}
			});
			final GridBagConstraints gbc_TextRunTaskBeforeShutdown = new GridBagConstraints();
			gbc_TextRunTaskBeforeShutdown.insets = new Insets(0, 0, 5, 5);
			gbc_TextRunTaskBeforeShutdown.gridwidth = 4;
			gbc_TextRunTaskBeforeShutdown.fill = GridBagConstraints.HORIZONTAL;
			gbc_TextRunTaskBeforeShutdown.gridx = 4;
			gbc_TextRunTaskBeforeShutdown.gridy = 1;
			this.add(mTextRunTaskBeforeShutdown, gbc_TextRunTaskBeforeShutdown);
			mTextRunTaskBeforeShutdown.setColumns(10);

			mBtnTestTaskBeforeShutdown = new JButton("Test");
			mBtnTestTaskBeforeShutdown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The command runs on a thread of its own, so the window stays live until it exits.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Passing true runs the command even when Enable is unchecked;
								// failures are only printed on this background thread.
								runTaskBeforeShutdown(true);
							} catch (final IOException e1) {
								e1.printStackTrace();
							} catch (final InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}).start();
				}
			});
			final GridBagConstraints gbc_BtnTestTaskBeforeShutdown = new GridBagConstraints();
			gbc_BtnTestTaskBeforeShutdown.fill = GridBagConstraints.BOTH;
			gbc_BtnTestTaskBeforeShutdown.insets = new Insets(0, 0, 5, 5);
			gbc_BtnTestTaskBeforeShutdown.gridx = 8;
			gbc_BtnTestTaskBeforeShutdown.gridy = 1;
			this.add(mBtnTestTaskBeforeShutdown, gbc_BtnTestTaskBeforeShutdown);

		}

		// Shutdown enable
		{
			final JLabel lblShutdownEnable = new JLabel("PC shutdown enable:");
			lblShutdownEnable.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblShutdownEnable = new GridBagConstraints();
			gbc_lblShutdownEnable.insets = new Insets(0, 0, 5, 5);
			gbc_lblShutdownEnable.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblShutdownEnable.gridx = 0;
			gbc_lblShutdownEnable.gridy = 2;
			this.add(lblShutdownEnable, gbc_lblShutdownEnable);

			mCheckBoxShutdownEnable = new JCheckBox("Enable");
			// The listener is added before setSelected(false). Since a new box is already
			// unselected, that call fires nothing, and the spinners are disabled by the
			// constructor's onUpdateShutdownEnable.
			mCheckBoxShutdownEnable.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					onUpdateShutdownEnable();
				}
			});
			// The enable flag is not persisted; its real value comes from a Config through
			// updateFieldsFromCfg.
			mCheckBoxShutdownEnable.setSelected(false);
			mCheckBoxShutdownEnable.setFont(new Font("SansSerif", Font.ITALIC, 12));
			final GridBagConstraints gbc_CheckBoxShutdownEnable = new GridBagConstraints();
			gbc_CheckBoxShutdownEnable.insets = new Insets(0, 0, 5, 5);
			gbc_CheckBoxShutdownEnable.gridwidth = 6;
			gbc_CheckBoxShutdownEnable.fill = GridBagConstraints.HORIZONTAL;
			gbc_CheckBoxShutdownEnable.gridx = 2;
			gbc_CheckBoxShutdownEnable.gridy = 2;
			this.add(mCheckBoxShutdownEnable, gbc_CheckBoxShutdownEnable);
		}

		// Shutdown delay
		{
			final JLabel lblShutdownDelay = new JLabel("PC shutdown delay [s]:");
			lblShutdownDelay.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblShutdownDelay = new GridBagConstraints();
			gbc_lblShutdownDelay.insets = new Insets(0, 0, 5, 5);
			gbc_lblShutdownDelay.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblShutdownDelay.gridx = 0;
			gbc_lblShutdownDelay.gridy = 3;
			this.add(lblShutdownDelay, gbc_lblShutdownDelay);

			mSpinnerShutdownDelay = new JSpinner();
			// Overrides every accessor so that the value lives in mSpinnerShutdownDelayValue
			// instead of in a list, with clamping to Config.PC_SHUTDOWN_DELAY_MIN..MAX.
			mSpinnerShutdownDelay.setModel(new SpinnerListModel() { // a spinner showing either an Integer
																	// or the "Disabled" String

				private static final long serialVersionUID = 3315707277760806242L;
				private static final String STR_DISABLED = "Disabled";

				@Override
				public void setValue(final Object value) { // Detecting a mix of "Disable" values and integer values
					// Text from the editor arrives as a String. "Disabled" in any case maps to the
					// sentinel, digits are parsed, and anything unparseable becomes 0 before
					// clamping; for example "abc" gives 0, which then rises to MIN if MIN is above
					// 0.
					if (value instanceof String) {
						final String str = (String) value;
						try {
							if (str.compareToIgnoreCase(STR_DISABLED) == 0) {
								mSpinnerShutdownDelayValue = Config.PC_SHUTDOWN_DELAY_DISABLED;
							} else {
								mSpinnerShutdownDelayValue = Integer.parseInt(str);
							}
						} catch (final Exception e) {
							mSpinnerShutdownDelayValue = 0;
						}
						if (mSpinnerShutdownDelayValue < Config.PC_SHUTDOWN_DELAY_MIN) {
							mSpinnerShutdownDelayValue = Config.PC_SHUTDOWN_DELAY_MIN;
						} else if (mSpinnerShutdownDelayValue > Config.PC_SHUTDOWN_DELAY_MAX) {
							mSpinnerShutdownDelayValue = Config.PC_SHUTDOWN_DELAY_MAX;
						}
					} else if (value instanceof Integer) {
						// An Integer is stored unclamped here, for example from the Disable button
						// or updateFieldsFromCfg; clamping happens on the next getValue.
						mSpinnerShutdownDelayValue = (Integer) value;
					} else {
						mSpinnerShutdownDelayValue = 0;
					}
					// Notifies even when the value is unchanged, so the editor always refreshes
					// and shows the clamped or "Disabled" text.
					fireStateChanged();
				}

				@Override
				public Object getValue() {
					// This getter writes back into the field, so reading the value also clamps it
					// for later use by getConfigFromFields.
					if (mSpinnerShutdownDelayValue < Config.PC_SHUTDOWN_DELAY_MIN) {
						mSpinnerShutdownDelayValue = Config.PC_SHUTDOWN_DELAY_MIN;
					}
					if (mSpinnerShutdownDelayValue > Config.PC_SHUTDOWN_DELAY_MAX) {
						mSpinnerShutdownDelayValue = Config.PC_SHUTDOWN_DELAY_MAX;
					}
					// The check runs after clamping, so "Disabled" can show only if
					// PC_SHUTDOWN_DELAY_DISABLED lies within MIN..MAX.
					if (mSpinnerShutdownDelayValue == Config.PC_SHUTDOWN_DELAY_DISABLED) {
						return STR_DISABLED;
					} else {
						return mSpinnerShutdownDelayValue;
					}
				}

				@Override
				public Object getPreviousValue() {
					// Moves the backing value itself before returning it, and JSpinner then passes
					// the result back to setValue. At MIN, the decrement is undone by getValue's
					// clamp, so the value stays at MIN instead of the model returning null.
					--mSpinnerShutdownDelayValue;
					final Object result = getValue();
					fireStateChanged();
					return result;
				}

				@Override
				public Object getNextValue() {
					// Mirrors getPreviousValue: at MAX, the increment is clamped straight back to
					// MAX.
					++mSpinnerShutdownDelayValue;
					final Object result = getValue();
					fireStateChanged();
					return result;
				}
			});
			((JSpinner.DefaultEditor) mSpinnerShutdownDelay.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
			mSpinnerShutdownDelay.setFont(new Font("SansSerif", Font.BOLD, 16));
			final GridBagConstraints gbc_spinner = new GridBagConstraints();
			gbc_spinner.insets = new Insets(0, 0, 5, 5);
			gbc_spinner.gridwidth = 6;
			gbc_spinner.fill = GridBagConstraints.HORIZONTAL;
			gbc_spinner.gridx = 2;
			gbc_spinner.gridy = 3;
			this.add(mSpinnerShutdownDelay, gbc_spinner);

			final JButton btnDisable = new JButton("Disable");
			btnDisable.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Sends an Integer, so the value takes the Integer branch of setValue and
					// shows as "Disabled". This button is not disabled by onUpdateShutdownEnable,
					// so it works while the spinner is greyed out.
					mSpinnerShutdownDelay.setValue(Config.PC_SHUTDOWN_DELAY_DISABLED);
				}
			});
			final GridBagConstraints gbc_btnDisable = new GridBagConstraints();
			gbc_btnDisable.fill = GridBagConstraints.VERTICAL;
			gbc_btnDisable.insets = new Insets(0, 0, 5, 5);
			gbc_btnDisable.gridx = 8;
			gbc_btnDisable.gridy = 3;
			this.add(btnDisable, gbc_btnDisable);
		}

		// Shutdown time
		{
			final JLabel lblShutdownTime = new JLabel("PC shutdown time [s]:");
			lblShutdownTime.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblShutdownTime = new GridBagConstraints();
			gbc_lblShutdownTime.insets = new Insets(0, 0, 5, 5);
			gbc_lblShutdownTime.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblShutdownTime.gridx = 0;
			gbc_lblShutdownTime.gridy = 4;
			this.add(lblShutdownTime, gbc_lblShutdownTime);

			mSpinnerShutdownTime = new JSpinner();
			// SpinnerNumberModel rejects an initial value outside min..max, so 0 must lie within
			// the PC_SHUTDOWN_TIME range.
			mSpinnerShutdownTime.setModel(new SpinnerNumberModel(0, Config.PC_SHUTDOWN_TIME_MIN, Config.PC_SHUTDOWN_TIME_MAX, 1));
			mSpinnerShutdownTime.setFont(new Font("SansSerif", Font.BOLD, 16));
			final GridBagConstraints gbc_spinner_1 = new GridBagConstraints();
			gbc_spinner_1.insets = new Insets(0, 0, 5, 5);
			gbc_spinner_1.gridwidth = 7;
			gbc_spinner_1.fill = GridBagConstraints.HORIZONTAL;
			gbc_spinner_1.gridx = 2;
			gbc_spinner_1.gridy = 4;
			this.add(mSpinnerShutdownTime, gbc_spinner_1);
		}

		// PC off minimum time
		{
			final JLabel lblPcOffMinimumTime = new JLabel("PC restart minimum off time [s]:");
			lblPcOffMinimumTime.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblPcOffMinimumTime = new GridBagConstraints();
			gbc_lblPcOffMinimumTime.insets = new Insets(0, 0, 5, 5);
			gbc_lblPcOffMinimumTime.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPcOffMinimumTime.gridx = 0;
			gbc_lblPcOffMinimumTime.gridy = 5;
			this.add(lblPcOffMinimumTime, gbc_lblPcOffMinimumTime);

			mSpinnerPcOffMinimumTime = new JSpinner();
			// Same precondition as above: 0 must lie within the minimum-off-time range.
			mSpinnerPcOffMinimumTime.setModel(new SpinnerNumberModel(0, Config.PC_OFF_MINIMUM_TIME_MIN, Config.PC_OFF_MINIMUM_TIME_MAX, 1));
			mSpinnerPcOffMinimumTime.setFont(new Font("SansSerif", Font.BOLD, 16));
			final GridBagConstraints gbc_SpinnerPcOffMinimumTime = new GridBagConstraints();
			gbc_SpinnerPcOffMinimumTime.insets = new Insets(0, 0, 5, 5);
			gbc_SpinnerPcOffMinimumTime.gridwidth = 7;
			gbc_SpinnerPcOffMinimumTime.fill = GridBagConstraints.HORIZONTAL;
			gbc_SpinnerPcOffMinimumTime.gridx = 2;
			gbc_SpinnerPcOffMinimumTime.gridy = 5;
			this.add(mSpinnerPcOffMinimumTime, gbc_SpinnerPcOffMinimumTime);
		}

		// PC detection
		{
			final JLabel lblPcOffDetectionCurrent = new JLabel("PC off detection current threshold [A]:");
			lblPcOffDetectionCurrent.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblPcOffDetectionCurrent = new GridBagConstraints();
			gbc_lblPcOffDetectionCurrent.insets = new Insets(0, 0, 5, 5);
			gbc_lblPcOffDetectionCurrent.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPcOffDetectionCurrent.gridx = 0;
			gbc_lblPcOffDetectionCurrent.gridy = 6;
			this.add(lblPcOffDetectionCurrent, gbc_lblPcOffDetectionCurrent);

			mSpinnerPcOffDetectionCurrent = new JSpinner();
			// Float bounds and a 0.1 step; getConfigFromFields reads it back through
			// Number.floatValue, so the model's boxed type does not matter there.
			mSpinnerPcOffDetectionCurrent.setModel(new SpinnerNumberModel(new Float(0.0), new Float(Config.PC_OFF_DETECTION_I_TH_MIN), new Float(Config.PC_OFF_DETECTION_I_TH_MAX),
					new Float(0.1)));
			mSpinnerPcOffDetectionCurrent.setFont(new Font("SansSerif", Font.BOLD, 16));
			final GridBagConstraints gbc_SpinnerPcOffDetectionCurrent = new GridBagConstraints();
			gbc_SpinnerPcOffDetectionCurrent.insets = new Insets(0, 0, 5, 5);
			gbc_SpinnerPcOffDetectionCurrent.gridwidth = 7;
			gbc_SpinnerPcOffDetectionCurrent.fill = GridBagConstraints.HORIZONTAL;
			gbc_SpinnerPcOffDetectionCurrent.gridx = 2;
			gbc_SpinnerPcOffDetectionCurrent.gridy = 6;
			this.add(mSpinnerPcOffDetectionCurrent, gbc_SpinnerPcOffDetectionCurrent);
		}
		{
			final JLabel lblPcOffDetectionTimer = new JLabel("PC off detection timer [s]:");
			lblPcOffDetectionTimer.setFont(new Font("SansSerif", Font.ITALIC, 16));
			final GridBagConstraints gbc_lblPcOffDetectionTimer = new GridBagConstraints();
			gbc_lblPcOffDetectionTimer.insets = new Insets(0, 0, 0, 5);
			gbc_lblPcOffDetectionTimer.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblPcOffDetectionTimer.gridx = 0;
			gbc_lblPcOffDetectionTimer.gridy = 7;
			this.add(lblPcOffDetectionTimer, gbc_lblPcOffDetectionTimer);

			mSpinnerPcOffDetectionTimer = new JSpinner();
			// Starts at 1 rather than 0, so 1 must lie within the detection-timer range.
			mSpinnerPcOffDetectionTimer.setModel(new SpinnerNumberModel(1, Config.PC_OFF_DETECTION_TIMER_MIN, Config.PC_OFF_DETECTION_TIMER_MAX, 1));
			mSpinnerPcOffDetectionTimer.setFont(new Font("SansSerif", Font.BOLD, 16));
			final GridBagConstraints gbc_SpinnerPcOffDetectionTimer = new GridBagConstraints();
			gbc_SpinnerPcOffDetectionTimer.insets = new Insets(0, 0, 0, 5);
			gbc_SpinnerPcOffDetectionTimer.gridwidth = 7;
			gbc_SpinnerPcOffDetectionTimer.fill = GridBagConstraints.HORIZONTAL;
			gbc_SpinnerPcOffDetectionTimer.gridx = 2;
			gbc_SpinnerPcOffDetectionTimer.gridy = 7;
			this.add(mSpinnerPcOffDetectionTimer, gbc_SpinnerPcOffDetectionTimer);
		}
	}

	/**
	 * Runs at construction and on every toggle of either startup box. It saves both flags, enables
	 * "Start in tray" only while "Run on startup" is checked, and then rebuilds the registry Run
	 * entry.
	 */
	private void onUpdateRunOnStartup() {
		mPrefs.putBoolean("IS_RUN_ON_STARTUP", mCheckBoxRunOnStartup.isSelected());
		mPrefs.putBoolean("IS_RUN_ON_STARTUP_IN_TRAY", mCheckBoxStartInTray.isSelected());
		mCheckBoxStartInTray.setEnabled(mCheckBoxRunOnStartup.isSelected());

		try {
			// A class loaded from a jar has a resource URL beginning with "jar:", so the registry
			// is touched only in a packaged run. A null URL raises an exception that the catch
			// below prints.
			final URL url = getClass().getResource(getClass().getSimpleName() + ".class");
			if (mIsLinux || !url.toString().toLowerCase().startsWith("jar")) {
				// On Linux or when not running from a jar, do not touch the startup registry
			} else {
				// Deleting first means unchecking removes the entry, and checking always rewrites
				// it with the current tray flag.
				String cmdLine = "cmd /c reg delete \"HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run\""
						+ " /v \"" + mStartupKey + "\" /f";

				Runtime.getRuntime().exec(cmdLine).waitFor();

				if (mCheckBoxRunOnStartup.isSelected()) {
					// user.dir is the launch working directory, so the registered path follows
					// wherever the program was started from.
					final String installDir = System.getProperty("user.dir");
					// Example: with mSuffix "-DCU20" and both boxes checked, the command ends in
					// "-DCU20.exe dontCheckForUpdates startInTray".
					String startupCmd = installDir + "\\POWERMASTER" + mSuffix;

					startupCmd += ".exe dontCheckForUpdates";

					if (mCheckBoxStartInTray.isSelected()) {
						startupCmd += " startInTray";
					}

					// Adds the value under the current user's Run key as REG_EXPAND_SZ, with the
					// whole startup command in one quoted argument.
					cmdLine = "cmd /c reg add \"HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run"
							+ "\" /v \"" + mStartupKey + "\" /d " + "\"" + startupCmd + "\"" + " /t REG_EXPAND_SZ";

					System.out.println(cmdLine);
					Runtime.getRuntime().exec(cmdLine).waitFor();
				}
			}
		} catch (final Exception e) {
			// Any exec, wait or lookup failure is only printed; the checkbox state and prefs
			// remain as already saved.
			e.printStackTrace();
		}
	}

	/**
	 * Saves the flag and locks the command field while it is off; the Test button stays enabled
	 * either way.
	 */
	private void onUpdateRunTaskBeforeShutdown() {
		mPrefs.putBoolean("IS_RUN_TASK_BEFORE_SHUTDOWN", mCheckBoxRunTaskBeforeShutdown.isSelected());
		mTextRunTaskBeforeShutdown.setEnabled(mCheckBoxRunTaskBeforeShutdown.isSelected());
	}

	/**
	 * Enables only the five spinners; the Enable checkbox and the Disable button are left as they
	 * are.
	 */
	private void onUpdateShutdownEnable() {
		boolean enable = false;
		if (mCheckBoxShutdownEnable.isSelected()) {
			enable = true;
		}
		mSpinnerShutdownDelay.setEnabled(enable);
		mSpinnerShutdownTime.setEnabled(enable);
		mSpinnerPcOffMinimumTime.setEnabled(enable);
		mSpinnerPcOffDetectionCurrent.setEnabled(enable);
		mSpinnerPcOffDetectionTimer.setEnabled(enable);
	}

	/**
	 * Changing the Enable box here fires its listener, so spinner enabling follows the loaded
	 * Config. A boxed integer delay takes the model's Integer branch and is clamped when it is
	 * next displayed.
	 */
	public void updateFieldsFromCfg(final Config cfg) {
		mCheckBoxShutdownEnable.setSelected(cfg.isPcShutDownEnable());
		mSpinnerShutdownDelay.setValue(cfg.getPcShutDownDelay());
		mSpinnerShutdownTime.setValue(cfg.getPcShutDownTime());
		mSpinnerPcOffMinimumTime.setValue(cfg.getPcOffMinimumTime());
		mSpinnerPcOffDetectionCurrent.setValue(cfg.getPcOffDetectionCurrentTh());
		mSpinnerPcOffDetectionTimer.setValue(cfg.getPcOffDetectionTimer());
	}

	/**
	 * The delay comes from the backing field, not from getValue, so the Disabled sentinel reaches
	 * the Config unchanged. The other values are read through Number so that integer and float
	 * models both work.
	 */
	public void getConfigFromFields(final Config cfg) {
		cfg.setPcShutDownEnable(mCheckBoxShutdownEnable.isSelected());
		cfg.setPcShutDownDelay(mSpinnerShutdownDelayValue);
		cfg.setPcShutDownTime(((Number) mSpinnerShutdownTime.getValue()).intValue());
		cfg.setPcOffMinimumTime(((Number) mSpinnerPcOffMinimumTime.getValue()).intValue());
		cfg.setPcOffDetectionCurrentTh(((Number) mSpinnerPcOffDetectionCurrent.getValue()).floatValue());
		cfg.setPcOffDetectionTimer(((Number) mSpinnerPcOffDetectionTimer.getValue()).intValue());
	}

	/**
	 * Unless forced, this runs only when "Enable" is checked, and a blank text runs nothing. It
	 * blocks until the command exits. The text is split on whitespace without any shell. The
	 * command's output is discarded, so it can never fill a pipe and stall the command.
	 */
	private void runTaskBeforeShutdown(final boolean force) throws IOException, InterruptedException {
		if (mCheckBoxRunTaskBeforeShutdown.isSelected() || force) {
			final String cmd = mTextRunTaskBeforeShutdown.getText();
			if (cmd != null && !cmd.isBlank()) {
				// Tokens come only from whitespace, so quotes do not group words: "run.sh --mode
				// quick" gives three arguments, and echo "a b" gives echo, "a and b".
				final Process process = new ProcessBuilder(cmd.trim().split("\\s+"))
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
				process.waitFor();
			}
		}
	}

	/**
	 * The task runs first, even on an unsupported OS, and its failures never stop the shutdown.
	 * When inhibited, the command is only printed and the method returns, so the caller still sets
	 * its latch.
	 */
	private void shutdown() throws RuntimeException, IOException, InterruptedException {
		try {
			runTaskBeforeShutdown(false);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// This uses the default locale for lower-casing, unlike the constructor's Locale.US check.
		final String operatingSystem = System.getProperty("os.name").toLowerCase();
		String shutdownCommand;

		if (operatingSystem.contains("linux") || operatingSystem.contains("mac os x")) {
			shutdownCommand = "shutdown -h now";
		} else if (operatingSystem.contains("windows")) {
			shutdownCommand = "shutdown.exe -s -t 0";
		} else {
			throw new RuntimeException("Unsupported operating system.");
		}

		System.out.println(shutdownCommand);
		if (!mCheckBoxInhibitShutdown.isSelected()) {
			// The JVM exits once the shutdown command returns, so the caller's latch assignment is
			// never reached on this path.
			final Process process = Runtime.getRuntime().exec(shutdownCommand);
			process.waitFor();

			System.exit(0);
		}
	}

	/**
	 * Connection, configuration and clock callbacks need nothing from this panel.
	 */
	@Override
	public void onDcu20Connected() {

	}

	@Override
	public void onDcu20Disconnected() {

	}

	@Override
	public void onDcu20CfgReceived(final Config cfg) {

	}

	@Override
	public void onDcu20RtcReceived(final Rtc rtc) {

	}

	/**
	 * Called for each measures report. Trace: ON clears the latch; a following SHUTTING_DOWN
	 * triggers shutdown() and sets the latch; POWER_OFF then does nothing; a later ON re-arms it.
	 * INIT and other states leave the latch as it is.
	 */
	@Override
	public void onDcu20MeasuresAndStateReceived(final MeasuresAndState measuresAndState) {
		// The old state is compared before it is overwritten, so only changes are logged with a
		// timestamp.
		if (mStatePcShutdown != measuresAndState.getState().getStatePcShutdown()) {
			// Display all state machine transitions in the console if we are in developer mode
			if (CfgSw.isDevelopperMode()) {
				System.out.println(DATE_FORMATER.format(new Date()) + ": "
						+ measuresAndState.getState().getStatePcShutdown());
			}
		}
		mStatePcShutdown = measuresAndState.getState().getStatePcShutdown();

		if (CfgSw.isDevelopperMode()) {
			// Debug print to follow in real time the state machine and FSM inputs
			System.out.println(mStatePcShutdown + "\t" + measuresAndState.getState().getStateBattery() + "\t"
					+ measuresAndState.getState().getStateInput());
		}

		if (mStatePcShutdown == State.StatePcShtudown.ON) {
			mIsShutdownCommandSent = false;
		}
		if ((mStatePcShutdown == State.StatePcShtudown.SHUTTING_DOWN
				|| mStatePcShutdown == State.StatePcShtudown.POWER_OFF) && !mIsShutdownCommandSent) {
			try {
				// Every exception is printed and the latch is still set, so a failed attempt is
				// not retried until the state passes through ON.
				shutdown();
			} catch (final RuntimeException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			mIsShutdownCommandSent = true;
		}
	}

	/**
	 * Info, log, calibration and traffic callbacks are likewise unused by this panel.
	 */
	@Override
	public void onDcu20InfoDataReceived(final InfoData data) {

	}

	@Override
	public void onDcu20GetLogStarted() {

	}

	@Override
	public void onDcu20LogReceived(final Log[] logs) {

	}

	@Override
	public void onDcu20GetLogFinished() {

	}

	@Override
	public void onDcu20LogErased(final boolean result) {

	}

	@Override
	public void onDcu20CalibrationReceived(final Calibration cal) {

	}

	@Override
	public void onDcu20Tx() {

	}

	@Override
	public void onDcu20Rx() {

	}
}
