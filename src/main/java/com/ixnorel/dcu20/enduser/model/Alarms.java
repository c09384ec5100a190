/*
 * Holds fourteen alarm flags decoded from a device byte buffer and renders the raised ones as
 * text. Both constructors pass the buffer to initFromByteBuffer. It reads the flags in a fixed
 * order through one shared Offset and then skips two spare bytes, so the order of those calls
 * defines the buffer layout. The getters and setters expose the flags one by one, and toString
 * names each flag that is true.
 */
package com.ixnorel.dcu20.enduser.model;

import static com.ixnorel.common.lib.DataConvert.getBool;

import com.ixnorel.common.lib.DataConvert.Offset;

public class Alarms {

	/**
	 * Byte length of the alarm block: 16 equals the fourteen flag reads plus the two spare bytes
	 * skipped at the end, when each flag occupies one byte.
	 */
	public static final int SIZE_OF_BYTE_BUFFER = 16;
	
	/**
	 * Each flag starts at Java's default false and is then overwritten by initFromByteBuffer in
	 * the order the fields are declared.
	 */
	private boolean mIsRiTooHigh;
	private boolean mIsBattOpTimeEllapsed;
	private boolean mIsInputUnderVoltage;
	private boolean mIsInputOverVoltage;
	private boolean mIsOutputOverLoad;
	private boolean mIsBatteryUnderVoltage;
	private boolean mIsBatteryOverTemperature;
	private boolean mIsShortCircuit;
	private boolean mIsBatteryFailure;
	private boolean mIsInputOverload;
	private boolean mIsBatteryOverVoltage;
	private boolean mIsBatteryUnderTemperature;
	private boolean mIsBatteryExtTempSensorError;
	private boolean mIsBatteryLow;
	
	/** Initialization constructor from byte array
	 * @param byteBuf : the byte buffer to read from
	 * @param offset : the start offset for reading 
	 */
	public Alarms(byte[] byteBuf, Offset offset) {
		// The caller's Offset object is the one moved during decoding, at least by the final
		// two-byte skip, so the caller sees it past this block afterward.
		initFromByteBuffer(byteBuf, offset);
	}
	
	/**
	 * Overload for a plain int position: it wraps the value in a new Offset, so the caller gets no
	 * updated position back.
	 */
	public Alarms(byte[] byteBuf, int offset) {
		initFromByteBuffer(byteBuf, new Offset(offset));
	}
	
	/**
	 * Reads the flags strictly in declaration order, so reordering these lines changes which
	 * buffer position lands in which alarm. Any exception is caught and printed. Flags read before
	 * the failure keep their new values, the rest stay unchanged, and the spare bytes are not
	 * skipped.
	 */
	public void initFromByteBuffer(byte[] byteBuf, Offset offset) {
		try {
			setRiTooHigh                (getBool(byteBuf, offset));       
			setBattOpTimeEllapsed       (getBool(byteBuf, offset));
			setInputUnderVoltage        (getBool(byteBuf, offset));
			setInputOverVoltage         (getBool(byteBuf, offset));
			setOutputOverLoad           (getBool(byteBuf, offset));
			setBatteryUnderVoltage      (getBool(byteBuf, offset));
			setBatteryOverTemperature   (getBool(byteBuf, offset));
			setShortCircuit             (getBool(byteBuf, offset));
			setBatteryFailure           (getBool(byteBuf, offset));
			setInputOverload            (getBool(byteBuf, offset));
			setBatteryOverVoltage       (getBool(byteBuf, offset));
			setBatteryUnderTemperature  (getBool(byteBuf, offset));
			setBatteryExtTempSensorError (getBool(byteBuf, offset));
			setBatteryLow               (getBool(byteBuf, offset));
			// These two bytes carry no alarm data and are skipped so the Offset ends at the block
			// boundary.
			offset.increment(2); //spare
		} 
		catch (Exception e) {
			e.printStackTrace();}
	}

	public boolean isRiTooHigh() {
		return mIsRiTooHigh;
	}

	public void setRiTooHigh(boolean mIsRiTooHigh) {
		this.mIsRiTooHigh = mIsRiTooHigh;
	}

	public boolean isBattOpTimeEllapsed() {
		return mIsBattOpTimeEllapsed;
	}

	public void setBattOpTimeEllapsed(boolean mIsBattOpTimeEllapsed) {
		this.mIsBattOpTimeEllapsed = mIsBattOpTimeEllapsed;
	}

	public boolean isInputUnderVoltage() {
		return mIsInputUnderVoltage;
	}

	public void setInputUnderVoltage(boolean mIsInputUnderVoltage) {
		this.mIsInputUnderVoltage = mIsInputUnderVoltage;
	}

