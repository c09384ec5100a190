/*
 * Shows a connected DCU20's firmware version, boot cycles, operating hours, name and serial, and
 * offers firmware update, renaming, serial change, counter erase, a service-mode toggle and a
 * debug dump. The panel registers as a listener with the CtrlDcu20 controller and with CfgSw, and
 * the controller's callbacks drive everything else. A connect callback enables the buttons and a
 * disconnect callback disables them and resets the labels. The first measures-and-state message
 * after creation or after a disconnect records the device firmware version and may offer an
 * update. Writes such as a new name are followed by a data request, whose reply refills the
 * labels.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.Stm32SerialBootloader;
import com.ixnorel.common.lib.Version;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Info;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

/**
 * Each button handler either calls the controller directly or opens a dialog first, and the
 * ICtrlDcu20 callbacks feed the results back into the labels.
 */
public class PnlInfo extends JPanel implements CtrlDcu20.ICtrlDcu20, CfgSw.ICfgSw {
    private static final long serialVersionUID = -4664089542591741098L;

    /**
     * The controller all reads and writes go through; the panel is also one of its listeners, so
     * its connection and data events arrive in the callbacks below.
     */
    final private CtrlDcu20 mDcu20;
    /**
     * User preferences node named after this class; FileChooser keeps the last used paths in it
     * under the keys "FILE_PATH" (firmware .bin) and "FILE_PATH_DUMP" (debug dump).
     */
    final private Preferences mPrefs;

    private JButton mBtnUpdateDevice;
    private JLabel mLblFwVersion;
    private JLabel mLblBootCycles;
    private JLabel mLblOperatingHours;
    private JLabel mLblSerialNumber;
    private JLabel mLblName;
    private JButton mBtnChangeName;
    private JButton mBtnChangeSerial;
    /**
     * True when the next measures-and-state message should be compared with the packaged firmware
     * version; set at construction and on disconnect, cleared after the first such message, so the
     * update offer appears at most once per connection.
     */
    private boolean mIsCheckVersionDue;
    /**
     * Firmware version reported by the device, or null before the first measures-and-state message
     * and after a disconnect; while it is null, updateFw and onBtnUpdateDeviceClick skip their
     * version checks.
     */
    private Version mDeviceFwVersion;
    private JLabel mLblServiceMode;
    private JButton mBtnServiceModeEnable;
    private JButton mBtnDumpDebugFile;
    private JButton mBtnEraseCounters;

    /**
     * Create the panel.
     */
    public PnlInfo(CtrlDcu20 dcu20) {
        // Both registrations come before initComponents, and the callbacks write to the labels and
        // buttons that initComponents creates.
        CfgSw.addListener(this);
        setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        mDcu20 = dcu20;
        mDcu20.addListener(this);
        // The node path comes from the fully qualified class name, so renaming or moving the class
        // starts from empty remembered paths.
        mPrefs = Preferences.userRoot().node(this.getClass().getName());
        // Starts true so the first version report after the panel is built triggers the update
        // check.
        mIsCheckVersionDue = true;

        initComponents();
    }

