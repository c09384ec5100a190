/*
 * Builds the main window: a header panel above tabs for status, logger chart, settings, logs, info
 * and, when the software configuration allows, print screen, all sharing one controller. A
 * half-second timer polls the controller for measures and data while it reports a connection. When
 * the desktop has a system tray, minimizing moves the window into a tray icon whose menu and
 * double click bring it back; otherwise minimizing works normally. The frame also registers as a
 * controller listener, but its callbacks are empty.
 */
package com.ixnorel.dcu20.enduser.view;

import com.ixnorel.common.lib.Brand;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

/**
 * Main devices panel. It contains all others.
 *
 */
public class ViewDcu20 extends JFrame implements CtrlDcu20.ICtrlDcu20 {
  private static final long serialVersionUID = -7812271571004071761L;
  private final CtrlDcu20 mDcu20;
  private PnlStatus mPnlStatus;
  private PnlChart mPnlChart;
  private PnlSettings mPnlSettings;
  private PnlLog mPnlLog;
  private PnlInfo mPnlInfo;
  private PnlPrintScreen mPnlPrintScreen;

  /** Tray icons. */
  private java.awt.TrayIcon mTrayIcon;
  private java.awt.SystemTray mTray;
  /**
   * Shown in the tray tooltip and balloon; the constructor swaps it for one brand.
   */
  private String mDeviceName = "DCU20";

  public ViewDcu20(final CtrlDcu20 ctrlDcu20, final String version, final boolean isStartInTray, final String title) {
    // Must come before initComponents, which builds the tray icon text from this field.
    if (CfgSw.getBrand() == Brand.LUTZE) {
      mDeviceName = "CDCU20";
    }
    setTitle(title + " " + version);
    mDcu20 = ctrlDcu20;
    mDcu20.addListener(this);

    initComponents();
    // pack sizes the frame to the preferred 800 x 860 set in initComponents, and centring needs
    // that size, so both follow initComponents.
    pack();
    setLocationRelativeTo(null); // position at centre of the screen

    // Without tray support no state listener is added, so the window simply starts minimized.
    if (isStartInTray) {
      // Start minimized, in tray: iconified once shown, the window state listener moves it to the tray.
      addWindowListener(new WindowAdapter() {
        public void windowOpened(WindowEvent e) {
          setState(JFrame.ICONIFIED);
        }
      });
    }

  }

