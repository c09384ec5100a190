/*
 * Drives the device through mains loss and firmware flashing via CtrlDcu20. DeviceStandIn.command
 * switches the mains, and the controller's events are read from StandInFixture.EVENTS. The
 * measures queue is cleared before each request, so the value awaited is the reply to that request
 * and not one left from earlier.
 */
package com.ixnorel.dcu20.enduser.ctrl;

import static com.ixnorel.dcu20.enduser.ctrl.StandInFixture.EVENTS;
import static com.ixnorel.dcu20.enduser.ctrl.StandInFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.common.lib.Stm32SerialBootloader;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Info;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.model.State.StatePcShtudown;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mains failure with the device's PC shutdown, and the firmware update, through CtrlDcu20.
 */
class MainsAndFirmwareTest {
	private CtrlDcu20 mCtrl;

	@BeforeEach
	void freshDevice() throws Exception {
		mCtrl = StandInFixture.restart();
	}

	/**
	 * Without the clear, a reply left in the queue would be returned instead of the current state.
	 */
	private StatePcShtudown pcShutdownState() throws Exception {
		EVENTS.measures.clear();
		mCtrl.getMeasuresAndState();
		return await(EVENTS.measures).getState().getStatePcShutdown();
	}

	/**
	 * Reads the current config, changes only the shutdown fields and writes it back. The second
	 * read makes sure the write was handled before the caller goes on.
	 */
	private void writeShutdownConfig(boolean isEnabled, int delay) {
		Config cfg = mCtrl.getConfigBlocking();
		cfg.setPcShutDownEnable(isEnabled);
		cfg.setPcShutDownDelay(delay);
		cfg.setPcShutDownTime(1);
		mCtrl.setConfig(cfg);
		mCtrl.getConfigBlocking();
	}

	@Test
	void mainsOffShutsThePcDownWhenEnabled() throws Exception {
		// With delay 0 and time 1, the tests see SHUTTING_DOWN right after mains off and POWER_OFF
		// after a 1200 ms wait.
		writeShutdownConfig(true, 0);
		// With mains present and shutdown enabled, the state is ON. After mains off the device
		// runs on backup, flags input undervoltage and starts shutting down.
		assertEquals(StatePcShtudown.ON, pcShutdownState());
		StandInFixture.standIn().command("mains off");
		EVENTS.measures.clear();
		mCtrl.getMeasuresAndState();
		MeasuresAndState ms = await(EVENTS.measures);
		assertTrue(ms.getState().isBackup());
		assertTrue(ms.getState().getAlarms().isInputUnderVoltage());
		assertEquals(StatePcShtudown.SHUTTING_DOWN, ms.getState().getStatePcShutdown());
		Thread.sleep(1200);
		assertEquals(StatePcShtudown.POWER_OFF, pcShutdownState());
		// Restoring mains returns the state to ON.
		StandInFixture.standIn().command("mains on");
		assertEquals(StatePcShtudown.ON, pcShutdownState());
	}

	@Test
	void mainsOffLeavesThePcOnWhenDisabled() throws Exception {
		// With shutdown disabled, mains loss leaves the state DISABLED. Re-enabling it with the
		// delay at PC_SHUTDOWN_DELAY_DISABLED while mains is still off must keep the PC ON even
		// after the wait.
		writeShutdownConfig(false, 0);
		StandInFixture.standIn().command("mains off");
		assertEquals(StatePcShtudown.DISABLED, pcShutdownState());
		writeShutdownConfig(true, Config.PC_SHUTDOWN_DELAY_DISABLED);
		Thread.sleep(1200);
		assertEquals(StatePcShtudown.ON, pcShutdownState());
	}

	/**
	 * Starts updateFw, blocks until onBootloaderFinished and then until the controller reconnects.
	 * progress receives the total size first, then each sizeDone. The 200 ms pause gives a second
	 * finished call, if there is one, time to land in the capacity-2 queue before the check that
	 * it came only once.
	 */
	private boolean flash(InputStream image, List<Long> progress) throws Exception {
		final BlockingQueue<Boolean> finished = new ArrayBlockingQueue<>(2);
		mCtrl.updateFw(new Stm32SerialBootloader.IStm32SerialBootloader() {
			@Override
			public void onBootloaderStarted(long size) {
				progress.add(size);
			}

			@Override
			public void onBootloaderUpdate(long totalSize, long sizeDone) {
				progress.add(sizeDone);
			}

			@Override
			public void onBootloaderFinished(boolean status, double elapsedTime) {
				finished.add(status);
			}

			@Override
			public void onReadOutUnprotectFinished(boolean status, double elapsedTime) {
			}

			@Override
			public void onReadOutProtectFinished(boolean status, double elapsedTime) {
			}
		}, image);
		boolean status = await(finished);
		await(EVENTS.connected);
		Thread.sleep(200);
		assertTrue(finished.isEmpty(), "finished once");
		return status;
	}

	@Test
	void updateChangesTheReportedVersion() throws Exception {
		List<Long> progress = new ArrayList<>();
		assertTrue(flash(Info.getDcu20FwStream(), progress));
		// The first entry is the size from onBootloaderStarted, 1024 bytes for this image. The
		// last sizeDone must equal it, meaning the whole image was written.
		assertEquals(1024L, progress.get(0));
		assertEquals(progress.get(0), progress.get(progress.size() - 1));
		EVENTS.measures.clear();
		mCtrl.getMeasuresAndState();
		assertEquals(Info.getDcu20FwInfo().getVersion().toString(), await(EVENTS.measures).getVersion().toString());
	}

	@Test
	void failedFlashIsReportedAsFailed() throws Exception {
		// Larger than the device's flash: the bootloader refuses the write past its end.
		assertFalse(flash(new ByteArrayInputStream(new byte[70 * 1024]), new ArrayList<>()));
		EVENTS.measures.clear();
		mCtrl.getMeasuresAndState();
		// After the refused flash, the device still reports the fresh device's version, 1.1.
		assertEquals("1.1", await(EVENTS.measures).getVersion().toString());
	}
}
