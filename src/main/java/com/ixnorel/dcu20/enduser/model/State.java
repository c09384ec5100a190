/*
 * Holds a DCU20 status snapshot decoded from a byte buffer: state enums for input, output, battery
 * and PC shutdown, battery charge figures, a coulomb count, status flags and an Alarms block.
 * initFromByteBuffer reads the fields in a fixed order through a shared DataConvert.Offset, skips
 * three bytes, then hands the same offset to Alarms, so the read order must match the buffer
 * layout. Each enum maps raw codes to constants through a static TreeMap built from its values and
 * falls back to INIT for unknown codes. The no-argument constructor leaves enums and alarms null.
 */
package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;

import java.util.TreeMap;

/**
 * DCU20 general state.
 */
public class State {
	public static final int SIZE_OF_BYTE_BUFFER = 36;
	
	/**
	 * Input codes run from 0 to 4. lookup returns INIT for 0 and also for any unlisted code such
	 * as 9, so callers cannot tell a real INIT from an unknown value.
	 */
	public enum StateInput {
		INIT(0), OK(1), UNDERVOLT(2), OVERVOLT(3), OVERLOAD(4);
		private final int mValue;
		private StateInput(int value) {
			mValue = value;			
		}
		public int value() {return mValue;}
		/**
		 * Filled by the static block once all constants exist and keyed by wire value, so lookup
		 * is a single map get.
		 */
		private static TreeMap<Integer, StateInput> sMap = new TreeMap<Integer, StateInput>();
		static {
			for (StateInput e : values()) {
				sMap.put(e.value(), e);
			}
		}
		public static StateInput lookup(int value) {
			StateInput e = sMap.get(value);
			if (e== null) {
				return INIT;
			} else {
				return e;
			}
		}
		
	};
	
	/**
	 * Output codes 0 to 3 decode the same way, and any other code, such as 4, comes back as INIT.
	 */
	public enum StateOutput {
		INIT(0), OK(1), OVERLOAD(2), SHORT_CIRCUIT(3);
		private final int mValue;
		private StateOutput(int value) {
			mValue = value;			
		}
		public int value() {return mValue;}
		private static TreeMap<Integer, StateOutput> sMap = new TreeMap<Integer, StateOutput>();
		static {
			for (StateOutput e : values()) {
				sMap.put(e.value(), e);
			}
		}
		public static StateOutput lookup(int value) {
			StateOutput e = sMap.get(value);
			if (e== null) {
				return INIT;
			} else {
				return e;
			}
		}
		
	};
	
	/**
	 * Battery codes run from 0 to 8. OVERVOLT is 8 here but 3 in StateInput, so a code only has
	 * meaning within its own enum.
	 */
	public enum StateBattery {
		INIT(0), OVERTEMP(1), CHECK_PRESENCE(2), CHECK_VIN(3), CHARGING(4), DISCHARGING(5), FLOAT(6), FAILURE(7), OVERVOLT(8);
		private final int mValue;
		private StateBattery(int value) {
			mValue = value;			
		}
		public int value() {return mValue;}
		private static TreeMap<Integer, StateBattery> sMap = new TreeMap<Integer, StateBattery>();
		static {
			for (StateBattery e : values()) {
				sMap.put(e.value(), e);
			}
		}
		public static StateBattery lookup(int value) {
			StateBattery e = sMap.get(value);
			if (e== null) {
				return INIT;
			} else {
				return e;
			}
		}
	};
	
	/**
	 * The codes are sparse (multiples of eleven, plus 78), so a value between them, such as 12,
	 * has no match and decodes as INIT.
	 */
	public enum StatePcShtudown {
		INIT(0), DISABLED(11), ON_INIT(22), ON(33), SHUTTING_DOWN_INIT(44), SHUTTING_DOWN(55), POWER_OFF_INIT(66), POWER_OFF(77), POWER_OFF_WAIT_MIN_OFF_TIME(78), RESTART_OFF_INIT(88), RESTART_OFF(99);
		private final int mValue;
		private StatePcShtudown(int value) {
			mValue = value;			
		}
		public int value() {return mValue;}
		private static TreeMap<Integer, StatePcShtudown> sMap = new TreeMap<Integer, StatePcShtudown>();
		static {
			for (StatePcShtudown e : values()) {
				sMap.put(e.value(), e);
			}
		}
		public static StatePcShtudown lookup(int value) {
			StatePcShtudown e = sMap.get(value);
			if (e== null) {
				return INIT;
			} else {
				return e;
			}
		}
	};

	private StateInput mStateInput ;
	private StateBattery mStateBattery;
	private StateOutput mStateOutput;
	private StatePcShtudown mStatePcShutdown;
	/**
	 * Raw unsigned byte from the buffer, kept separately from mBatteryChargePercent.
	 */
	private int mBatteryChargeLevel ;
	/**
	 * Decoded from a float in the buffer and widened to double.
	 */
	private double mCoulombCount;
	private boolean mIsPowerOff;
	private boolean mIsBackup;
	private boolean mIsBatteryReady;
	private boolean mIsCheckBattery;
	private boolean mIsFault;
	private boolean mIsUsbPowered;
	private int mBatteryChargePercent;
	private boolean mIsColdStart;
	private Alarms mAlarms;


	public State( ) {
	}

	public State(byte[] buffer, DataConvert.Offset offset ) {
		initFromByteBuffer(buffer, offset);
	}