    private void initComponents() {
        GridBagLayout gridBagLayout 
            = new GridBagLayout();
        // The outer layout has one cell with weight 1.0 in both directions, so pnlTop with fill
        // BOTH takes all of the panel's space.
        gridBagLayout.columnWidths = new int[]{20};
        gridBagLayout.rowHeights = new int[]{0};
        gridBagLayout.columnWeights = new double[]{1.0};
        gridBagLayout.rowWeights = new double[]{1.0};
        this.setLayout(gridBagLayout);

        JPanel pnlTop = new JPanel();
        pnlTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        gridBagLayout = new GridBagLayout();
        // Column 4 (weight 1.0) takes the extra width and row 7 (weight 1.0) the extra height,
        // which pushes the dump button in row 8, column 6 to the bottom right; rows 0 and 6 have a
        // 32 pixel minimum height.
        gridBagLayout.columnWidths = new int[] { 20, 0, 80, 0, 0, 0, 0, 0 };
        gridBagLayout.rowHeights = new int[] { 32, 0, 0, 0, 0, 0, 32,  0, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0,
                0.0, 0.0, Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0, 1.0, 0.0};
        pnlTop.setLayout(gridBagLayout);
        GridBagConstraints gbc_pnlTop = new GridBagConstraints();
        gbc_pnlTop.fill = GridBagConstraints.BOTH;
        gbc_pnlTop.gridx = 0;
        gbc_pnlTop.gridy = 0;
        this.add(pnlTop, gbc_pnlTop);

        JLabel lblFwVersion = new JLabel("FW version:");
        lblFwVersion.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblFwVersion = new GridBagConstraints();
        gbc_lblFwVersion.fill = GridBagConstraints.BOTH;
        gbc_lblFwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_lblFwVersion.gridx = 1;
        gbc_lblFwVersion.gridy = 0;
        pnlTop.add(lblFwVersion, gbc_lblFwVersion);

        // Until the device reports its version, the label shows "..." followed by the version of
        // the firmware bundled with the application.
        mLblFwVersion = new JLabel("... (latest available " + Info.getDcu20FwInfo().getVersion() + ")");
        mLblFwVersion.setFont(new Font("SansSerif", Font.BOLD, 16));
        GridBagConstraints gbc_LblFwVersion = new GridBagConstraints();
        gbc_LblFwVersion.fill = GridBagConstraints.BOTH;
        gbc_LblFwVersion.insets = new Insets(0, 0, 5, 5);
        gbc_LblFwVersion.gridx = 2;
        gbc_LblFwVersion.gridy = 0;
        pnlTop.add(mLblFwVersion, gbc_LblFwVersion);

        mBtnUpdateDevice = new JButton("Update");
        GridBagConstraints gbc_BtnUpdateDevice = new GridBagConstraints();
        gbc_BtnUpdateDevice.fill = GridBagConstraints.BOTH;
        gbc_BtnUpdateDevice.insets = new Insets(0, 0, 5, 5);
        gbc_BtnUpdateDevice.gridx = 3;
        gbc_BtnUpdateDevice.gridy = 0;
        pnlTop.add(mBtnUpdateDevice, gbc_BtnUpdateDevice);
        // Every device action button starts disabled and is enabled only in onDcu20Connected.
        mBtnUpdateDevice.setEnabled(false);
        mBtnUpdateDevice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnUpdateDeviceClick();
            }
        });

        JLabel lblBootCycles = new JLabel("Boot cycles:");
        lblBootCycles.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblBootCycles = new GridBagConstraints();
        gbc_lblBootCycles.fill = GridBagConstraints.BOTH;
        gbc_lblBootCycles.insets = new Insets(0, 0, 5, 5);
        gbc_lblBootCycles.gridx = 1;
        gbc_lblBootCycles.gridy = 1;
        pnlTop.add(lblBootCycles, gbc_lblBootCycles);

        mLblBootCycles = new JLabel("...");
        mLblBootCycles.setFont(new Font("SansSerif", Font.BOLD, 16));
        GridBagConstraints gbc_LblBootCycles = new GridBagConstraints();
        gbc_LblBootCycles.fill = GridBagConstraints.BOTH;
        gbc_LblBootCycles.insets = new Insets(0, 0, 5, 5);
        gbc_LblBootCycles.gridx = 2;
        gbc_LblBootCycles.gridy = 1;
        pnlTop.add(mLblBootCycles, gbc_LblBootCycles);

        JLabel lblOperatingHours = new JLabel("Operating hours:");
        lblOperatingHours.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblOperatingHours = new GridBagConstraints();
        gbc_lblOperatingHours.fill = GridBagConstraints.BOTH;
        gbc_lblOperatingHours.insets = new Insets(0, 0, 5, 5);
        gbc_lblOperatingHours.gridx = 1;
        gbc_lblOperatingHours.gridy = 2;
        pnlTop.add(lblOperatingHours, gbc_lblOperatingHours);

        mLblOperatingHours = new JLabel("...");
        mLblOperatingHours.setFont(new Font("SansSerif", Font.BOLD, 16));
        GridBagConstraints gbc_LblOperatingHours = new GridBagConstraints();
        gbc_LblOperatingHours.fill = GridBagConstraints.BOTH;
        gbc_LblOperatingHours.insets = new Insets(0, 0, 5, 5);
        gbc_LblOperatingHours.gridx = 2;
        gbc_LblOperatingHours.gridy = 2;
        pnlTop.add(mLblOperatingHours, gbc_LblOperatingHours);

        JLabel lblName = new JLabel("Name:");
        lblName.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.fill = GridBagConstraints.BOTH;
        gbc_lblName.insets = new Insets(0, 0, 5, 5);
        gbc_lblName.gridx = 1;
        gbc_lblName.gridy = 3;
        pnlTop.add(lblName, gbc_lblName);

        mLblName = new JLabel("...");
        mLblName.setFont(new Font("SansSerif", Font.BOLD, 16));
        GridBagConstraints gbc_LblName = new GridBagConstraints();
        gbc_LblName.fill = GridBagConstraints.BOTH;
        gbc_LblName.insets = new Insets(0, 0, 5, 5);
        gbc_LblName.gridx = 2;
        gbc_LblName.gridy = 3;
        pnlTop.add(mLblName, gbc_LblName);

        mBtnChangeName = new JButton("Change");
        mBtnChangeName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnChangeNameClick();
            }
        });
        mBtnChangeName.setEnabled(false);
        GridBagConstraints gbc_mBtnChangeName = new GridBagConstraints();
        gbc_mBtnChangeName.fill = GridBagConstraints.BOTH;
        gbc_mBtnChangeName.insets = new Insets(0, 0, 5, 5);
        gbc_mBtnChangeName.gridx = 3;
        gbc_mBtnChangeName.gridy = 3;
        pnlTop.add(mBtnChangeName, gbc_mBtnChangeName);

        JLabel lblSerialNumber = new JLabel("Serial number:");
        lblSerialNumber.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblSerialNumber = new GridBagConstraints();
        gbc_lblSerialNumber.fill = GridBagConstraints.BOTH;
        gbc_lblSerialNumber.insets = new Insets(0, 0, 5, 5);
        gbc_lblSerialNumber.gridx = 1;
        gbc_lblSerialNumber.gridy = 4;
        pnlTop.add(lblSerialNumber, gbc_lblSerialNumber);

        mLblSerialNumber = new JLabel("...");
        mLblSerialNumber.setFont(new Font("SansSerif", Font.BOLD, 16));
        GridBagConstraints gbc_LblSerialNumber = new GridBagConstraints();
        gbc_LblSerialNumber.fill = GridBagConstraints.BOTH;
        gbc_LblSerialNumber.insets = new Insets(0, 0, 5, 5);
        gbc_LblSerialNumber.gridx = 2;
        gbc_LblSerialNumber.gridy = 4;
        pnlTop.add(mLblSerialNumber, gbc_LblSerialNumber);

        mBtnChangeSerial = new JButton("Change");
        // Shown in developer or service mode. onIsServiceModeChange(false) keeps it in developer mode.
        mBtnChangeSerial.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
        mBtnChangeSerial.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnChangeSerialClick();
            }
        });
        mBtnChangeSerial.setEnabled(false);
        GridBagConstraints gbc_BtnChangeSerial = new GridBagConstraints();
        gbc_BtnChangeSerial.fill = GridBagConstraints.BOTH;
        gbc_BtnChangeSerial.insets = new Insets(0, 0, 5, 5);
        gbc_BtnChangeSerial.gridx = 3;
        gbc_BtnChangeSerial.gridy = 4;
        pnlTop.add(mBtnChangeSerial, gbc_BtnChangeSerial);

        JLabel lblServiceMode = new JLabel("Service mode:");
        lblServiceMode.setFont(new Font("SansSerif", Font.ITALIC, 16));
        GridBagConstraints gbc_lblServiceMode = new GridBagConstraints();
        gbc_lblServiceMode.insets = new Insets(0, 0, 5, 5);
        gbc_lblServiceMode.fill = GridBagConstraints.BOTH;
        gbc_lblServiceMode.gridx = 1;
        gbc_lblServiceMode.gridy = 5;
        pnlTop.add(lblServiceMode, gbc_lblServiceMode);

        // The initial text reflects CfgSw at build time; later changes arrive through
        // onIsServiceModeChange.
        mLblServiceMode = new JLabel("Disabled");
        if (CfgSw.isServiceMode()) {
            mLblServiceMode.setText("Enabled");
        }
        mLblServiceMode.setFont(new Font("SansSerif", Font.BOLD, 16));
        GridBagConstraints gbc_LblServiceMode = new GridBagConstraints();
        gbc_LblServiceMode.insets = new Insets(0, 0, 5, 5);
        gbc_LblServiceMode.fill = GridBagConstraints.BOTH;
        gbc_LblServiceMode.gridx = 2;
        gbc_LblServiceMode.gridy = 5;
        pnlTop.add(mLblServiceMode, gbc_LblServiceMode);

        mBtnServiceModeEnable = new JButton("Enable");
        if (CfgSw.isServiceMode()) {
            mBtnServiceModeEnable.setText("Disable");
        }
        mBtnServiceModeEnable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This handler changes only CfgSw's state; the label and button text are updated
                // in onIsServiceModeChange. Disabling needs no confirmation, while enabling needs
                // a warning confirmation and then a password.
                if (CfgSw.isServiceMode()) {
                    CfgSw.setServiceMode(false);
                } else {
                    int result = JOptionPane
                            .showConfirmDialog(
                                    PnlInfo.this,
                                    "Misuse of service mode may cause device malfunctioning\r\nContinue?",
                                    "Service mode", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }
                    // The input field is prefilled with the word "password"; Cancel returns null
                    // and leaves the mode unchanged.
                    String password = JOptionPane.showInputDialog(PnlInfo.this, "Enter password", "password");
                    if (password == null) {
                        return;
                    }
                    // Only an exact match enables the mode; any other entry, including an empty
                    // one, explicitly turns the mode off and shows a warning.
                    if (password.compareTo("37lyrs") == 0) {
                        CfgSw.setServiceMode(true);
                    } else {
                        CfgSw.setServiceMode(false);
                        JOptionPane.showMessageDialog(PnlInfo.this, "Wrong password", "Warning",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        GridBagConstraints gbc_BtnServiceModeEnable = new GridBagConstraints();
        gbc_BtnServiceModeEnable.insets = new Insets(0, 0, 5, 5);
        gbc_BtnServiceModeEnable.fill = GridBagConstraints.BOTH;
        gbc_BtnServiceModeEnable.gridx = 3;
        gbc_BtnServiceModeEnable.gridy = 5;
        pnlTop.add(mBtnServiceModeEnable, gbc_BtnServiceModeEnable);

        JLabel lblEraseCounters = new JLabel("Erase counters:");
        lblEraseCounters.setFont(new Font("SansSerif", Font.ITALIC, 16));
        // Visibility of the erase row is decided once from developer mode when the panel is built
        // and is not updated later.
        lblEraseCounters.setVisible(CfgSw.isDevelopperMode());
        GridBagConstraints gbc_lblEraseCounters = new GridBagConstraints();
        gbc_lblEraseCounters.insets = new Insets(0, 0, 5, 5);
        gbc_lblEraseCounters.fill = GridBagConstraints.BOTH;
        gbc_lblEraseCounters.gridx = 1;
        gbc_lblEraseCounters.gridy = 6;
        pnlTop.add(lblEraseCounters, gbc_lblEraseCounters);

        mBtnEraseCounters = new JButton("Erase");
        mBtnEraseCounters.setVisible(CfgSw.isDevelopperMode());
        mBtnEraseCounters.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnEraseCountersClick();
            }
        });
        // Even when visible, the erase button stays disabled until a device connects.
        mBtnEraseCounters.setEnabled(false);
        GridBagConstraints gbc_BtnEraseCounters = new GridBagConstraints();
        gbc_BtnEraseCounters.insets = new Insets(0, 0, 5, 5);
        gbc_BtnEraseCounters.fill = GridBagConstraints.BOTH;
        gbc_BtnEraseCounters.gridx = 3;
        gbc_BtnEraseCounters.gridy = 6;
        pnlTop.add(mBtnEraseCounters, gbc_BtnEraseCounters);

        mBtnDumpDebugFile = new JButton("Dump debug file");
        mBtnDumpDebugFile.setEnabled(false);
        mBtnDumpDebugFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Returns null when the user cancels, and the chosen folder is remembered under
                // "FILE_PATH_DUMP".
                File file = FileChooser.saveFile(PnlInfo.this, mPrefs, "FILE_PATH_DUMP", "DCU20 dump file", "ddf");

                if (file == null) {
                    return;
                }
                // The four device reads run one after another inside the writer's try block. Each
                // non-null result gets a text section in the file and is also echoed to standard
                // output, and a null result skips its section.
                try (FileWriter writer = new FileWriter(file)) {
                    InfoData infoData = mDcu20.getInfoDataBlocking();
                    if (infoData != null) {
                        writer.write("----Info data----\r\n" + infoData + "\r\n\r\n");
                        System.out.print("----Info data----\r\n" + infoData + "\r\n\r\n");
                    }
                    Config cfg = mDcu20.getConfigBlocking();
                    if (cfg != null) {
                        writer.write("----Configuration----\r\n" + cfg + "\r\n\r\n");
                        System.out.print("----Configuration----\r\n" + cfg + "\r\n\r\n");
                    }
                    Calibration cal = mDcu20.getCalibrationBlocking();
                    if (cal != null) {
                        writer.write("----Calibration----\r\n" + cal + "\r\n\r\n");
                        System.out.print("----Calibration----\r\n" + cal + "\r\n\r\n");
                    }
                    // Each log entry is written on its own line using its toString form.
                    List<Log> logs = mDcu20.getLogBlocking();
                    if (logs != null) {
                        writer.write("----Logs----\r\n");
                        System.out.print("----Logs----\r\n");
                        for (Log log : logs) {
                            writer.write(log + "\r\n");
                            System.out.print(log + "\r\n");
                        }
                        writer.write("\r\n\r\n");
                        System.out.print("\r\n\r\n");
                    }
                    // The XML sections are written whether or not the reads returned data, and
                    // they appear only in the file, not on standard output.
                    writer.write("\r\n\r\n\r\n\r\n");
                    writer.write("----Configuration xml start------------------------------------------------------------------\r\n");
                    // XStream with a DOM driver serialises the same Config and log list objects
                    // that were read above into XML.
                    XStream xstream = new XStream(new DomDriver());
                    try {
                        writer.write(xstream.toXML(cfg));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    writer.write("\r\n----Configuration xml end----------------------------------------------------------------\r\n");
                    writer.write("\r\n\r\n\r\n\r\n");
                    writer.write("----Logs xml start---------------------------------------------------------------------------\r\n");
                    try {
                        writer.write(xstream.toXML(logs));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    writer.write("\r\n----Logs xml end-------------------------------------------------------------------------\r\n");
                } catch (IOException e) {
                    // The writer is closed on every path; a dump that could not be written is
                    // reported to the user.
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(PnlInfo.this, "Cannot write the file:\n" + e.getMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        GridBagConstraints gbc_mBtnDumpDebugFile = new GridBagConstraints();
        // The button keeps its preferred size in its cell, anchored left, unlike the other
        // buttons, which fill their cells.
        gbc_mBtnDumpDebugFile.anchor = GridBagConstraints.WEST;
        gbc_mBtnDumpDebugFile.gridx = 6;
        gbc_mBtnDumpDebugFile.gridy = 8;
        pnlTop.add(mBtnDumpDebugFile, gbc_mBtnDumpDebugFile);
    }

    /**
     * Flashes the firmware read from inputStream, and takes over closing it: the stream is closed
     * when the user declines the relay warning or when the bootloader reports that it has
     * finished. A device at or past the reference version, by isNewer, first gets a confirmation
     * about changed relay behaviour.
     */
    private void updateFw(final Version newVersion, final InputStream inputStream) {
        if (mDeviceFwVersion != null) {
            // Reference version 1.2, used for the relay-behaviour check and in the message.
            Version relaysChangesVersion = new Version(1, 2);
            // The receiver is the device version and the argument is the reference version. This
            // is the same order as the update offer in onDcu20MeasuresAndStateReceived. Declining
            // here closes the stream and returns before the progress dialog is shown.
            if (mDeviceFwVersion.isNewer(relaysChangesVersion)) {
                int result = JOptionPane
                        .showConfirmDialog(
                                SwingUtilities.getWindowAncestor(PnlInfo.this),
                                "Starting from "
                                        + relaysChangesVersion
                                        + " the relays behaviour has been changed, please refer to the user manual for more details. "
                                        + "Would you like to continue?", "", JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        // The JDialog(Window, String) constructor makes a modeless dialog, so setVisible returns
        // at once and the controller's update starts while the progress bar is showing.
        final JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(PnlInfo.this),
                "Updating, DON'T DISCONNECT THE DEVICE BEFORE THE END OF THE PROCEDURE.");
        final JProgressBar progress = new JProgressBar(0, 100);
        dlg.setContentPane(progress);
        // The window's close button does nothing, so the dialog disappears only through
        // onBootloaderFinished.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.setMinimumSize(new Dimension(500, 50));
        dlg.pack();
        dlg.setLocationRelativeTo(SwingUtilities.getWindowAncestor(PnlInfo.this));
        dlg.setVisible(true);
        mDcu20.updateFw(new Stm32SerialBootloader.IStm32SerialBootloader() {
            @Override
            public void onBootloaderUpdate(long total, long sent) {
                // The bar's range is 0 to the byte total set in onBootloaderStarted; for example,
                // with total 65536 and sent 32768 the bar is half full. Both values are narrowed
                // to int.
                progress.setValue((int) sent);
            }

            @Override
            public void onBootloaderStarted(long total) {
                progress.setMaximum((int) total);
            }

            @Override
            public void onBootloaderFinished(boolean result, double sec) {
                // The dialog is hidden and the stream closed whether the update succeeded or
                // failed; the result and duration are not shown.
                dlg.setVisible(false);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReadOutUnprotectFinished(boolean result, double sec) {
                // not needed here
            }

            @Override
            public void onReadOutProtectFinished(boolean result, double sec) {
                // not needed here
            }
        }, inputStream);
    }

    /**
     * Asks for confirmation and then picks the firmware source: a user-chosen .bin file in
     * developer mode, or otherwise the bundled firmware after an extra prompt when the device
     * version check below holds. A non-null stream is handed to updateFw, which closes it.
     */
    private void onBtnUpdateDeviceClick() {
        int result = JOptionPane.showConfirmDialog(SwingUtilities
                .getWindowAncestor(PnlInfo.this), "Write new firmware to the device?",
                "", JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        InputStream inputStream = null;
        // In developer mode this packaged version is still passed on even though the flashed file
        // may contain a different one.
        final Version newVersion = Info.getDcu20FwInfo().getVersion();
        if (CfgSw.isDevelopperMode()) {
            // Opens a chooser limited to .bin files and remembered under "FILE_PATH"; cancelling
            // returns null and ends the update.
            final File file = FileChooser.openFile(this, mPrefs, "FILE_PATH", "BIN file", "bin");

            if (file == null) {
                return;
            }

            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e1) {
                // An unreadable file leaves the stream null, so the update is skipped below and
                // the user is told why.
                inputStream = null;
                JOptionPane.showMessageDialog(PnlInfo.this, "Cannot read the file:\n" + e1.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else // developer mode not enabled
        {
            if (mDeviceFwVersion != null) {
                // The receiver is the bundled version and the argument is the device version; when
                // isNewer holds, the user must confirm before the bundled image is used.
                if (newVersion.isNewer(mDeviceFwVersion)) {
                    result = JOptionPane.showConfirmDialog(SwingUtilities
                            .getWindowAncestor(PnlInfo.this), "The device firmware is newer then the latest available by EXAMPLECORP. Continue?",
                            "", JOptionPane.YES_NO_OPTION);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }
            // Bundled firmware stream from Info; if it is null, the check below skips the update.
            inputStream = Info.getDcu20FwStream();
        }
        // A null stream means no source, so nothing is written and no progress dialog is shown.
        if (inputStream != null) {
            updateFw(newVersion, inputStream);
        }

    }

    /**
     * Asks for a name prefilled with the current label text; Cancel returns null and changes
     * nothing, while an empty string is sent as entered.
     */
    private void onBtnChangeNameClick() {
        String name = (String) JOptionPane.showInputDialog(SwingUtilities
                .getWindowAncestor(PnlInfo.this), "New name:", "Change DCU20 name",
                JOptionPane.PLAIN_MESSAGE, null, null, mLblName.getText());
        if (name != null) {
            // label content cleared immediately to explain to the user
            // data is transferring
            mLblName.setText("");
            // The name is sent and then a data request follows, so onDcu20InfoDataReceived refills
            // the cleared label with what the device actually stored.
            mDcu20.setName(name);
            mDcu20.getData();
        }
    }

    /**
     * Works like onBtnChangeNameClick, but for the serial: it is prefilled from the label, null on
     * Cancel, sent, and then the labels are refreshed through a data request.
     */
    private void onBtnChangeSerialClick() {
        String serial = (String) JOptionPane.showInputDialog(SwingUtilities
                .getWindowAncestor(PnlInfo.this), "New serial:", "Change DCU20 serial",
                JOptionPane.PLAIN_MESSAGE, null, null, mLblSerialNumber.getText());
        if (serial != null) {
            // label content cleared immediately to explain to the user
            // data is transferring
            mLblSerialNumber.setText("");
            mDcu20.setSerial(serial);
            mDcu20.getData();
        }
    }

    /**
     * Erases the counters at once, with no confirmation; the labels are not refreshed here.
     */
    private void onBtnEraseCountersClick() {
        mDcu20.eraseCounters();
    }

    @Override
    public void onDcu20Connected() {
        // Only the buttons are enabled here; the labels stay at "..." until data and measures
        // callbacks arrive.
        mBtnUpdateDevice.setEnabled(true);
        mBtnChangeName.setEnabled(true);
        mBtnChangeSerial.setEnabled(true);
        mBtnDumpDebugFile.setEnabled(true);
        mBtnEraseCounters.setEnabled(true);
    }

    @Override
    public void onDcu20Disconnected() {
        // Clearing the device version makes the next update skip its version checks until a new
        // report arrives.
        mDeviceFwVersion = null;
        mBtnUpdateDevice.setEnabled(false);
        mBtnChangeName.setEnabled(false);
        mBtnChangeSerial.setEnabled(false);
        mBtnEraseCounters.setEnabled(false);
        mBtnDumpDebugFile.setEnabled(false);
        // Restores every label to the placeholder shown before any device data, including the
        // bundled version hint.
        mLblFwVersion.setText("... (latest available " + Info.getDcu20FwInfo().getVersion() + ")");
        mLblBootCycles.setText("...");
        mLblOperatingHours.setText("...");
        mLblSerialNumber.setText("...");
        mLblName.setText("...");
        // Re-arms the update check so that the next connection's first version report is checked
        // again.
        mIsCheckVersionDue = true;
    }

    @Override
    public void onDcu20CfgReceived(final Config cfg) {
    }

    @Override
    public void onDcu20RtcReceived(final Rtc rtc) {
    }

    @Override
    public void onDcu20MeasuresAndStateReceived(final MeasuresAndState measuresAndState) {
        // Stored for the checks in updateFw and onBtnUpdateDeviceClick; the label shows the device
        // version beside the bundled one on every report.
        mDeviceFwVersion = measuresAndState.getVersion();
        mLblFwVersion.setText(measuresAndState.getVersion().toString() + " (latest available " + Info.getDcu20FwInfo().getVersion()
                + ")");
        if (mIsCheckVersionDue) {
            // The receiver is the device version and the argument is the bundled version, the same
            // order as in updateFw's relay check.
            if (measuresAndState.getVersion().isNewer(Info.getDcu20FwInfo().getVersion())) {
                // The prompt is queued on the Swing event thread, so this callback returns without
                // waiting for the user's answer.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        int result = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(PnlInfo.this),
                                "A newer firmware is available, would you like to update it now?", "DCU20 firmware update",
                                JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.YES_OPTION) {
                            // A fresh bundled firmware stream is opened for each accepted offer,
                            // and updateFw closes it.
                            updateFw(Info.getDcu20FwInfo().getVersion(), Info.getDcu20FwStream());
                        }
                    }
                });
            }
            // Cleared whether or not an update was offered, so later reports during the same
            // connection only refresh the label.
            mIsCheckVersionDue = false;
        }
    }

    @Override
    public void onDcu20InfoDataReceived(final InfoData data) {
        // Concatenating with "" turns each value into text; a null serial or name would show as
        // the word null.
        mLblBootCycles.setText(data.getBootCycles() + "");
        mLblOperatingHours.setText(data.getOperatingHours() + "");
        mLblSerialNumber.setText(data.getSerial() + "");
        mLblName.setText(data.getName() + "");
    }

    @Override
    public void onDcu20LogErased(final boolean result) {
        // not needed here
    }

    @Override
    public void onDcu20GetLogStarted() {
        // not needed here

    }

    @Override
    public void onDcu20LogReceived(final Log[] logs) {
        // not needed here

    }

    @Override
    public void onDcu20GetLogFinished() {
        // not needed here

    }

    @Override
    public void onDcu20CalibrationReceived(final Calibration cal) {
        // not needed here
    }

    @Override
    public void onDcu20Tx() {
    }

    @Override
    public void onDcu20Rx() {
    }

    @Override
    public void onIsServiceModeChange(final boolean value) {
        // Enabling always shows the serial button; disabling keeps it visible only in developer
        // mode, which matches the visibility rule in initComponents.
        if (value) {
            mBtnChangeSerial.setVisible(true);
            mBtnServiceModeEnable.setText("Disable");
            mLblServiceMode.setText("Enabled");
        } else {
            mBtnChangeSerial.setVisible(CfgSw.isDevelopperMode());
            mBtnServiceModeEnable.setText("Enable");
            mLblServiceMode.setText("Disabled");
        }
    }
}