  private void initComponents() {
    this.setMinimumSize(new Dimension(620, 740));
    this.setPreferredSize(new Dimension(800, 860));

    // Closing the frame ends the program; only minimizing goes to the tray.
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    //Main windows icon
    final URL url = this.getClass().getClassLoader().getResource("com/ixnorel/common/resources/images/icon-pm-app.png");
    final Image iconImage = Toolkit.getDefaultToolkit().getImage(url);
    this.setIconImage(iconImage);

    GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[] { 0, 0 };
    // Row 0 is 64 pixels high for the header; row 1 has weight 1.0, so the tabs take the remaining
    // height.
    gridBagLayout.rowHeights = new int[] { 64, 0, 0 };
    gridBagLayout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
    gridBagLayout.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
    this.getContentPane().setLayout(gridBagLayout);

    //------- Top panel (current status)
    JPanel pnlTop = new PnlTop(mDcu20);
    pnlTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    GridBagConstraints gbc_pnlTop = new GridBagConstraints();
    gbc_pnlTop.anchor = GridBagConstraints.NORTH;
    gbc_pnlTop.fill = GridBagConstraints.HORIZONTAL;
    gbc_pnlTop.gridx = 0;
    gbc_pnlTop.gridy = 0;
    this.getContentPane().add(pnlTop, gbc_pnlTop);

    //------- Tabbed windows
    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
    gbc_tabbedPane.fill = GridBagConstraints.BOTH;
    gbc_tabbedPane.gridx = 0;
    gbc_tabbedPane.gridy = 1;
    this.getContentPane().add(tabbedPane, gbc_tabbedPane);

    //Status panel
    mPnlStatus = new PnlStatus(mDcu20);
    mPnlStatus.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    tabbedPane.addTab("Status", null, mPnlStatus, null);

    mPnlChart = new PnlChart(mDcu20);
    mPnlChart.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    // Only the chart is wrapped in a scroll pane, so the logger tab scrolls when the window is
    // smaller than the chart's preferred size.
    tabbedPane.addTab("Logger", null, new JScrollPane(mPnlChart), null);

    //Settings panel
    mPnlSettings = new PnlSettings(mDcu20);
    mPnlSettings.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    tabbedPane.addTab("Settings", null, mPnlSettings, null);

    //Logs panel
    mPnlLog = new PnlLog(mDcu20);
    mPnlLog.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    tabbedPane.addTab("Logs", null, mPnlLog, null);

    mPnlInfo = new PnlInfo(mDcu20);
    mPnlInfo.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
    tabbedPane.addTab("Info", null, mPnlInfo, null);

    //Print screen
    if (CfgSw.isShowPrintScreenTab()) {
      mPnlPrintScreen = new PnlPrintScreen(mDcu20);
      mPnlPrintScreen.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      tabbedPane.addTab("Print screen", null, mPnlPrintScreen, null);
    }

    //Start refresh timer.
    new Timer(500, new ActionListener() {
      // Counts ticks only while connected: every connected tick asks for measures and state, and
      // ticks 0, 2, 4 and so on also ask for data, so data is requested once a second and measures
      // twice. After a disconnection the count resumes where it stopped.
      int counter = 0;

      @Override
      public void actionPerformed(ActionEvent e) {
        if (mDcu20.isConnected()) {
          mDcu20.getMeasuresAndState();
          if (counter++ % 2 == 0) {
            mDcu20.getData();
          }
        }
      }
    }).start();

    //------------------------------- System tray ---------------------------------
    if (!SystemTray.isSupported()) {
      return; // No tray on this desktop: the window minimizes as any other.
    }
    // From here on mTray and mTrayIcon are set, and the state listener that uses them is added
    // below, so it never sees them null.
    mTray = SystemTray.getSystemTray();

    //Tray icon loaded from the classpath
    Image image = Toolkit.getDefaultToolkit().getImage(ViewDcu20.class.getResource("/com/ixnorel/common/resources/images/logo-pm-016.png"));

    final PopupMenu popup = new PopupMenu();

    final MenuItem menuItemOpen = new MenuItem("Open");
    /** Open action. */
    menuItemOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Setting the NORMAL state triggers the state listener, which removes the tray icon.
        setVisible(true);
        setExtendedState(JFrame.NORMAL);
      }
    });
    popup.add(menuItemOpen);

    final MenuItem menuItemExit = new MenuItem("Exit");
    /** Exit action. */
    menuItemExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Exiting....");
        // Ends the JVM at once with status 0, whatever the device link is doing.
        System.exit(0);
      }
    });
    popup.add(menuItemExit);

    // Created here but put in the tray only when the window is iconified.
    mTrayIcon = new java.awt.TrayIcon(image, "POWERMASTER " + mDeviceName, popup);
    mTrayIcon.setImageAutoSize(true);

    mTrayIcon.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        // Only a double click restores the window; single clicks do nothing.
        if (evt.getClickCount() == 2) {
          setVisible(true);
          setExtendedState(JFrame.NORMAL);
        }
      }
    });

    this.addWindowStateListener(new WindowStateListener() {
      @Override
      public void windowStateChanged(WindowEvent e) {
        // On minimize the icon is added, a balloon shown and the window hidden; if adding fails,
        // the window stays minimized and still shown.
        if (e.getNewState() == JFrame.ICONIFIED) {
          try {
            mTray.add(mTrayIcon);
            mTrayIcon.displayMessage("POWERMASTER " + mDeviceName, "Program running on tray", TrayIcon.MessageType.INFO);
            setVisible(false);
            System.out.println("added to SystemTray");
          } catch (AWTException ex) {
            System.out.println("unable to add to tray");
          }
        }
        if (e.getNewState() == JFrame.MAXIMIZED_BOTH) {
          // SystemTray.remove does nothing for an icon that is not in the tray, so restoring after
          // a failed add is harmless.
          mTray.remove(mTrayIcon);
          setVisible(true);
          System.out.println("Tray icon removed");
        }
        if (e.getNewState() == JFrame.NORMAL) {
          mTray.remove(mTrayIcon);
          setVisible(true);
          System.out.println("Tray icon removed");
        }
      }
    });
  }

  @Override
  public void onDcu20Connected() {
  }

  @Override
  public void onDcu20Disconnected() {
  }

  @Override
  public void onDcu20CfgReceived(Config cfg) {
  }

  @Override
  public void onDcu20RtcReceived(Rtc rtc) {
  }

  @Override
  public void onDcu20MeasuresAndStateReceived(MeasuresAndState measuresAndState) {
  }

  @Override
  public void onDcu20InfoDataReceived(InfoData data) {
  }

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

  @Override
  public void onDcu20CalibrationReceived(Calibration cal) {
  }

  @Override
  public void onDcu20Tx() {
  }

  @Override
  public void onDcu20Rx() {
  }
}
