package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.Version;

public class InfoData {
	/**
	 * 80 bytes: three U32s, one U16 and two U8s (16), serial 26, name 18, and 20 skipped bytes.
	 */
	public static final int SIZE_OF_BYTE_BUFFER = 4 * 4 + 26 + 18 + 2 * 10;

	/**
	 * @param offset
	 *            the offset of the start of the data block in the buffer.
	 */
	public InfoData(byte[] buffer, DataConvert.Offset offset) {
		initFromByteBuffer(buffer, offset);
	}

	/**
	 * @param buffer
	 *            the byte buffer containing the data block
	 * @param offset
	 *            the offset of the start of the data block in the buffer.
	 */
	public InfoData(byte[] buffer, int offset) {
		initFromByteBuffer(buffer, new DataConvert.Offset(offset));
	}

	/**
	 * @param buffer
	 *            the byte buffer containing the info block
	 * @param offset
	 *            the offset of the start of the info block in the buffer,
	 *            advanced past the block when done.
	 */
	public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset) {

		// Fields are read in their fixed block order. Each read advances the shared offset, so
		// reordering these lines shifts every later field.
		setBootCycles(DataConvert.getU32(buffer, offset));
		setOperatingHours(DataConvert.getU32(buffer, offset));
		// The installation date is stored as a raw 32-bit Rtc value.
		setBatteryInstallationDate(new Rtc(DataConvert.getU32(buffer, offset)));
		setSerial(DataConvert.getString(buffer, offset, 26));
		setName(DataConvert.getString(buffer, offset, 18));
		setBatteryChargeCycles(DataConvert.getU16(buffer, offset));
		// Skips the 20 bytes between the charge cycles and the firmware version. They are not
		// decoded.
		offset.increment(20);
		// version
		int versionMaj;
		int versionMin;
		// Major byte first, then minor.
		versionMaj = DataConvert.getU8(buffer, offset);
		versionMin = DataConvert.getU8(buffer, offset);
		setFwVersion(new Version(versionMaj, versionMin));
	}

	/**
	 * Kept as long so that unsigned 32-bit counters above 2147483647 stay positive.
	 */
	private long mBootCycles; // = DCU20 boot counter
	private long mOperatingHours; // cumulated operating time
	private Rtc mBatteryInstallationDate; // date of battery installation
	private int mBatteryChargeCycles; // battery charge cycles
	private String mSerial; // string to store the serial number string (26
							// character long)
	private String mName; // string to store name of the device
							// (18 character long)
	private Version mFwVersion;

	public long getBootCycles() {
		return mBootCycles;
	}

	public void setBootCycles(long bootCycles) {
		mBootCycles = bootCycles;
	}

	public long getOperatingHours() {
		return mOperatingHours;
	}

	public void setOperatingHours(long operatingHours) {
		mOperatingHours = operatingHours;
	}

	public Rtc getBatteryInstallationDate() {
		return mBatteryInstallationDate;
	}

	public void setBatteryInstallationDate(Rtc batteryInstallationDate) {
		mBatteryInstallationDate = batteryInstallationDate;
	}

	public int getBatteryChargeCycles() {
		return mBatteryChargeCycles;
	}

	public void setBatteryChargeCycles(int batteryChargeCycles) {
		mBatteryChargeCycles = batteryChargeCycles;
	}

	public String getSerial() {
		return mSerial;
	}

	public void setSerial(String serial) {
		mSerial = serial;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public Version getFwVersion() {
		return mFwVersion;
	}

	public void setFwVersion(Version fwVersion) {
		mFwVersion = fwVersion;
	}

	/**
	 * Charge cycles and firmware version are not included in this text.
	 */
	@Override
	public String toString() {
		String str = "";

		str += "BootCycles: " + mBootCycles;

		str += ",OperatingHours: " + mOperatingHours;
		str += ",BatteryInstallationDate: " + mBatteryInstallationDate;
		str += ",Serial: " + mSerial;
		str += ",Name: " + mName;
		return str;
	}
}
