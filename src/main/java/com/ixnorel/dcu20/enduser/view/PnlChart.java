/*
 * Plots each measurement update from the device controller as nine time-stamped chart traces and
 * can log the same values as tab-separated rows to files. Every update enters through
 * onDcu20MeasuresAndStateReceived. It adds points when chart plotting is enabled, writes a row to
 * the manually chosen file while one is open, and writes to an automatic log file in a chosen
 * folder. That automatic file is rotated by size, and the oldest files are pruned by count. The
 * trace array order, the TRACE_IDX constants, the header columns and the data columns must all
 * stay aligned. Logging settings persist through a Preferences node.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.Measures;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.model.State;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.events.Chart2DActionSaveImageSingleton;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterDate;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyMargin;
import info.monitorenter.gui.chart.views.ScrollablePanel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Of the listener callbacks, only the measurements-and-state handler does any work; the others are
 * empty.
 */
public class PnlChart extends JPanel implements CtrlDcu20.ICtrlDcu20
{
    private static final long serialVersionUID = 5289532590561047493L;
    /**
     * The constructor registers this panel as a listener before initComponents runs, so callbacks
     * must cope with components that are not yet built.
     */
    private final CtrlDcu20 mDcu20;
    /**
     * Reference time for the Milliseconds column. It is reset only when a manual save starts, so
     * automatic files also count from the last manual start or from construction.
     */
    private long mMsStart = System.currentTimeMillis();
    /**
     * Non-null exactly while a manual save is running; the save button toggles it.
     */
    private FileWriter mFileWriter;

    private ZoomableChart mChart;
    /**
     * Index order must match the TRACE_IDX constants, because writeHeaderToFile emits names in
     * array order and writeDataToFile emits values in that same fixed order.
     */
    private TraceCtrl[] mTraces;

    /**
     * Shared by the X-axis labels and the Time column, for example "14h05m09.250s".
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH'h'mm'm'ss.SSS's'");
    /**
     * At most one decimal and no trailing zero, so 12.34 becomes "12.3" and 5.0 becomes "5".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#");

    /**
     * Positions in mTraces, matching the order in which initTraces builds them.
     */
    private final int TRACE_IDX_SOURCE_VOLTAGE = 0;
    private final int TRACE_IDX_SOURCE_CURRENT = 1;
    private final int TRACE_IDX_LOAD_VOLTAGE = 2;
    private final int TRACE_IDX_LOAD_CURRENT = 3;
    private final int TRACE_IDX_BATTERY_VOLTAGE = 4;
    private final int TRACE_IDX_BATTERY_CURRENT = 5;
    private final int TRACE_IDX_BATTERY_TEMPERATURE = 6;
    private final int TRACE_IDX_BATTERY_RESISTANCE = 7;
    private final int TRACE_IDX_BATTERY_CAPACITY = 8;

    /**
     * Colors are applied by trace index modulo the array length, so extra traces would reuse
     * colors from the start.
     */
    private final Color[] TRACE_COLORS =
    {
            new Color(0xFF0000),
            new Color(0xFFFF00),
            new Color(0x008000),
            new Color(0x00FFFF),
            new Color(0xFF00FF),
            new Color(0x00FF00),
            new Color(0xCCFF00),
            new Color(0xFF4500),
            new Color(0xD400FF)
    };

    private JCheckBox mCheckEnable;