	public boolean isInputOverVoltage() {
		return mIsInputOverVoltage;
	}

	public void setInputOverVoltage(boolean mIsInputOverVoltage) {
		this.mIsInputOverVoltage = mIsInputOverVoltage;
	}

	public boolean isOutputOverLoad() {
		return mIsOutputOverLoad;
	}

	public void setOutputOverLoad(boolean mIsOutputOverLoad) {
		this.mIsOutputOverLoad = mIsOutputOverLoad;
	}

	public boolean isBatteryUnderVoltage() {
		return mIsBatteryUnderVoltage;
	}

	public void setBatteryUnderVoltage(boolean mIsBatteryUnderVoltage) {
		this.mIsBatteryUnderVoltage = mIsBatteryUnderVoltage;
	}

	public boolean isBatteryOverTemperature() {
		return mIsBatteryOverTemperature;
	}

	public void setBatteryOverTemperature(boolean mIsBatteryOverTemperature) {
		this.mIsBatteryOverTemperature = mIsBatteryOverTemperature;
	}

	public boolean isShortCircuit() {
		return mIsShortCircuit;
	}

	public void setShortCircuit(boolean mIsShortCircuit) {
		this.mIsShortCircuit = mIsShortCircuit;
	}

	public boolean isBatteryFailure() {
		return mIsBatteryFailure;
	}

	public void setBatteryFailure(boolean mIsBatteryFailure) {
		this.mIsBatteryFailure = mIsBatteryFailure;
	}

	public boolean isInputOverload() {
		return mIsInputOverload;
	}

	public void setInputOverload(boolean mIsInputOverload) {
		this.mIsInputOverload = mIsInputOverload;
	}

	public boolean isBatteryOverVoltage() {
		return mIsBatteryOverVoltage;
	}

	public void setBatteryOverVoltage(boolean mIsBatteryOverVoltage) {
		this.mIsBatteryOverVoltage = mIsBatteryOverVoltage;
	}

	public boolean isBatteryUnderTemperature() {
		return mIsBatteryUnderTemperature;
	}

	public void setBatteryUnderTemperature(boolean mIsBatteryUnderTemperature) {
		this.mIsBatteryUnderTemperature = mIsBatteryUnderTemperature;
	}

	public boolean isBatteryExtTempSensorError() {
		return mIsBatteryExtTempSensorError;
	}

	public void setBatteryExtTempSensorError(boolean mIsBatteryExtTempSensorError) {
		this.mIsBatteryExtTempSensorError = mIsBatteryExtTempSensorError;
	}

	public boolean isBatteryLow() {
		return mIsBatteryLow;
	}

	public void setBatteryLow(boolean mIsBatteryLow) {
		this.mIsBatteryLow = mIsBatteryLow;
	}
	
	@Override
	public String toString() {
		// hasSomeAlarms does two jobs: it decides whether a comma goes before the next name, and
		// at the end whether the placeholder is added.
		boolean hasSomeAlarms = false;
		String str = "Alarms: ";
		if (mIsRiTooHigh) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "RiTooHigh"; 
		}
		if (mIsBattOpTimeEllapsed) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BattOpTimeEllapsed"; 
		}
		if (mIsInputUnderVoltage) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "InputUnderVoltage"; 
		}
		if (mIsInputOverVoltage) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "InputOverVoltage"; 
		}
		// Printed order differs from read order: input overload comes right after input
		// over-voltage instead of after battery failure, and its label uses a capital L.
		if (mIsInputOverload) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "InputOverLoad"; 
		}
		if (mIsOutputOverLoad) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "OutputOverLoad"; 
		}
		if (mIsBatteryUnderVoltage) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryUnderVoltage"; 
		}
		if (mIsBatteryOverTemperature) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryOverTemperature"; 
		}
		if (mIsShortCircuit) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "ShortCircuit"; 
		}
		if (mIsBatteryFailure) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryFailure"; 
		}
		if (mIsBatteryOverVoltage) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryOverVoltage"; 
		}
		if (mIsBatteryUnderTemperature) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryUnderTemperature"; 
		}
		if (mIsBatteryExtTempSensorError) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryExtTempSensorError"; 
		}
		if (mIsBatteryLow) {
			if (hasSomeAlarms)
				str += ", ";
			else 
				hasSomeAlarms = true;
			str += "BatteryLow"; 
		}
		// With no flag set the result is "Alarms: ...". With, say, RiTooHigh and BatteryLow set,
		// it is "Alarms: RiTooHigh, BatteryLow".
		if (!hasSomeAlarms) {
			str += "...";
		}
		return str;
	}
}
