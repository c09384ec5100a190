/*
 * Exercises CtrlDcu20 against a DeviceStandIn reached through StandInFixture. Each test gets a
 * freshly restarted device, acts through the controller, then checks the result with the blocking
 * getters or waits for listener events in EVENTS. Calls such as getRtc or getMeasuresAndState
 * return nothing; their results arrive in the fixture's queues and are taken with await, which
 * fails after 5 s.
 */
package com.ixnorel.dcu20.enduser.ctrl;

import static com.ixnorel.dcu20.enduser.ctrl.StandInFixture.EVENTS;
import static com.ixnorel.dcu20.enduser.ctrl.StandInFixture.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.comm.CtrlUart;
import com.ixnorel.common.lib.comm.Pkt;
import com.ixnorel.dcu20.enduser.model.Config;
import com.ixnorel.dcu20.enduser.model.Dcu20Pkt;
import com.ixnorel.dcu20.enduser.model.InfoData;
import com.ixnorel.dcu20.enduser.model.Log;
import com.ixnorel.dcu20.enduser.model.MeasuresAndState;
import com.ixnorel.dcu20.enduser.model.State;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The device jobs of the main program, through CtrlDcu20 against the device stand-in.
 */
class CtrlDcu20Test {
	private CtrlDcu20 mCtrl;

	@BeforeEach
	void freshDevice() throws Exception {
		// restart clears EVENTS after reconnecting, so every queue starts empty for the test.
		mCtrl = StandInFixture.restart();
	}

	@Test
	void configurationWrittenAndReadBack() {
		Config cfg = new Config();
		cfg.setInputNominalVoltage(24.0f);
		cfg.setBatteryNominalVoltage(24.0f);
		cfg.setBatteryChargeVoltage(27.6f);
		cfg.setMaxBackupTime(1800);
		cfg.setBatteryMinTemp(-5);
		cfg.getRel2().setPcOff(true);
		cfg.setPcShutDownEnable(true);
		cfg.setPcShutDownDelay(120);
		// setConfig returns nothing; the blocking read that follows shows what the device stored,
		// and the two are compared byte for byte.
		mCtrl.setConfig(cfg);
		Config back = mCtrl.getConfigBlocking();
		assertArrayEquals(cfg.getByteBuffer(), back.getByteBuffer());
	}

	@Test
	void logsComeOverSeveralRepliesAndEraseNeedsTheKey() throws Exception {
		List<Log> logs = mCtrl.getLogBlocking();
		assertTrue(logs.size() > 8, "more than one reply's worth: " + logs.size());
		assertEquals(Log.Id.EVENT_POWER_ON, logs.get(0).getId());
		assertEquals(Log.Id.EVENT_POWER_ON, logs.get(logs.size() - 1).getId());

		// A wrong key, sent over a second link as the device sees it, erases nothing.
		CtrlUart uart = new CtrlUart(115200);
		// This is a second link on the same device, so the wrong-key erase goes out without
		// passing through mCtrl.
		uart.init("DCU20");
		byte[] wrongKey = new byte[4];
		DataConvert.setU32(0x12345678L, wrongKey, 0);
		uart.sendPkt(new Dcu20Pkt(Dcu20Pkt.Cmd.ERASE_LOG, wrongKey));
		Pkt reply = null;
		// Polls at most 40 times and stops at the first packet, whatever its command; the
		// assertion below checks that it is the ERASE_LOG reply.
		for (int i = 0; i < 40 && reply == null; i++) {
			reply = uart.dissectRxPkt();
		}
		uart.close();
		assertEquals(Dcu20Pkt.Cmd.ERASE_LOG, new Dcu20Pkt(reply).getCmd());
		// The first data byte is the device's status. False means the erase was refused, so the
		// log count must be unchanged.
		assertFalse(DataConvert.getBool(reply.getData()[0]));
		assertEquals(logs.size(), mCtrl.getLogBlocking().size());

		// The erase through the controller must succeed. Its result arrives as onDcu20LogErased,
		// and a true status there is followed by an empty log read.
		mCtrl.eraseAllLogs();
		assertTrue(await(EVENTS.logErased));
		assertTrue(mCtrl.getLogBlocking().isEmpty());
	}