	/**
	 * Wraps the int position in a new Offset, so the caller cannot see how far decoding advanced.
	 * Use the Offset constructor to keep reading after this block.
	 */
	public State(byte[] buffer, int offset ) {
		DataConvert.Offset offsetObj = new DataConvert.Offset(offset);
		initFromByteBuffer(buffer, offsetObj);
	}
	
	/**
	 * Every getter consumes from the same offset in sequence, so reordering or dropping a read
	 * shifts every later field. The enum lookups turn out-of-range bytes into INIT rather than
	 * failing.
	 */
	public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset ) {
		setStateInput(StateInput.lookup(DataConvert.getU8(buffer, offset)));
		setStateOutput(StateOutput.lookup(DataConvert.getU8(buffer, offset)));
		setStateBattery(StateBattery.lookup(DataConvert.getU8(buffer, offset)));
		setBatteryChargeLevel(DataConvert.getU8(buffer, offset));
		setCoulombCount(DataConvert.getFloat(buffer, offset ));		
		setPowerOff(DataConvert.getBool(buffer, offset ));
		setBackup(DataConvert.getBool(buffer, offset ));
		setBatteryReady(DataConvert.getBool(buffer, offset ));
		setCheckBattery(DataConvert.getBool(buffer, offset ));
		setFault(DataConvert.getBool(buffer, offset ));
		setUsbPowered(DataConvert.getBool(buffer, offset ));		
		setBatteryChargePercent(DataConvert.getU8(buffer, offset));			
		setColdStart(DataConvert.getBool(buffer, offset ));
		setStatePcShutdown(StatePcShtudown.lookup(DataConvert.getU8(buffer, offset)));
		//unused bytes
		offset.increment(3);
		// Alarms is decoded from the position just after the three skipped bytes and replaces any
		// previous Alarms instance.
		mAlarms = new Alarms(buffer, offset);
	}

	public StateInput getStateInput() {
		return mStateInput;
	}

	public void setStateInput(StateInput stateInput) {
		this.mStateInput = stateInput;
	}

	public StateOutput getStateOutput() {
		return mStateOutput;
	}

	public void setStateOutput(StateOutput stateLoad) {
		this.mStateOutput = stateLoad;
	}

	public StateBattery getStateBattery() {
		return mStateBattery;
	}

	public void setStateBattery(StateBattery stateBattery) {
		this.mStateBattery = stateBattery;
	}

	public StatePcShtudown getStatePcShutdown() {
		return mStatePcShutdown;
	}

	public void setStatePcShutdown(StatePcShtudown statePcShutdown) {
		this.mStatePcShutdown = statePcShutdown;
	}

	public int getBatteryChargeLevel() {
		return mBatteryChargeLevel;
	}

	public void setBatteryChargeLevel(int batteryChargeLevel) {
		this.mBatteryChargeLevel = batteryChargeLevel;
	}

	public double getCoulombCount() {
		return mCoulombCount;
	}

	public void setCoulombCount(double coulombCount) {
		this.mCoulombCount = coulombCount;
	}

	public boolean isPowerOff() {
		return mIsPowerOff;
	}

	public void setPowerOff(boolean isPowerOff) {
		this.mIsPowerOff = isPowerOff;
	}

	public boolean isBackup() {
		return mIsBackup;
	}

	public void setBackup(boolean isBackup) {
		this.mIsBackup = isBackup;
	}

	public boolean isBatteryReady() {
		return mIsBatteryReady;
	}

	public void setBatteryReady(boolean isBatteryReady) {
		this.mIsBatteryReady = isBatteryReady;
	}

	public boolean isCheckBattery() {
		return mIsCheckBattery;
	}

	public void setCheckBattery(boolean isCheckBattery) {
		this.mIsCheckBattery = isCheckBattery;
	}

	public boolean isFault() {
		return mIsFault;
	}

	public void setFault(boolean isFault) {
		this.mIsFault = isFault;
	}

	public boolean isUsbPowered() {
		return mIsUsbPowered;
	}

	public void setUsbPowered(boolean isUsbPowered) {
		this.mIsUsbPowered = isUsbPowered;
	}

	public int getBatteryChargePercent() {
		return mBatteryChargePercent;
	}

	public void setBatteryChargePercent(int batteryChargePercent) {
		this.mBatteryChargePercent = batteryChargePercent;
	}

	public boolean isColdStart() {
		return mIsColdStart;
	}

	public void setColdStart(boolean isColdStart) {
		this.mIsColdStart = isColdStart;
	}

	public Alarms getAlarms() {
		return mAlarms;
	}

	public void setAlarms(Alarms alarms) {
		this.mAlarms = alarms;
	}

	@Override
	public String toString() {
		// Builds a hyphen-separated summary that leaves out the battery charge percent and the
		// alarms. The coulomb count is rounded to a whole number.
		String s="";
		  s+="State Input:" + mStateInput ;
		  s+="-State Battery:" + mStateBattery ;
		  s+="-State Output:" + mStateOutput ;
		  s+="-State PC shtudown:" + mStatePcShutdown ;
		  s+="-Battery Level:" + mBatteryChargeLevel ;
		  s+="-Coulomb:" + String.format("%.0f",mCoulombCount) ;
		  s+="-Power Off:" + mIsPowerOff ;
		  s+="-Backup:" + mIsBackup ;
		  s+="-Ready:" + mIsBatteryReady ;
		  s+="-Check battery:" + mIsCheckBattery ;		  	
		  s+="-Fault:" + mIsFault ;
		  s+="-USB powered:" + mIsUsbPowered ;
		  s+="-Cold start:" + mIsColdStart ;
		return s;
	}

}
