/*
 * Stand-in for the DCU20 device (DC UPS control unit): answers the protocol from its own
 * in-memory state, as a running UPS would, and its STM32 bootloader. Part of standin.DeviceStandIn.
 */
package standin;

import com.ixnorel.common.lib.Crc16;
import com.ixnorel.common.lib.comm.Pkt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dcu20Device {
	// Commands
	private static final int GET_CONFIG = 0x10, SET_CONFIG = 0x11, GET_RTC = 0x12, SET_RTC = 0x13,
			GET_MEASURES_AND_STATE = 0x14, GET_FIRST_LOG = 0x15, GET_NEXT_LOG = 0x16, GET_INFO_DATA = 0x17,
			ERASE_LOG = 0x18, SET_NAME = 0x19, SET_SERIAL = 0x1A, SET_BATT_INST_DATE = 0x1B,
			RESET_BATT_CHARGE_CYCLES = 0x1C, GET_CALIBRATION = 0x1D, ERASE_COUNTERS = 0x1E,
			GET_MEASURES_AND_STATE_CRC = 0x44, SET_SCREEN_CLIPPING_RECT = 0xF0, SET_SCREEN_PIXEL = 0xF1;
	private static final long ERASE_LOG_KEY = 0x234DEF12L;
	private static final long ERASE_COUNTERS_KEY = 0x5621DAF8L;
	// Log event ids
	private static final int EVENT_POWER_ON = 0x000, EVENT_BATTERY_CHARGING = 0x002, EVENT_BATTERY_CHARGED = 0x003,
			EVENT_BATTERY_DISCHARGING = 0x004, EVENT_FW_CHANGED = 0x008, ALARM_INPUT_UNDERVOLTAGE_START = 0x1000,
			ALARM_INPUT_UNDERVOLTAGE_END = 0x1001;
	private static final int LOGS_PER_REPLY = 8;
	// PC shutdown states
	private static final int PC_DISABLED = 11, PC_ON = 33, PC_SHUTTING_DOWN = 55, PC_POWER_OFF = 77;
	private static final int PC_DELAY_DISABLED = 3601;
	// Bootloader
	private static final int SYNC = 0x7F, ACK = 0x79, NACK = 0x1F;
	private static final long FLASH_BASE = 0x08000000L;
	private static final int FW_INFO_OFFSET = 268;

	private final long mStartMillis = System.currentTimeMillis();
	private long mRtcCounter = mStartMillis / 1000 - 3600;
	private long mRtcSetMillis = mStartMillis;
	private byte[] mConfig = defaultConfig();
	private String mName = "DCU20";
	private String mSerial = "DCU20-000042";
	private long mBattInstDate = mStartMillis / 1000 - 400L * 24 * 3600;
	private int mChargeCycles = 17;
	private long mBootCycles = 41;
	private long mHoursBase = 1234;
	private int mFwMajor = 1;
	private int mFwMinor = 1;
	private boolean mIsMainsOn = true;
	private long mMainsOffMillis;
	private final List<byte[]> mLogs = new ArrayList<>();
	private int mLogCursor;
	private final byte[] mFlash = new byte[64 * 1024];
	private final List<OutputStream> mLinks = new CopyOnWriteArrayList<>();

	public Dcu20Device() {
		for (int day = 7; day > 0; day--) {
			long at = now() - day * 24L * 3600;
			mLogs.add(log(at, EVENT_POWER_ON, mBootCycles + 1 - day));
			mLogs.add(log(at + 60, EVENT_BATTERY_CHARGING, 0));
			mLogs.add(log(at + 3600, EVENT_BATTERY_CHARGED, 0));
		}
		boot();
	}

	/**
	 * Serves one link until it closes.
	 */
	void serve(InputStream in, OutputStream out) throws IOException {
		mLinks.add(out);
		try {
			serveLink(new DataInputStream(in), out);
		} finally {
			mLinks.remove(out);
		}
	}

	private void serveLink(DataInputStream data, OutputStream out) throws IOException {
		while (true) {
			int first = data.readUnsignedByte();
			if (first == SYNC) {
				send(out, new byte[] { ACK });
				bootloader(data, out);
			} else if (first == Pkt.SOF) {
				Pkt pkt = readFrame(data);
				Pkt reply = pkt == null ? null : handle(pkt);
				if (reply != null) {
					send(out, reply.getBuffer());
				}
			}
		}
	}

	/**
	 * The rest of a frame whose SOF was read; null when its CRC is wrong.
	 */
	static Pkt readFrame(DataInputStream data) throws IOException {
		byte[] header = new byte[Pkt.HEADER_SIZE];
		header[0] = (byte) Pkt.SOF;
		data.readFully(header, 1, Pkt.HEADER_SIZE - 1);
		int len = (header[2] & 0xFF) | ((header[3] & 0xFF) << 8);
		byte[] frame = Arrays.copyOf(header, Pkt.HEADER_SIZE + len + Pkt.CRC_SIZE);
		data.readFully(frame, Pkt.HEADER_SIZE, len + Pkt.CRC_SIZE);
		return new Crc16().update(frame, 0, frame.length) == 0 ? new Pkt(frame) : null;
	}

	private synchronized Pkt handle(Pkt pkt) {
		ByteBuffer data = ByteBuffer.wrap(pkt.getData()).order(ByteOrder.LITTLE_ENDIAN);
		int cmd = pkt.getIntCmd();
		switch (cmd) {
		case GET_CONFIG:
			return new Pkt(cmd, mConfig.clone());
		case SET_CONFIG:
			mConfig = Arrays.copyOf(pkt.getData(), 60);
			break;
		case GET_RTC:
			return new Pkt(cmd, le(4).putInt((int) now()).array());
		case SET_RTC:
			mRtcCounter = data.getInt() & 0xFFFFFFFFL;
			mRtcSetMillis = System.currentTimeMillis();
			break;
		case GET_MEASURES_AND_STATE:
		case GET_MEASURES_AND_STATE_CRC:
			return new Pkt(cmd, measuresAndState());
		case GET_FIRST_LOG:
			mLogCursor = 0;
			// fall through
		case GET_NEXT_LOG:
			int count = Math.min(LOGS_PER_REPLY, mLogs.size() - mLogCursor);
			ByteBuffer logs = le(16 * count);
			for (int i = 0; i < count; i++) {
				logs.put(mLogs.get(mLogCursor++));
			}
			return new Pkt(cmd, logs.array());
		case GET_INFO_DATA:
			return new Pkt(cmd, infoData());
		case ERASE_LOG:
			boolean erased = (data.getInt() & 0xFFFFFFFFL) == ERASE_LOG_KEY;
			if (erased) {
				mLogs.clear();
			}
			return new Pkt(cmd, new byte[] { (byte) (erased ? 1 : 0) });
		case SET_NAME:
			mName = text(pkt.getData());
			break;
		case SET_SERIAL:
			mSerial = text(pkt.getData());
			break;
		case SET_BATT_INST_DATE:
			mBattInstDate = data.getInt() & 0xFFFFFFFFL;
			break;
		case RESET_BATT_CHARGE_CYCLES:
			mChargeCycles = data.getShort() & 0xFFFF;
			break;
		case GET_CALIBRATION:
			ByteBuffer cal = le(86).putInt(0xACDB7674);
			for (int i = 0; i < 10; i++) {
				cal.putFloat(1.0f + i / 1000f).putFloat(i / 100f);
			}
			return new Pkt(cmd, cal.putShort((short) 2048).array());
		case ERASE_COUNTERS:
			if ((data.getInt() & 0xFFFFFFFFL) == ERASE_COUNTERS_KEY) {
				mBootCycles = 0;
				mHoursBase = -hoursSinceStart();
				mChargeCycles = 0;
			}
			break;
		default:
			return null;
		}
		// Settings are acknowledged with an empty reply of the same command.
		return new Pkt(cmd);
	}

	synchronized void setMains(boolean isOn) {
		if (isOn == mIsMainsOn) {
			return;
		}
		mIsMainsOn = isOn;
		if (isOn) {
			mLogs.add(log(now(), ALARM_INPUT_UNDERVOLTAGE_END, inputNominalVoltage()));
			mLogs.add(log(now(), EVENT_BATTERY_CHARGING, 0));
		} else {
			mMainsOffMillis = System.currentTimeMillis();
			mLogs.add(log(now(), ALARM_INPUT_UNDERVOLTAGE_START, 0));
			mLogs.add(log(now(), EVENT_BATTERY_DISCHARGING, 0));
		}
		System.out.println("Mains " + (isOn ? "on" : "off"));
	}

	/**
	 * Sends the 128x128 display the way the device dumps it: the clipping rectangle, then every
	 * pixel row by row. Returns what it sent.
	 */
	public BufferedImage sendScreen() throws IOException {
		BufferedImage screen = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setColor(new Color(0x10, 0x30, 0x60));
		g.fillRect(0, 0, 128, 128);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 12));
		byte[] state = measuresAndState();
		ByteBuffer m = ByteBuffer.wrap(state).order(ByteOrder.LITTLE_ENDIAN);
		g.drawString(mName, 4, 16);
		g.drawString(String.format("IN  %.1fV", m.getFloat(0)), 4, 44);
		g.drawString(String.format("OUT %.1fV", m.getFloat(16)), 4, 64);
		g.drawString(String.format("BAT %.1fV", m.getFloat(4)), 4, 84);
		g.drawString(String.format("CHG %d%%", state[50]), 4, 104);
		g.dispose();
		if (mLinks.isEmpty()) {
			System.out.println("No link");
			return screen;
		}
		// The most recent link is the one the program holds.
		OutputStream out = mLinks.get(mLinks.size() - 1);
		send(out, new Pkt(SET_SCREEN_CLIPPING_RECT, new byte[] { 0, 127, 0, 127 }).getBuffer());
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < 128; x++) {
				int rgb = screen.getRGB(x, y);
				send(out, new Pkt(SET_SCREEN_PIXEL, new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb })
						.getBuffer());
			}
		}
		return screen;
	}

	static void send(OutputStream out, byte[] bytes) throws IOException {
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}

	private byte[] measuresAndState() {
		double t = (System.currentTimeMillis() - mStartMillis) / 1000.0;
		double wave = 0.05 * Math.sin(t / 10);
		ByteBuffer config = ByteBuffer.wrap(mConfig).order(ByteOrder.LITTLE_ENDIAN);
		double batteryNominal = (config.getShort(16) & 0xFFFF) / 10.0;
		double chargeVoltage = (config.getShort(18) & 0xFFFF) / 10.0;
		double capacity = (config.getShort(26) & 0xFFFF) / 10.0;
		double load = 1.9 + wave;
		double offSeconds = mIsMainsOn ? 0 : (System.currentTimeMillis() - mMainsOffMillis) / 1000.0;
		// A full battery runs the load for 20 minutes.
		int percent = (int) Math.max(0, 100 - offSeconds / 12);
		double vin = mIsMainsOn ? inputNominalVoltage() + wave : 0;
		double vbat = mIsMainsOn ? chargeVoltage - 0.05 + wave : batteryNominal * (0.9 + percent / 500.0);
		double ibat = mIsMainsOn ? 0.1 + wave : -load;
		ByteBuffer b = le(74);
		b.putFloat((float) vin).putFloat((float) vbat).putFloat((float) ibat)
				.putFloat((float) (mIsMainsOn ? load + ibat + 0.1 : 0)).putFloat((float) (mIsMainsOn ? vin - 0.15 : vbat - 0.1))
				.putFloat((float) load).putFloat((float) (25 + 10 * wave)).putFloat((float) (32 + 10 * wave)).putFloat(45.0f);
		b.put((byte) (mIsMainsOn ? 1 : 2)); // input OK / UNDERVOLT
		b.put((byte) 1); // output OK
		b.put((byte) (mIsMainsOn ? 6 : 5)); // battery FLOAT / DISCHARGING
		b.put((byte) Math.min(4, percent / 25));
		b.putFloat((float) (capacity * 36 * percent));
		b.put((byte) 0).put((byte) (mIsMainsOn ? 0 : 1)).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0);
		b.put((byte) percent).put((byte) 0).put((byte) pcShutdownState());
		b.position(b.position() + 3);
		// Alarms: input undervoltage while the mains are off, battery low under 25 %
		byte[] alarms = new byte[16];
		alarms[2] = (byte) (mIsMainsOn ? 0 : 1);
		alarms[13] = (byte) (!mIsMainsOn && percent < 25 ? 1 : 0);
		b.put(alarms);
		b.put((byte) mFwMajor).put((byte) mFwMinor);
		return b.array();
	}

	private int pcShutdownState() {
		ByteBuffer config = ByteBuffer.wrap(mConfig).order(ByteOrder.LITTLE_ENDIAN);
		int delay = config.getShort(50) & 0xFFFF;
		int time = config.getShort(52) & 0xFFFF;
		if (mConfig[46] == 0) {
			return PC_DISABLED;
		}
		long offSeconds = (System.currentTimeMillis() - mMainsOffMillis) / 1000;
		if (mIsMainsOn || delay == PC_DELAY_DISABLED || offSeconds < delay) {
			return PC_ON;
		}
		return offSeconds < delay + time ? PC_SHUTTING_DOWN : PC_POWER_OFF;
	}

	private byte[] infoData() {
		ByteBuffer b = le(80);
		b.putInt((int) mBootCycles).putInt((int) (mHoursBase + hoursSinceStart())).putInt((int) mBattInstDate);
		b.put(Arrays.copyOf(mSerial.getBytes(StandardCharsets.ISO_8859_1), 26));
		b.put(Arrays.copyOf(mName.getBytes(StandardCharsets.ISO_8859_1), 18));
		b.putShort((short) mChargeCycles);
		b.position(b.position() + 20);
		b.put((byte) mFwMajor).put((byte) mFwMinor);
		return b.array();
	}

	/**
	 * STM32 USART bootloader: erase, write memory and go. Go starts the written firmware.
	 */
	private void bootloader(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			int cmd = in.readUnsignedByte();
			if (cmd == SYNC) {
				send(out, new byte[] { ACK });
				continue;
			}
			if ((in.readUnsignedByte() ^ cmd) != 0xFF) {
				send(out, new byte[] { NACK });
				continue;
			}
			if (cmd == 0x43) { // erase
				send(out, new byte[] { ACK });
				// The real STM32 USART bootloader's erase also takes a page count, that many page
				// numbers and a checksum, and erases just those pages. This stub accepts only the
				// global form 0xFF 0x00 and answers any other form with NACK, reading no more of
				// the list.
				boolean isGlobal = in.readUnsignedByte() == 0xFF && in.readUnsignedByte() == 0x00;
				if (isGlobal) {
					Arrays.fill(mFlash, (byte) 0xFF);
				}
				send(out, new byte[] { (byte) (isGlobal ? ACK : NACK) });
			} else if (cmd == 0x31) { // write memory
				send(out, new byte[] { ACK });
				long offset = address(in) - FLASH_BASE;
				boolean isValid = offset >= 0 && offset < mFlash.length;
				send(out, new byte[] { (byte) (isValid ? ACK : NACK) });
				if (!isValid) {
					continue;
				}
				int count = in.readUnsignedByte() + 1;
				byte[] bytes = new byte[count];
				in.readFully(bytes);
				int xor = (count - 1) ^ in.readUnsignedByte();
				for (byte value : bytes) {
					xor ^= value & 0xFF;
				}
				isValid = xor == 0 && offset + count <= mFlash.length;
				if (isValid) {
					System.arraycopy(bytes, 0, mFlash, (int) offset, count);
				}
				send(out, new byte[] { (byte) (isValid ? ACK : NACK) });
			} else if (cmd == 0x21) { // go
				send(out, new byte[] { ACK });
				// The real Go command jumps to the address it is given. This stub reads that
				// address and ignores it, then takes the running version from the two image bytes
				// at FW_INFO_OFFSET.
				address(in);
				send(out, new byte[] { ACK });
				synchronized (this) {
					mFwMajor = mFlash[FW_INFO_OFFSET] & 0xFF;
					mFwMinor = mFlash[FW_INFO_OFFSET + 1] & 0xFF;
					mLogs.add(log(now(), EVENT_FW_CHANGED, mFwMajor * 256 + mFwMinor));
					boot();
				}
				System.out.println("Firmware " + mFwMajor + "." + mFwMinor + " started");
				return;
			} else {
				// The real STM32 USART bootloader also serves Get, Get Version, Get ID, Read
				// Memory, Extended Erase and other commands. This stub answers every command but
				// erase, write memory and go with NACK.
				send(out, new byte[] { NACK });
			}
		}
	}

	private static long address(DataInputStream in) throws IOException {
		long address = in.readInt() & 0xFFFFFFFFL;
		// The real bootloader checks this XOR of the four address bytes and answers NACK when it
		// does not match. This stub reads the byte and ignores it.
		in.readUnsignedByte(); // checksum
		return address;
	}

	private void boot() {
		mBootCycles++;
		mLogs.add(log(now(), EVENT_POWER_ON, mBootCycles));
	}

	private long now() {
		return mRtcCounter + (System.currentTimeMillis() - mRtcSetMillis) / 1000;
	}

	private long hoursSinceStart() {
		return (System.currentTimeMillis() - mStartMillis) / 3600000;
	}

	private double inputNominalVoltage() {
		return (ByteBuffer.wrap(mConfig).order(ByteOrder.LITTLE_ENDIAN).getShort(8) & 0xFFFF) / 10.0;
	}

	private static byte[] log(long rtc, int id, double value) {
		return le(16).putInt((int) rtc).putFloat((float) value).putShort((short) id).putShort((short) 1)
				.putInt(0x5A5A5A5A).array();
	}

	private static String text(byte[] field) {
		int end = 0;
		while (end < field.length && field[end] != 0) {
			end++;
		}
		return new String(field, 0, end, StandardCharsets.ISO_8859_1);
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * 24 V system: settings of a fresh unit, PC shutdown off.
	 */
	private static byte[] defaultConfig() {
		ByteBuffer b = le(60);
		b.put((byte) 0).put((byte) 24).put((byte) 2).put((byte) 5).put((byte) 1).put((byte) 0);
		b.position(8);
		b.putShort((short) 240).putShort((short) 600).put((byte) 0);
		b.position(16);
		b.putShort((short) 240).putShort((short) 276).putShort((short) 10).putShort((short) 204).putShort((short) 302)
				.putShort((short) 70).putShort((short) 50).putShort((short) 50).put((byte) 0);
		b.position(34);
		b.putShort((short) 200).putShort((short) -10).putShort((short) 220);
		b.position(42);
		b.putShort((short) 0x0001).putShort((short) 0x0002).put((byte) 0);
		b.position(50);
		b.putShort((short) 60).putShort((short) 30).putShort((short) 10).putShort((short) 5).putShort((short) 5);
		return b.array();
	}
}