	@Test
	void nameSerialBatteryDateAndChargeCyclesShowInTheNextInfoData() {
		Date installed = new Date(1700000000000L);
		mCtrl.setName("Rack 7 UPS");
		mCtrl.setSerial("SN-2026-0077");
		mCtrl.setBattInstDate(installed);
		mCtrl.setBattChargeCycles(321);
		// The four setters return nothing; one blocking InfoData read afterwards shows all four
		// values.
		InfoData info = mCtrl.getInfoDataBlocking();
		assertEquals("Rack 7 UPS", info.getName());
		assertEquals("SN-2026-0077", info.getSerial());
		// The dates are compared through Rtc counters, not as Date objects.
		assertEquals(new Rtc(installed).getRtcCounter(), info.getBatteryInstallationDate().getRtcCounter());
		assertEquals(321, info.getBatteryChargeCycles());
	}

	@Test
	void rtcSetAndReadBack() throws Exception {
		Rtc rtc = new Rtc(new Date(1577836800000L));
		mCtrl.setRtc(rtc);
		mCtrl.getRtc();
		// The reply to the GET_RTC sent on connection may come first.
		long read;
		// Worked case: after setting counter N, any reading above N + 2 is taken as a reply from
		// before the set and skipped. The accepted reading must lie between N and N + 2, allowing
		// the device clock to run on after the set.
		do {
			read = await(EVENTS.rtc).getRtcCounter();
		} while (read > rtc.getRtcCounter() + 2);
		assertTrue(read >= rtc.getRtcCounter(), "read " + read);
	}

	@Test
	void eraseCountersZeroesThem() {
		InfoData before = mCtrl.getInfoDataBlocking();
		// A fresh device starts with nonzero counters, so zeroes after eraseCounters show that the
		// erase ran.
		assertTrue(before.getBootCycles() > 0 && before.getOperatingHours() > 0);
		mCtrl.eraseCounters();
		InfoData after = mCtrl.getInfoDataBlocking();
		assertEquals(0, after.getBootCycles());
		assertEquals(0, after.getOperatingHours());
		assertEquals(0, after.getBatteryChargeCycles());
	}

	@Test
	void calibration() {
		String cal = mCtrl.getCalibrationBlocking().toString();
		// The expected prefix and suffix are the fresh device's calibration as
		// Calibration.toString formats it.
		assertTrue(cal.startsWith("ValidTag: 2900063860, VInGain: 1.0, VInOffset: 0.0"), cal);
		assertTrue(cal.endsWith("IbattOffsetDig: 2048"), cal);
	}

	@Test
	void measuresAndStateOfARunningUpsOnMains() throws Exception {
		// This call only sends the request; the result is taken from the measures queue.
		mCtrl.getMeasuresAndState();
		MeasuresAndState ms = await(EVENTS.measures);
		assertEquals(24.0, ms.getMeasures().getVin(), 0.1);
		assertEquals(23.85, ms.getMeasures().getVout(), 0.1);
		assertEquals(State.StateInput.OK, ms.getState().getStateInput());
		assertEquals(State.StateBattery.FLOAT, ms.getState().getStateBattery());
		assertEquals(State.StatePcShtudown.DISABLED, ms.getState().getStatePcShutdown());
		assertEquals(100, ms.getState().getBatteryChargePercent());
		assertFalse(ms.getState().isBackup());
		// A fresh device reports firmware 1.1. MainsAndFirmwareTest expects the same version after
		// a failed flash.
		assertEquals("1.1", ms.getVersion().toString());
	}

	@Test
	void disconnectAndReconnectWhenTheDeviceDropsTheLink() throws Exception {
		// Stopping the DeviceStandIn drops the link. The controller must report the disconnect and
		// then, once a new one listens on the same port, reconnect by itself with no connect()
		// call here.
		StandInFixture.stop();
		await(EVENTS.disconnected);
		assertFalse(mCtrl.isConnected());
		StandInFixture.start();
		await(EVENTS.connected);
		assertTrue(mCtrl.isConnected());
		// 42 boot cycles is what a newly started device reports, so this reply comes from the new
		// instance.
		assertEquals(42, mCtrl.getInfoDataBlocking().getBootCycles());
	}
}
