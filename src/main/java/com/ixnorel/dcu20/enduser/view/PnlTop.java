/*
 * Shows a header strip with the brand logo and a row of PC, link-status and device pictures, where
 * the link picture tells whether the device is connected and whether traffic moved recently. The
 * panel registers itself as a controller listener, and its connect, disconnect, transmit and
 * receive callbacks only store a flag or a timestamp. A repeating Swing timer started in
 * initComponents reads those fields and chooses the image for the connection label, so the
 * callbacks never touch components. The other callbacks are empty.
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

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Top panel.
 *
 */
public class PnlTop extends JPanel implements CtrlDcu20.ICtrlDcu20 {

  private static final long serialVersionUID = -2202322642846076297L;
  private final CtrlDcu20 mDcu20;
  private JLabel mLblConnection;
  /**
   * Times of the last transmit and receive, in System.currentTimeMillis units; the initial zero
   * means no traffic yet, which the timer treats as long past.
   */
  private long mLastTxMillis = 0;
  private long mLastRxMillis = 0;
  /**
   * While false the timer shows the link-down picture, whatever the timestamps say.
   */
  private boolean mIsConnected = false;

  public PnlTop(final CtrlDcu20 dcu20) {
    mDcu20 = dcu20;
    mDcu20.addListener(this);
    initComponents();
  }

  private void initComponents() {
    GridBagLayout gridBagLayout = new GridBagLayout();
    // Column 1 alone has weight 1.0 and holds no component, so it takes the spare width, keeping
    // the logo at the left and the three pictures together at the right; the trailing
    // Double.MIN_VALUE entries cover the extra column and row.
    gridBagLayout.columnWidths = new int[6];
    gridBagLayout.rowHeights = new int[3];
    gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
    gridBagLayout.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
    setLayout(gridBagLayout);

    // The logo path comes from the brand configuration, while the other pictures are classpath
    // resources; each is shown through an HTML img tag inside a label.
    String iconPath = CfgSw.getBrand().getBigLogoPath();
    JLabel lblLogo = new JLabel("<html><img src=\"" + iconPath + "\"></html>");
    GridBagConstraints gbc_lblLogo = new GridBagConstraints();
    gbc_lblLogo.fill = GridBagConstraints.VERTICAL;
    gbc_lblLogo.insets = new Insets(0, 0, 0, 0);
    gbc_lblLogo.anchor = GridBagConstraints.WEST;
    gbc_lblLogo.gridx = 0;
    gbc_lblLogo.gridy = 0;
    add(lblLogo, gbc_lblLogo);

    // getResource returns null when a picture is missing from the classpath, so these lines need
    // the images packaged with the program.
    iconPath = getClass().getResource("/com/ixnorel/dcu20/resources/images/pc.png").toString();
    JLabel lblPc = new JLabel("<html><img src=\"" + iconPath + "\"></html>");
    GridBagConstraints gbc_LblPc = new GridBagConstraints();
    gbc_LblPc.fill = GridBagConstraints.VERTICAL;
    gbc_LblPc.insets = new Insets(0, 0, 0, 0);
    gbc_LblPc.gridx = 2;
    gbc_LblPc.gridy = 0;
    add(lblPc, gbc_LblPc);

    iconPath = this.getClass().getResource("/com/ixnorel/dcu20/resources/images/usbDown.png").toString();
    // Kept as a field because the timer swaps the picture by replacing this label's HTML text; it
    // starts on the link-down image.
    mLblConnection = new JLabel("<html><img src=\"" + iconPath + "\"></html>");
    GridBagConstraints gbc_lblConnection = new GridBagConstraints();
    gbc_lblConnection.insets = new Insets(0, 0, 0, 0);
    gbc_lblConnection.gridx = 3;
    gbc_lblConnection.gridy = 0;
    add(mLblConnection, gbc_lblConnection);

    iconPath = this.getClass().getResource("/com/ixnorel/dcu20/resources/images/dcu20.png").toString();
    JLabel lblDcu20 = new JLabel("<html><img src=\"" + iconPath + "\"></html>");
    GridBagConstraints gbc_lblDcu20 = new GridBagConstraints();
    gbc_lblDcu20.insets = new Insets(0, 0, 0, 0);
    gbc_lblDcu20.gridx = 4;
    gbc_lblDcu20.gridy = 0;
    add(lblDcu20, gbc_lblDcu20);

    //Timer to show tx/rx icon.
    new Timer(10, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Runs every 10 ms on the Swing event thread; a direction counts as active for 100 ms
        // after its last callback. Example: a transmit at t=5000 keeps isTx true for ticks up to
        // t=5100 and false from t=5101, long enough for the indicator to be seen.
        final long millis = System.currentTimeMillis();
        boolean isTx = (mLastTxMillis + 100) >= millis;
        boolean isRx = (mLastRxMillis + 100) >= millis;
        String iconPath;
        if (mIsConnected == false) {
          iconPath = getClass().getResource("/com/ixnorel/dcu20/resources/images/usbDown.png").toString();
          mLblConnection.setText("<html><img src=\"" + iconPath + "\"></html>");
        } else {
          // While connected, four pictures cover every combination of the two activity flags.
          if (isRx && isTx) {
            iconPath = getClass().getResource("/com/ixnorel/dcu20/resources/images/usbOkRxTx.png").toString();
          } else if (isRx && !isTx) {
            iconPath = getClass().getResource("/com/ixnorel/dcu20/resources/images/usbOkRx.png").toString();
          } else if (!isRx && isTx) {
            iconPath = getClass().getResource("/com/ixnorel/dcu20/resources/images/usbOkTx.png").toString();
          } else {
            iconPath = getClass().getResource("/com/ixnorel/dcu20/resources/images/usbOkIdle.png").toString();
          }
          mLblConnection.setText("<html><img src=\"" + iconPath + "\"></html>");
        }
      }
    }).start();
  }

  @Override
  public void onDcu20Connected() {
    mIsConnected = true;
  }

  @Override
  public void onDcu20Disconnected() {
    mIsConnected = false;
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
  public void onDcu20CalibrationReceived(final Calibration cal) {
  }

  @Override
  public void onDcu20Tx() {
    // Only records the time; the timer decides when the transmit indicator goes off again.
    mLastTxMillis = System.currentTimeMillis();
  }

  @Override
  public void onDcu20Rx() {
    mLastRxMillis = System.currentTimeMillis();
  }

}
