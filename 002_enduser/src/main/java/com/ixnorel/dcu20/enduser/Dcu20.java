package com.ixnorel.dcu20.enduser;

import com.ixnorel.common.lib.Brand;
import com.ixnorel.common.lib.IxnorelLookAndFeel;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.updater.DlgUpdater;
import com.ixnorel.common.lib.updater.Release;
import com.ixnorel.common.lib.updater.Updater;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Info;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.view.SplashScreenRender;
import com.ixnorel.dcu20.enduser.view.ViewDcu20;

import java.io.IOException;
import java.util.Locale;

import javax.swing.JOptionPane;

import jd2xx.JD2XX;

/**
 * Entry point of the desktop application. It builds the controller and the view, and may show the
 * update dialog before connecting to the device.
 */
public class Dcu20 implements CtrlDcu20.ICtrlDcu20 {

	private CtrlDcu20 mCtrl;
	private ViewDcu20 mView;
	private String mApplicationName;

	/*
	 * Main entry.
	 */
	public static void main(String[] args) {
		// Main specific language
		final Locale mainLocal = new Locale("en", "US");
		// Set before any window or dialog is created, so that all text and formatting use en-US.
		Locale.setDefault(mainLocal);
		JOptionPane.setDefaultLocale(mainLocal);

		boolean isStartInTray = false;

		// Command line options
		for (String str : args) {
			// Arguments match case-insensitively and unknown ones are ignored. If several brand
			// arguments are given, the last one wins.
			if (str.compareToIgnoreCase("developperMode") == 0)
				CfgSw.setIsDevelopperMode(true);
			if (str.compareToIgnoreCase("showPrintScreenTab") == 0)
				CfgSw.setIsShowPrintScreenTab(true);
			if (str.compareToIgnoreCase("startInTray") == 0)
				isStartInTray = true;
			if (str.compareToIgnoreCase("brandNone") == 0)
				CfgSw.setBrand(Brand.NONE);
			if (str.compareToIgnoreCase("brandIxnorel") == 0)
				CfgSw.setBrand(Brand.IXNOREL);
			if (str.compareToIgnoreCase("brandLutze") == 0)
				CfgSw.setBrand(Brand.LUTZE);
			if (str.compareToIgnoreCase("dontCheckForUpdates") == 0)
				CfgSw.setDontCheckForUpdates(true);
		}

		new SplashScreenRender();
		IxnorelLookAndFeel.setAsCurrent();
		new Dcu20(null, Info.getSwVersion().toString(), isStartInTray);
	}

	public Dcu20(JD2XX.DeviceInfo deviceInfo, String swVersion, boolean isStartInTray) {
		// The name also selects the release file "<name>.xml" and is passed to the view and the
		// update dialog.
		switch (CfgSw.getBrand()) {
		case NONE:
			mApplicationName = "POWERMASTER-DCU20-NB";
			break;
		case IXNOREL:
			mApplicationName = "POWERMASTER-DCU20";
			break;
		case LUTZE:
			mApplicationName = "POWERMASTER-CDCU20-LUTZE";
			break;
		}

		mCtrl = new CtrlDcu20(deviceInfo);
		mView = new ViewDcu20(mCtrl, swVersion, isStartInTray, mApplicationName);

		// If the update dialog is shown, the device connection and the main window wait until that
		// dialog closes (onFrameClosed).
		if (!checkForUpdate())
			startApplication();
	}

	private void startApplication() {
		// The listener is registered before connect() so that the connected callback cannot be
		// missed.
		mCtrl.addListener(this);
		mCtrl.connect();
		mView.setVisible(true);
	}

	/**
	 * Returns true only when the update dialog is shown; the caller must then not start the
	 * application itself. On Linux it always returns false.
	 */
	private boolean checkForUpdate() {
		if (System.getProperty("os.name").toLowerCase(Locale.US).contains("linux")) {
			return false;
		}
		String releaseFile = mApplicationName + ".xml";
		if (!CfgSw.isDontCheckForUpdates()) {
			if (CfgSw.isAutomaticUpdate()) {
				if (CfgSw.isAutomaticUpdate()) {
					final Release latestRelease = Updater.getLatestRelease(releaseFile);
					if (Info.getSwVersion().isNewer(latestRelease.getVersion())) {
						DlgUpdater frame = new DlgUpdater(Info.getSwVersion(), latestRelease,
								Updater.getReleases(releaseFile), new DlgUpdater.IFrameUpdater() {
									@Override
									public void onFrameClosed() {
										startApplication();

									}

									@Override
									public void onUpdateStarted() {
										if (Info.getSwVersion().isSame(0, 9)) {
											JOptionPane.showMessageDialog(null,
													"The new release has separate POWERMASTER application for "
															+ CfgSw.getBrand().getDcu20Name() + " and "
															+ CfgSw.getBrand().getNps2400Name() + ".\r\n"
															+ "The current version will be uninstalled.");
											ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/C",
													"uninstall.exe", "/S");
											try {
												// Blocks until the uninstaller exits. Failures are
												// only printed, and the update goes on.
												Process process = processBuilder.start();
												process.waitFor();
												System.out.println("Uninstall return value " + process.exitValue());
											} catch (IOException | InterruptedException e) {
												e.printStackTrace();
											}
										}

									}

								}, mApplicationName);
						frame.setVisible(true);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**************************************************************/
	/* DCU20 interface. */
	/**************************************************************/

	@Override
	public void onDcu20Connected() {
		// Get RTC after connection.
		mCtrl.getRtc();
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
	public void onDcu20MeasuresAndStateReceived(MeasuresAndState measureAndState) {
	}

	@Override
	public void onDcu20Tx() {
	}

	@Override
	public void onDcu20Rx() {
	}

	@Override
	public void onDcu20InfoDataReceived(InfoData data) {
	}

}
