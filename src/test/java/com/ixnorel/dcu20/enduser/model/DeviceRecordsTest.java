/*
 * Checks that each device record reads its fields at the offsets and widths the device uses. Each
 * test builds a little-endian byte array with ByteBuffer and reads it back through the record's
 * constructor and getters. The records covered are measures and state, info data, log entries,
 * calibration, the firmware info block inside an image, and a packet rebuilt from its own frame.
 * Only the two Log objects in one test share state, through a single DataConvert.Offset.
 */
package com.ixnorel.dcu20.enduser.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.comm.Pkt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Records parsed from bytes laid out as the device sends them (little-endian).
 */
class DeviceRecordsTest {

	/**
	 * Every helper buffer is little-endian, so putInt and putFloat write the low byte first, as
	 * the records expect.
	 */
	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Layout: nine floats at 0–35, four state bytes at 36–39, a float coulomb count at 40–43, six
	 * flag bytes at 44–49, the charge percent at 50, byte 51, the PC shutdown state at 52, three
	 * pad bytes, and sixteen alarm bytes at 56–71. With withVersion, two version bytes follow at
	 * 72–73, hence a size of 74 rather than 72.
	 */
	private static byte[] measuresAndState(boolean withVersion) {
		ByteBuffer b = le(withVersion ? 74 : 72);
		for (int i = 0; i < 9; i++) {
			b.putFloat(10 + i);
		}
		b.put((byte) 2).put((byte) 3).put((byte) 5).put((byte) 3).putFloat(7200f);
		b.put((byte) 0).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0);
		b.put((byte) 80).put((byte) 0).put((byte) 55).put(new byte[3]);
		byte[] alarms = new byte[16];
		alarms[0] = 1; // Ri too high
		alarms[2] = 1; // input under voltage
		alarms[13] = 1; // battery low
		b.put(alarms);
		if (withVersion) {
			b.put((byte) 1).put((byte) 7);
		}
		return b.array();
	}

	@Test
	void measuresAndState() {
		// The floats 10 to 18 are written in order, so each measure getter is expected to return
		// the next value, from Vin = 10 to Ri = 18.
		MeasuresAndState ms = new MeasuresAndState(measuresAndState(true), 0);
		Measures m = ms.getMeasures();
		assertEquals(10, m.getVin());
		assertEquals(11, m.getVbat());
		assertEquals(12, m.getIbat());
		assertEquals(13, m.getIin());
		assertEquals(14, m.getVout());
		assertEquals(15, m.getIout());
		assertEquals(16, m.getTsenseExt());
		assertEquals(17, m.getTsenseInt());
		assertEquals(18, m.getRi());
		State s = ms.getState();
		assertEquals(State.StateInput.UNDERVOLT, s.getStateInput());
		assertEquals(State.StateOutput.SHORT_CIRCUIT, s.getStateOutput());
		assertEquals(State.StateBattery.DISCHARGING, s.getStateBattery());
		assertEquals(3, s.getBatteryChargeLevel());
		assertEquals(7200, s.getCoulombCount());
		assertTrue(s.isBackup() && s.isBatteryReady());
		assertFalse(s.isPowerOff() || s.isCheckBattery() || s.isFault() || s.isUsbPowered() || s.isColdStart());
		assertEquals(80, s.getBatteryChargePercent());
		assertEquals(State.StatePcShtudown.SHUTTING_DOWN, s.getStatePcShutdown());
		// The alarm text lists the set alarm bytes 0, 2 and 13 in index order.
		assertEquals("Alarms: RiTooHigh, InputUnderVoltage, BatteryLow", s.getAlarms().toString());
		// Bytes 72 and 73 hold 1 and 7, which read as version 1.7.
		assertEquals("1.7", ms.getVersion().toString());
	}

	@Test
	void measuresAndStateWithoutVersionBytes() {
		// With only 72 bytes the version bytes are absent, and the version reads 0.0 instead of
		// failing.
		assertEquals("0.0", new MeasuresAndState(measuresAndState(false), 0).getVersion().toString());
	}

	@Test
	void unknownStateCodesFallBackToInit() {
		byte[] bytes = measuresAndState(true);
		// Byte 36 is the input state and byte 52 the PC shutdown state; the test expects 9 and 12
		// to be unknown codes, so both fall back to INIT.
		bytes[36] = 9;
		bytes[52] = 12;
		State s = new MeasuresAndState(bytes, 0).getState();
		assertEquals(State.StateInput.INIT, s.getStateInput());
		assertEquals(State.StatePcShtudown.INIT, s.getStatePcShutdown());
	}

	@Test
	void infoData() {
		// Info layout, 80 bytes: boot cycles, operating hours and the battery installation clock
		// as 32-bit values at 0, 4 and 8, the serial in a 26-byte field at 12, the name in an
		// 18-byte field at 38, charge cycles as 16 bits at 56, 20 bytes at 58, then the firmware
		// major and minor at 78 and 79.
		ByteBuffer b = le(80).putInt(0xFFFFFFF0).putInt(1234).putInt(1700000000);
		b.put(Arrays.copyOf("SN-0001".getBytes(StandardCharsets.US_ASCII), 26));
		b.put(Arrays.copyOf("Cabinet A".getBytes(StandardCharsets.US_ASCII), 18));
		b.putShort((short) 321).put(new byte[20]).put((byte) 2).put((byte) 3);
		InfoData info = new InfoData(b.array(), 0);
		// 0xFFFFFFF0 is negative as an int; expecting 4294967280 = 2^32 − 16 shows that boot
		// cycles are read unsigned.
		assertEquals(4294967280L, info.getBootCycles());
		assertEquals(1234, info.getOperatingHours());
		assertEquals(1700000000L, info.getBatteryInstallationDate().getRtcCounter());
		// The serial and name are zero padded to their field widths and must come back without the
		// padding.
		assertEquals("SN-0001", info.getSerial());
		assertEquals("Cabinet A", info.getName());
		assertEquals(321, info.getBatteryChargeCycles());
		assertEquals("2.3", info.getFwVersion().toString());
	}

	@Test
	void logEntriesShareTheCursor() {
		ByteBuffer b = le(32);
		// Each entry is 16 bytes: clock, float value, 16-bit id, 16-bit count and a 32-bit valid
		// tag.
		b.putInt(1700000000).putFloat(23.456f).putShort((short) 0x1000).putShort((short) 2).putInt(0x5A5A5A5A);
		b.putInt(1700000100).putFloat(515f).putShort((short) 0x0008).putShort((short) 1).putInt(0x5A5A5A5A);
		DataConvert.Offset offset = new DataConvert.Offset();
		// Both constructors take the same Offset, so the second entry starts where the first ended
		// and the cursor ends at 2 × 16 = 32.
		Log first = new Log(b.array(), offset);
		Log second = new Log(b.array(), offset);
		assertEquals(32, offset.getValue());
		assertEquals(Log.Id.ALARM_INPUT_UNDERVOLTAGE_START, first.getId());
		// The value 23.456 is expected rounded to two decimals with a V unit.
		assertEquals("23.46V", first.getValueString());
		assertEquals(2, first.getCount());
		assertEquals(0x5A5A5A5AL, first.getValidTag());
		assertEquals(new Rtc(1700000000L).toString(), first.getRtc().toString());
		assertEquals(Log.Id.EVENT_FW_CHANGED, second.getId());
		// For EVENT_FW_CHANGED the float 515 = 2 × 256 + 3 is expected as v2.3.
		assertEquals("v2.3", second.getValueString());
		// This buffer holds only the id 0x7777 at offset 8 and zeros elsewhere, and must read as
		// SLOT_EMPTY; the int-index constructor starts at byte 0.
		assertEquals(Log.Id.SLOT_EMPTY, new Log(le(16).putShort(8, (short) 0x7777).array(), 0).getId());
	}

	@Test
	void calibration() {
		// 86 bytes in all: a 32-bit tag, twenty floats (80 bytes) and a 16-bit value, 4 + 80 + 2.
		ByteBuffer b = le(86).putInt(0xACDB7674);
		for (int i = 0; i < 20; i++) {
			b.putFloat(i + 0.5f);
		}
		b.putShort((short) 0xFFFE);
		String text = new Calibration(b.array(), 0).toString();
		// The tag is expected to print as the unsigned value of VALID_TAG, and the first float, i
		// = 0, gives VInGain 0.5.
		assertTrue(text.startsWith("ValidTag: " + (Calibration.VALID_TAG & 0xFFFFFFFFL) + ", VInGain: 0.5, VInOffset: 1.5"));
		// The last two floats, i = 18 and 19, are RGain and ROffset, and 0xFFFE must print
		// unsigned as 65534.
		assertTrue(text.endsWith("RGain: 18.5, ROffset: 19.5, IbattOffsetDig: 65534"));
	}

	@Test
	void firmwareInfoBlock() {
		byte[] image = new byte[400];
		ByteBuffer b = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
		b.position(268);
		// Info block at 268: version 1.5, two pad bytes, a 32-bit tag, then the date and time text
		// given as flash addresses 0x08000000 + 300 and + 340. The expected strings show that the
		// parser maps these back to image offsets 300 and 340.
		b.put((byte) 1).put((byte) 5).put(new byte[2]).putInt(0x12AF048D).putInt(0x08000000 + 300).putInt(0x08000000 + 340);
		b.position(300);
		b.put("Dec 17 2026".getBytes(StandardCharsets.US_ASCII));
		b.position(340);
		b.put("12:34:56".getBytes(StandardCharsets.US_ASCII));
		FwInfo info = new FwInfo();
		info.initFromByteBuffer(image, 268);
		assertTrue(info.isValid());
		assertEquals("1.5", info.getVersion().toString());
		assertEquals("Dec 17 2026", info.getDate());
		assertEquals("12:34:56", info.getTime());
		// Byte 272 is the first byte of the tag, and changing it must make the same block invalid.
		image[272] = 0;
		info.initFromByteBuffer(image, 268);
		assertFalse(info.isValid());
	}

	@Test
	void packetRebuiltFromRawFrame() {
		Dcu20Pkt sent = new Dcu20Pkt(Dcu20Pkt.Cmd.ERASE_COUNTERS, new byte[] { 1, 2, 3, 4 });
		// The received packet is rebuilt only from the sent frame's bytes, so command, length and
		// data must all survive getBuffer.
		Dcu20Pkt received = new Dcu20Pkt(new Pkt(sent.getBuffer()));
		assertEquals(Dcu20Pkt.Cmd.ERASE_COUNTERS, received.getCmd());
		assertEquals(4, received.getLen());
		assertEquals("Cmd: ERASE_COUNTERS, Len: 4, Data: 01 02 03 04", received.toString());
		// A Pkt built from the int 0x99 is expected to give NOP, and the value 0xF1 must map to
		// SET_SCREEN_PIXEL.
		assertEquals(Dcu20Pkt.Cmd.NOP, new Dcu20Pkt(new Pkt(0x99)).getCmd());
		assertEquals(Dcu20Pkt.Cmd.SET_SCREEN_PIXEL, Dcu20Pkt.getCmdFromInt(0xF1));
	}
}
