/*
 * Runs a background tray program that watches a DCU20 unit over a JD2XX device link and shuts the
 * PC down when the unit reports a shutdown or power-off state. The constructor connects the
 * controller, opens the log and tray icon, and then starts a 500 ms timer that asks the controller
 * for measures and state. Replies come back through onDcu20MeasuresAndStateReceived, which tracks
 * state changes and calls shutdown once per shutdown episode. All events are timestamped to the
 * console and to log.txt through printout.
 */
package com.ixnorel.dcu20.enduser;

import com.ixnorel.common.lib.IxnorelLookAndFeel;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.dcu20.enduser.ctrl.CtrlDcu20;
import com.ixnorel.dcu20.enduser.model.Calibration;
import com.ixnorel.dcu20.enduser.model.CfgSw;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Info;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.model.State;
import com.ixnorel.dcu20.enduser.view.ViewDcu20;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import jd2xx.JD2XX;

public class Dcu20PcShutdownService implements CtrlDcu20.ICtrlDcu20 {

	private final DateFormat DATE_FORMATER = new SimpleDateFormat("HH:mm:ss");

	private CtrlDcu20 mCtrl;
	/**
	 * Latch that makes sure the shutdown command runs only once per shutdown episode; it is
	 * cleared only when the unit reports ON again.
	 */
	private boolean mIsShutdownCommandSent = false;
	/**
	 * Both state fields start at INIT so that the first real state received differs from them and
	 * gets logged.
	 */
	private State.StatePcShtudown mStatePcShutdown = State.StatePcShtudown.INIT;
	private State.StateInput mStateInput = State.StateInput.INIT;

	private SystemTray mTray;
	private TrayIcon mTrayIcon;

	/**
	 * Stays null if log.txt could not be opened, in which case printout writes to the console
	 * only.
	 */
	private BufferedOutputStream mLogOut;

	public static void main(String[] args) {
		start();
	}