    /**
     * Holds the automatic-logging flag, folder and spinner limits, and is also handed to
     * FileChooser.
     */
    private Preferences mPref = Preferences.userRoot().node(getClass().getName());
    private JCheckBox mCheckBoxAutomaticFileLogging;
    /**
     * Restored from preferences at startup; set to null when automatic logging is unchecked.
     */
    private File mAutomaticSaveFolder;
    /**
     * Current automatic log file. Null means the next measurement creates a new file.
     */
    private File mAutomaticSaveFile;
    private FileWriter mAutomaticFileSaveWriter;
    /**
     * Set to true only after a folder has been chosen, or when restored from preferences, so rows
     * never go to an automatic file while the folder dialog is pending.
     */
    private boolean mIsAutomaticSaveToFile;
    private static final String AUTOMATIC_FILE_SAVE_PREFIX = "logger_";
    private static final String AUTOMATIC_FILE_SAVE_EXT = ".xls";
    /**
     * The fields run from year to second at fixed width, so file names sort chronologically, which
     * the pruning in createNewAutomaticFileSave relies on.
     */
    private static final SimpleDateFormat AUTOMATIC_FILE_SAVE_DATE_FORMAT = new SimpleDateFormat("yyyy'y'MM'm'dd'd'_HH'h'mm'm'ss's'");
    /**
     * Spinner-backed limits, restored from preferences and rewritten there on every change.
     */
    private int mAutomaticFileMaxCount;
    private int mAutomaticFileMaxSize;
    private JSpinner mSpinnerAutomaticFileMaxCount;
    private JSpinner mSpinnerAutomaticFileMaxSize;
    private JProgressBar mProgressSaveToFile;

    public PnlChart(CtrlDcu20 dcu20)
    {
        mDcu20 = dcu20;
        mDcu20.addListener(this);
        initComponents();
    }

    private void initComponents()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
        gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        // Only the chart row (index 1) has weight, so it alone takes extra vertical space.
        gridBagLayout.rowWeights = new double[] { 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE };
        setLayout(gridBagLayout);

        JPanel panelTraces = new JPanel();
        GridBagConstraints gbc_panelTraces = new GridBagConstraints();
        gbc_panelTraces.insets = new Insets(0, 0, 5, 0);
        gbc_panelTraces.fill = GridBagConstraints.BOTH;
        gbc_panelTraces.gridx = 0;
        gbc_panelTraces.gridy = 0;
        add(panelTraces, gbc_panelTraces);
        panelTraces.setLayout(new GridLayout(0, 3, 0, 0));

        JPanel pnlChart = new JPanel();
        GridBagConstraints gbc_pnlChart = new GridBagConstraints();
        gbc_pnlChart.insets = new Insets(0, 0, 5, 0);
        gbc_pnlChart.fill = GridBagConstraints.BOTH;
        gbc_pnlChart.gridx = 0;
        gbc_pnlChart.gridy = 1;
        add(pnlChart, gbc_pnlChart);

        GridBagLayout gbl_pnlChart = new GridBagLayout();
        gbl_pnlChart.columnWidths = new int[] { 0, 0 };
        gbl_pnlChart.rowHeights = new int[] { 0, 0 };
        gbl_pnlChart.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        gbl_pnlChart.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
        pnlChart.setLayout(gbl_pnlChart);