	public Dcu20PcShutdownService(JD2XX.DeviceInfo deviceInfo, String swVersion, boolean isStartInTray) {

		mCtrl = new CtrlDcu20(deviceInfo);
		mCtrl.addListener(this);
		mCtrl.connect();

		try {
			File file = new File("log.txt");
			// A FileOutputStream without append truncates any log.txt left from an earlier run in
			// the working directory.
			mLogOut = new BufferedOutputStream(new FileOutputStream(file));
			printout("Started");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mTray = SystemTray.getSystemTray();

		PopupMenu popup = new PopupMenu();
		MenuItem menuItemExit = new MenuItem("Exit");
		menuItemExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The log is closed only on this exit path, so the message must be written before
				// close.
				printout("Exiting....");
				try {
					if (mLogOut != null)
						mLogOut.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				System.exit(0);
			}
		});
		popup.add(menuItemExit);
		Image trayImage = Toolkit.getDefaultToolkit()
				.getImage(ViewDcu20.class.getResource("/com/ixnorel/common/resources/images/logo-pm-016.png"));
		mTrayIcon = new TrayIcon(trayImage, "DCU20 PC Shutdown", popup);
		mTrayIcon.setImageAutoSize(true);
		try {
			mTray.add(mTrayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}

		// The poll is skipped while disconnected, so no requests are queued before connect
		// succeeds; results arrive later through the listener callback rather than as a return
		// value.
		Timer timer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (mCtrl.isConnected())
					mCtrl.getMeasuresAndState();
			}
		});
		timer.start();
	}

	private void printout(String msg) {
		// Lines look like "14:03:27: Connected", using a 24-hour clock.
		msg = DATE_FORMATER.format(new Date()) + ": " + msg;
		System.out.println(msg);
		if (mLogOut != null) {
			try {
				mLogOut.write((msg + "\r\n").getBytes());
				// Flushing every line keeps the log complete even when shutdown ends the process
				// through System.exit without closing the stream; write errors are ignored so
				// logging never stops the caller.
				mLogOut.flush();
			} catch (Exception e2) {
			}
		}
	}

	/*
	 * Main entry.
	 */
	private static void start() {
		// Main specific language
		final Locale mainLocal = new Locale("en", "US");
		// Set before the service is built, so formats and dialogs created afterwards use the US
		// English locale.
		Locale.setDefault(mainLocal);
		JOptionPane.setDefaultLocale(mainLocal);

		boolean isStartInTray = false;

		IxnorelLookAndFeel.setAsCurrent();
		// A null device info is passed to CtrlDcu20, which leaves device selection to the
		// controller.
		new Dcu20PcShutdownService(null, Info.getSwVersion().toString(), isStartInTray);
	}

	/**************************************************************/
	/* Shutdown. */
	/**************************************************************/

	private void runTaskBeforeShutdown() throws IOException, InterruptedException {
		// Looked up in the working directory. Shutdown waits for it to finish, and any failure in
		// it is only printed. Its output is discarded, so it cannot fill a pipe and stall the
		// script.
		File scriptFile = new File("pre-shutdown.bat");
		if (scriptFile.exists()) {
			// running the command
			Process p = new ProcessBuilder("pre-shutdown.bat").redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			p.waitFor();
		}
	}

	private void shutdown() throws RuntimeException, IOException, InterruptedException {
		try {
			// Script failures are only printed, so the power-off still goes ahead even if the
			// pre-shutdown step fails.
			runTaskBeforeShutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String shutdownCommand;
		// Matching on the lowercased os.name, for example "Windows 10" becomes "windows 10" and
		// selects shutdown.exe.
		String operatingSystem = System.getProperty("os.name").toLowerCase();

		if (operatingSystem.contains("linux") || operatingSystem.contains("mac os x")) {
			shutdownCommand = "shutdown -h now";
		} else if (operatingSystem.contains("windows")) {
			shutdownCommand = "shutdown.exe -s -t 0";
		} else {
			// The caller catches this, so on an unsupported system the event is only printed and
			// the latch still blocks any retry.
			throw new RuntimeException("Unsupported operating system.");
		}
		printout(shutdownCommand);

		printout("Shutdown!!!!");
		// running the command
		Process p = Runtime.getRuntime().exec(shutdownCommand);
		// Waiting for the command before exiting lets the log record the whole sequence before the
		// JVM ends.
		p.waitFor();
		System.exit(0);
	}

	/**************************************************************/
	/* DCU20 interface. */
	/**************************************************************/

	@Override
	public void onDcu20Connected() {
		printout("Connected");
	}

	@Override
	public void onDcu20Disconnected() {
		printout("Disconnected");
	}

	@Override
	public void onDcu20CfgReceived(Config cfg) {
		printout("Configuration received");
	}

	@Override
	public void onDcu20RtcReceived(Rtc rtc) {
		printout("RTC received");
	}

	@Override
	public void onDcu20MeasuresAndStateReceived(MeasuresAndState measureAndState) {
		// Only changes are logged, so polling every 500 ms does not flood the log with repeated
		// states.
		if (mStateInput != measureAndState.getState().getStateInput())
			printout("InputState=" + measureAndState.getState().getStateInput());
		mStateInput = measureAndState.getState().getStateInput();

		if (mStatePcShutdown != measureAndState.getState().getStatePcShutdown())
			printout("PcShutdownState=" + measureAndState.getState().getStatePcShutdown());
		mStatePcShutdown = measureAndState.getState().getStatePcShutdown();

		if (CfgSw.isDevelopperMode())
			printout(mStatePcShutdown + "\t" + measureAndState.getState().getStateBattery() + "\t"
					+ measureAndState.getState().getStateInput());

		if (mStatePcShutdown == State.StatePcShtudown.ON)
			// Back to ON: allow the shutdown command to be sent again.
			mIsShutdownCommandSent = false;

		// Example sequence ON, SHUTTING_DOWN, POWER_OFF: the SHUTTING_DOWN poll runs shutdown and
		// sets the latch, so the POWER_OFF poll does nothing; a later ON clears the latch for the
		// next episode.
		if (mStatePcShutdown == State.StatePcShtudown.SHUTTING_DOWN
				|| mStatePcShutdown == State.StatePcShtudown.POWER_OFF) {
			if (!mIsShutdownCommandSent) {
				try {
					shutdown();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Set even if shutdown failed, so a failed attempt is not repeated on every poll
				// while the state stays the same.
				mIsShutdownCommandSent = true;
			}
		}
	}

	@Override
	public void onDcu20InfoDataReceived(InfoData data) {
		printout("Info received");
	}

	@Override
	public void onDcu20GetLogStarted() {
		printout("Log started");
	}

	@Override
	public void onDcu20LogReceived(Log[] logs) {
		printout("Log received");
	}

	@Override
	public void onDcu20GetLogFinished() {
		printout("Log finished");
	}

	@Override
	public void onDcu20LogErased(boolean result) {
		printout("Log erased");
	}

	@Override
	public void onDcu20CalibrationReceived(Calibration cal) {
		printout("Calibration received");
	}

	@Override
	public void onDcu20Tx() {
	}

	@Override
	public void onDcu20Rx() {
	}

}