        mChart = new ZoomableChart();
        mChart.setUseAntialiasing(true);
        mChart.enablePointHighlighting(true);
        mChart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
        mChart.setPaintLabels(false);
        mChart.setBackground(Color.BLACK);
        mChart.setForeground(Color.LIGHT_GRAY);
        mChart.getAxisX().setPaintGrid(true);
        mChart.getAxisX().setVisible(true);
        // X values are epoch milliseconds, so a date formatter makes the axis show the time of
        // day.
        mChart.getAxisX().setFormatter(new LabelFormatterDate(DATE_FORMAT));
        mChart.getAxisY().setRangePolicy(new RangePolicyMargin());
        mChart.getAxisY().setPaintGrid(true);
        // Both press and release are checked because platforms differ on which event is the popup
        // trigger.
        mChart.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showMenu(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showMenu(e);
                }
            }

            private void showMenu(MouseEvent e)
            {
                // A new menu is built for every popup, so its actions always act on the current
                // chart.
                JPopupMenu popup = getPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        });

        // Traces must exist before this loop and before any header is written, since both read
        // mTraces.
        initTraces(mChart);

        for (int i = 0; i < mTraces.length; ++i)
        {
            panelTraces.add(mTraces[i]);
            mTraces[i].setColor(TRACE_COLORS[i % TRACE_COLORS.length]);
        }

        JScrollPane scrollPane = new JScrollPane(new ScrollablePanel(mChart));
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 0;
        pnlChart.add(scrollPane, gbc_scrollPane);

        JPanel pnlButtons = new JPanel();
        pnlButtons.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Chart", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));
        FlowLayout flowLayout = (FlowLayout) pnlButtons.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        GridBagConstraints gbc_pnlButtons = new GridBagConstraints();
        gbc_pnlButtons.insets = new Insets(0, 0, 5, 0);
        gbc_pnlButtons.fill = GridBagConstraints.BOTH;
        gbc_pnlButtons.gridx = 0;
        gbc_pnlButtons.gridy = 2;
        add(pnlButtons, gbc_pnlButtons);

        final JCheckBox checkShowPoints = new JCheckBox("Show points");
        checkShowPoints.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                for (TraceCtrl traceCtrl : mTraces)
                {
                    traceCtrl.setShowPoints(checkShowPoints.isSelected());
                }
            }
        });

        // This box gates only chart plotting; both file outputs keep writing when it is unchecked.
        mCheckEnable = new JCheckBox("Enable");

        pnlButtons.add(mCheckEnable);
        pnlButtons.add(checkShowPoints);

        JButton btnClearPoints = new JButton("Clear points");
        btnClearPoints.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                for (TraceCtrl traceCtrl : mTraces)
                {
                    // Clears only the chart; rows already written to files are untouched.
                    traceCtrl.getTrace().removeAllPoints();
                }
            }
        });
        pnlButtons.add(btnClearPoints);

        JButton btnZoomAll = new JButton("Zoom all");
        pnlButtons.add(btnZoomAll);

        final JButton btnSaveToFile = new JButton("Start save to file");
        btnSaveToFile.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A null writer means no manual save is running, so this click starts one;
                // otherwise it stops the current save.
                if (mFileWriter == null)
                {
                    // A null result, meaning the dialog was cancelled, leaves everything
                    // unchanged.
                    File file = FileChooser.saveFile(PnlChart.this, mPref, null, "Excel", "xls");
                    if (file == null)
                    {
                        return;
                    }

                    try
                    {
                        // mMsStart is reset before the header is written, so the first row's
                        // Milliseconds value counts from this click.
                        mMsStart = System.currentTimeMillis();
                        btnSaveToFile.setText("Stop save to file");
                        FileWriter writer = new FileWriter(file);
                        // writeHeaderToFile handles its own IOException, so the catch below only
                        // sees failures to open the file.
                        writeHeaderToFile(writer);

                        // The writer is published only after the header, so measurement callbacks
                        // never write rows before the header.
                        mFileWriter = writer;
                        mProgressSaveToFile.setVisible(true);
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        btnSaveToFile.setText("Start save to file");
                        JOptionPane.showMessageDialog(PnlChart.this, "Cannot write the file:\n" + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                else
                {
                    try
                    {
                        mFileWriter.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                    // The writer is dropped even if close failed, so the next click always starts
                    // a fresh save.
                    mFileWriter = null;
                    btnSaveToFile.setText("Start save to file");
                    mProgressSaveToFile.setVisible(false);
                }
            }
        });
        pnlButtons.add(btnSaveToFile);

        mProgressSaveToFile = new JProgressBar();
        mProgressSaveToFile.setIndeterminate(true);
        mProgressSaveToFile.setVisible(false);
        pnlButtons.add(mProgressSaveToFile);

        mIsAutomaticSaveToFile = mPref.getBoolean("mCheckBoxAutomaticFileLogging", false);
        // The folder path comes from preferences; the checkbox flag read above decides whether
        // rows are written.
        mAutomaticSaveFolder = new File(mPref.get("mAutomaticSaveFolder", ""));

        JPanel pnlAutomaticSaveToFile = new JPanel();
        pnlAutomaticSaveToFile.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Automatic file logging", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));
        FlowLayout flowLayoutAutomatic = (FlowLayout) pnlAutomaticSaveToFile.getLayout();
        flowLayoutAutomatic.setAlignment(FlowLayout.LEFT);
        GridBagConstraints gbc_pnlAutomaticSaveToFile = new GridBagConstraints();
        gbc_pnlAutomaticSaveToFile.fill = GridBagConstraints.BOTH;
        gbc_pnlAutomaticSaveToFile.gridx = 0;
        gbc_pnlAutomaticSaveToFile.gridy = 3;
        add(pnlAutomaticSaveToFile, gbc_pnlAutomaticSaveToFile);

        mCheckBoxAutomaticFileLogging = new JCheckBox("Enable");
        pnlAutomaticSaveToFile.add(mCheckBoxAutomaticFileLogging);
        mCheckBoxAutomaticFileLogging.setSelected(mIsAutomaticSaveToFile);

        JLabel lblSpacerSize = new JLabel("   ");
        pnlAutomaticSaveToFile.add(lblSpacerSize);

        mSpinnerAutomaticFileMaxSize = new JSpinner();
        // Range is 1 to 100 MB. The stored default of 10 is applied before the listener is
        // attached, so restoring it does not write back to preferences.
        mSpinnerAutomaticFileMaxSize.setModel(new SpinnerNumberModel(1, 1, 100, 1));
        mAutomaticFileMaxSize = mPref.getInt("mSpinnerAutomaticFileMaxSize", 10);
        mSpinnerAutomaticFileMaxSize.setValue(mAutomaticFileMaxSize);
        mSpinnerAutomaticFileMaxSize.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                mAutomaticFileMaxSize = ((Number) mSpinnerAutomaticFileMaxSize.getValue()).intValue();
                mPref.putInt("mSpinnerAutomaticFileMaxSize", mAutomaticFileMaxSize);
            }
        });
        pnlAutomaticSaveToFile.add(mSpinnerAutomaticFileMaxSize);

        JLabel lblAutomaticFileMaxSize = new JLabel("Max. file size [MB]");
        pnlAutomaticSaveToFile.add(lblAutomaticFileMaxSize);

        JLabel lblSpacerCount = new JLabel("   ");
        pnlAutomaticSaveToFile.add(lblSpacerCount);

        mSpinnerAutomaticFileMaxCount = new JSpinner();
        // At least two files are kept, so the file just created never has to be pruned alone; the
        // stored default is 3.
        mSpinnerAutomaticFileMaxCount.setModel(new SpinnerNumberModel(2, 2, 10, 1));
        mAutomaticFileMaxCount = mPref.getInt("mSpinnerAutomaticFileMaxCount", 3);
        mSpinnerAutomaticFileMaxCount.setValue(mAutomaticFileMaxCount);
        mSpinnerAutomaticFileMaxCount.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                mAutomaticFileMaxCount = ((Number) mSpinnerAutomaticFileMaxCount.getValue()).intValue();
                mPref.putInt("mSpinnerAutomaticFileMaxCount", mAutomaticFileMaxCount);
            }
        });
        pnlAutomaticSaveToFile.add(mSpinnerAutomaticFileMaxCount);

        JLabel lblAutomaticFileMaxCount = new JLabel("Max. file count");
        pnlAutomaticSaveToFile.add(lblAutomaticFileMaxCount);

        mCheckBoxAutomaticFileLogging.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Logging stops at once; it resumes only when a folder is confirmed below.
                mIsAutomaticSaveToFile = false;
                if (mCheckBoxAutomaticFileLogging.isSelected())
                {
                    // The folder dialog is deferred until this item event has finished.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            File folder = FileChooser.selectFolder(PnlChart.this, "Choose folder", mPref, "DialogSelectAutomaticSaveFolder");
                            if (folder == null)
                            {
                                // Cancelling unchecks the box, which fires this listener again
                                // through the deselect branch, closing any open writer and
                                // clearing the folder.
                                mPref.putBoolean("mCheckBoxAutomaticFileLogging", false);
                                mCheckBoxAutomaticFileLogging.setSelected(false);
                            }
                            else
                            {
                                mPref.put("mAutomaticSaveFolder", folder.getAbsolutePath());
                                mPref.putBoolean("mCheckBoxAutomaticFileLogging", true);
                                mAutomaticSaveFolder = folder;
                                mIsAutomaticSaveToFile = true;
                            }
                        }
                    });
                }
                else
                {
                    mIsAutomaticSaveToFile = false;
                    mAutomaticSaveFolder = null;
                    // Clearing the current file forces a fresh timestamped file the next time
                    // automatic logging is enabled; the open one is closed now.
                    mAutomaticSaveFile = null;
                    // The writer reference is kept, but the null file makes the next enable call
                    // createNewAutomaticFileSave, which closes it before opening a new file.
                    if (mAutomaticFileSaveWriter != null)
                    {
                        try
                        {
                            mAutomaticFileSaveWriter.close();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    mPref.putBoolean("mCheckBoxAutomaticFileLogging", false);
                }
            }
        });

        btnZoomAll.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                mChart.zoomAll();
                // Zooming out also restores the same margin Y-range policy that the chart was
                // built with.
                mChart.getAxisY().setRangePolicy(new RangePolicyMargin());
            }
        });
    }

    /**
     * Right-click menu with two items: zoom to all data, and save the chart as an image.
     */
    protected JPopupMenu getPopupMenu()
    {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItemZoomAll = new JMenuItem(
        "Zoom all");
        menuItemZoomAll.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                mChart.zoomAll();
                mChart.getAxisY().setRangePolicy(new RangePolicyMargin());
            }
        });
        popupMenu.add(menuItemZoomAll);

        // Add an action to save the image of the chart:
        JMenuItem menuItemSaveImage = new JMenuItem(
        Chart2DActionSaveImageSingleton.getInstance(mChart, "Save image"));
        menuItemSaveImage.setText("Save image");
        popupMenu.add(menuItemSaveImage);
        return popupMenu;
    }

    private void initTraces(ZoomableChart chart)
    {
        // Each TraceCtrl gets 60 * 60 = 3600 as its point limit. The labels and units also become
        // the file header names.
        final int maxPoints = 60 * 60;
        mTraces = new TraceCtrl[]
        {
        new TraceCtrl(mChart, "Source voltage", "V", maxPoints),
        new TraceCtrl(mChart, "Source current", "A", maxPoints),
        new TraceCtrl(mChart, "Load voltage", "V", maxPoints),
        new TraceCtrl(mChart, "Load current", "A", maxPoints),
        new TraceCtrl(mChart, "Battery voltage", "V", maxPoints),
        new TraceCtrl(mChart, "Battery current", "A", maxPoints),
        new TraceCtrl(mChart, "Battery temperature", "\u00b0C", maxPoints),
        new TraceCtrl(mChart, "Battery resistance", "m\u2126", maxPoints),
        new TraceCtrl(mChart, "Battery capacity", "Ah", maxPoints)
        };
    }

    @Override
    public void onDcu20Connected()
    {
    }

    @Override
    public void onDcu20Disconnected()
    {
    }

    @Override
    public void onDcu20CfgReceived(Config cfg)
    {
    }

    @Override
    public void onDcu20RtcReceived(Rtc rtc)
    {
    }

    @Override
    public void onDcu20MeasuresAndStateReceived(MeasuresAndState measuresAndState)
    {
        // One timestamp is taken per update, so the chart and both files record the same time for
        // it.
        long ms = System.currentTimeMillis();

        Measures meas = measuresAndState.getMeasures();
        State state = measuresAndState.getState();

        // The null check covers updates that arrive before initComponents has created the
        // checkbox.
        if (mCheckEnable != null && mCheckEnable.isSelected())
        {
            mTraces[TRACE_IDX_SOURCE_VOLTAGE].addPoint(ms, meas.getVin());
            mTraces[TRACE_IDX_SOURCE_CURRENT].addPoint(ms, meas.getIin());

            mTraces[TRACE_IDX_LOAD_VOLTAGE].addPoint(ms, meas.getVout());
            mTraces[TRACE_IDX_LOAD_CURRENT].addPoint(ms, meas.getIout());

            mTraces[TRACE_IDX_BATTERY_VOLTAGE].addPoint(ms, meas.getVbat());
            mTraces[TRACE_IDX_BATTERY_CURRENT].addPoint(ms, meas.getIbat());

            // External temperature readings below -10 are treated as absent. For example, 25.3 is
            // plotted, but -40 is skipped.
            if (meas.getTsenseExt() >= -10)
            {
                mTraces[TRACE_IDX_BATTERY_TEMPERATURE].addPoint(ms, meas.getTsenseExt());
            }
            else
            {
                // The trace is hidden only if it has never received a point, so a sensor that
                // drops out later stays visible with its history.
                if (mTraces[TRACE_IDX_BATTERY_TEMPERATURE].getTrace().getSize() <= 0)
                {
                    mTraces[TRACE_IDX_BATTERY_TEMPERATURE].getCheckBoxVisible().setSelected(false);
                }
            }

            mTraces[TRACE_IDX_BATTERY_RESISTANCE].addPoint(ms, meas.getRi());
            // The coulomb count is divided by 3600 for the Ah trace, so 7200 plots as 2.0.
            mTraces[TRACE_IDX_BATTERY_CAPACITY].addPoint(ms, state.getCoulombCount() / 3600.0);
        }

        if (mFileWriter != null)
        {
            writeDataToFile(ms, mFileWriter, meas, state);
        }

        // This automatic-logging path runs independently of the chart Enable box and of the manual
        // save.
        if (mIsAutomaticSaveToFile && mAutomaticSaveFolder != null)
        {
            if (mAutomaticSaveFile == null)
            {
                // Opens the first file lazily on the first update after logging is enabled.
                createNewAutomaticFileSave();
            }

            // Checked again because createNewAutomaticFileSave leaves the file null when opening
            // fails.
            if (mAutomaticSaveFile != null)
            {
                writeDataToFile(ms, mAutomaticFileSaveWriter, meas, state);
                long fileLen = mAutomaticSaveFile.length();
                // The limit is MB * 1024 * 1000 bytes, so 10 gives 10,240,000. The check runs
                // after the row is written and flushed, so a file overshoots by at most one row
                // before rotation.
                if (fileLen > mAutomaticFileMaxSize * 1024 * 1000)
                {
                    createNewAutomaticFileSave();
                }
            }
        }
    }

    /**
     * Closes any current automatic writer, opens a new timestamped file with a header, then prunes
     * old log files down to mAutomaticFileMaxCount.
     */
    private void createNewAutomaticFileSave()
    {
        if (mAutomaticFileSaveWriter != null)
        {
            try
            {
                mAutomaticFileSaveWriter.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        mAutomaticSaveFile = new File(mAutomaticSaveFolder + "/" + AUTOMATIC_FILE_SAVE_PREFIX + AUTOMATIC_FILE_SAVE_DATE_FORMAT.format(new Date()) + AUTOMATIC_FILE_SAVE_EXT);
        // Creates the folder if it does not exist yet, before the file is opened.
        mAutomaticSaveFolder.mkdirs();
        try
        {
            mAutomaticFileSaveWriter = new FileWriter(mAutomaticSaveFile);
            writeHeaderToFile(mAutomaticFileSaveWriter);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // No file is open: no row is written, and the next measurement tries again.
            mAutomaticSaveFile = null;
            return;
        }

        List<File> files = new ArrayList<File>();
        // Only files whose names match the prefix and extension are candidates for pruning.
        for (File file : mAutomaticSaveFolder.listFiles())
        {
            String name = file.getName();
            if (name.startsWith(AUTOMATIC_FILE_SAVE_PREFIX) && name.endsWith(AUTOMATIC_FILE_SAVE_EXT))
            {
                String dateStr = name.substring(AUTOMATIC_FILE_SAVE_PREFIX.length(), name.length() - AUTOMATIC_FILE_SAVE_EXT.length());
                try
                {
                    // The name is parsed only to confirm that it carries this class's timestamp
                    // format; files that fail to parse are never deleted.
                    AUTOMATIC_FILE_SAVE_DATE_FORMAT.parse(dateStr);
                    files.add(file);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Names in one folder sort oldest first, and the newly created file is counted too. For
        // example, with a limit of 3 and four matching files, only the oldest is deleted.
        Collections.sort(files);
        while (files.size() > mAutomaticFileMaxCount)
        {
            files.get(0).delete();
            files.remove(0);
        }
    }

    /**
     * Writes the header as Time, Milliseconds, then each trace name, all tab-separated with a
     * trailing tab and a CRLF ending. Write errors are printed and not rethrown.
     */
    private void writeHeaderToFile(FileWriter writer)
    {
        try
        {
            writer.write("Time\t");
            writer.write("Milliseconds\t");
            for (int i = 0; i < mTraces.length; ++i)
            {
                writer.write(mTraces[i].getName() + "\t");
            }
            writer.write("\r\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes one row whose columns follow the header order. The row is flushed so that the file
     * length check in the caller sees it.
     */
    private void writeDataToFile(long ms, FileWriter writer, Measures meas, State state)
    {
        String time = DATE_FORMAT.format(new Date(ms));
        try
        {
            writer.write(time + "\t");
            // Elapsed time since mMsStart. For example, a start at 1000 and a sample at 3500 gives
            // 2500.
            writer.write((ms - mMsStart) + "\t");
            writer.write(DECIMAL_FORMAT.format(meas.getVin()) + "\t");
            writer.write(DECIMAL_FORMAT.format(meas.getIin()) + "\t");
            writer.write(DECIMAL_FORMAT.format(meas.getVout()) + "\t");
            writer.write(DECIMAL_FORMAT.format(meas.getIout()) + "\t");
            writer.write(DECIMAL_FORMAT.format(meas.getVbat()) + "\t");
            writer.write(DECIMAL_FORMAT.format(meas.getIbat()) + "\t");

            if (meas.getTsenseExt() >= -10)
            {
                writer.write(DECIMAL_FORMAT.format(meas.getTsenseExt()) + "\t");
            }
            else
            {
                // An empty cell keeps the later columns aligned when there is no temperature
                // reading.
                writer.write("\t");
            }

            writer.write(DECIMAL_FORMAT.format(meas.getRi()) + "\t");
            writer.write(DECIMAL_FORMAT.format(state.getCoulombCount() / 3600.0) + "\t");

            writer.write("\r\n");
            writer.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Info, log, calibration and traffic events need no action in this panel.
     */
    @Override
    public void onDcu20InfoDataReceived(InfoData data)
    {
    }

    @Override
    public void onDcu20GetLogStarted()
    {
    }

    @Override
    public void onDcu20LogReceived(Log[] logs)
    {
    }

    @Override
    public void onDcu20GetLogFinished()
    {
    }

    @Override
    public void onDcu20LogErased(boolean result)
    {
    }

    @Override
    public void onDcu20CalibrationReceived(Calibration cal)
    {
    }

    @Override
    public void onDcu20Tx()
    {
    }

    @Override
    public void onDcu20Rx()
    {
    }
}
