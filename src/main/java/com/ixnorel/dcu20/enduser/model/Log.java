package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Rtc;

import java.util.TreeMap;

public class Log {
    /**
     * 16 bytes per entry: Rtc U32, float value, U16 id, U16 count, U32 valid tag.
     */
    public static final int SIZE_OF_BYTE_BUFFER = 4 + 4 + 2 * 2 + 4;

	/**
	 * Event codes start at 0x000, alarm codes at 0x1000. 0xFFFF marks an unused slot.
	 */
	public enum Id {
		EVENT_POWER_ON(0x000),
		EVENT_POWER_OFF(0x001),
		EVENT_BATTERY_CHARGING(0x002),
		EVENT_BATTERY_CHARGED(0x003),
		EVENT_BATTERY_DISCHARGING(0x004),
		EVENT_INHIBIT_START(0x005),
		EVENT_INHIBIT_END(0x006),
		EVENT_COLD_START(0x007),
		EVENT_FW_CHANGED(0x008),
		ALARM_INPUT_UNDERVOLTAGE_START(0x1000),
		ALARM_INPUT_UNDERVOLTAGE_END(0x1001),
		ALARM_INPUT_OVERVOLTAGE_START(0x1002),
		ALARM_INPUT_OVERVOLTAGE_END(0x1003),
		ALARM_INPUT_OVERLOAD_START(0x1004),
		ALARM_INPUT_OVERLOAD_END(0x1005),
		ALARM_OUTPUT_OVERLOAD_START(0x1006),
		ALARM_OUTPUT_OVERLOAD_END(0x1007),
		ALARM_BATTERY_UNDEVOLTAGE_START(0x1008),
		ALARM_BATTERY_UNDEVOLTAGE_END(0x1009),
		ALARM_BATTERY_OVERVOLT_START(0x100A),
		ALARM_BATTERY_OVERVOLT_END(0x100B),
		ALARM_BATTERY_OVERTEMP_START(0x100C),
		ALARM_BATTERY_OVERTEMP_END(0x100D),
		ALARM_BATTERY_RI_TOO_HIGH_START(0x100E),
		ALARM_BATTERY_RI_TOO_HIGH_END(0x100F),
		ALARM_SHORT_CIRCUIT(0x1010),
		ALARM_BATTERY_ERROR(0x1011),
		ALARM_BATTERY_UNDERTEMP_START(0x1012),
		ALARM_BATTERY_UNDERTEMP_END(0x1013),
		ALARM_BATTERY_EXT_TEMP_SENSOR_START(0x1014),
		ALARM_BATTERY_EXT_TEMP_SENSOR_END(0x1015),
		ALARM_BATTERY_LOW_START(0x1016),
		ALARM_BATTERY_LOW_END(0x1017),
		
		SLOT_EMPTY(0xFFFF);

	    private final int mValue;
	    private Id(int value) { mValue = value; }
	    public int value() { return mValue; }
	    /**
	     * Never returns null. Any code missing from the table maps to SLOT_EMPTY, so an unknown
	     * code looks the same as an empty slot.
	     */
	    public static Id lookup(int value)
	    {
	    	Id item = mMap.get(value);
	    	if (item == null)
	    	{
	    		return SLOT_EMPTY;
	    	}
	       	return item;
	    }
	    /**
	     * This field must stay above the static block. Static initializers run in text order, and
	     * filling the map before it exists would throw.
	     */
	    private static TreeMap<Integer, Id> mMap = new TreeMap<Integer, Id>();
	    static
	    {
	    	for (Id item : Id.values())
	        {
	    		// Codes must be unique. If two constants shared a value, the later one would
	    		// replace the earlier in the map.
	    		mMap.put(item.value(), item);
	        }
	    }
	}
       
 	/**
	 * Default constructor
	 */
	public Log() {
	}

	/**
     * @param offset the offset of the start of the data block in the buffer.
     */
	public Log(byte[] buffer, DataConvert.Offset offset) {
        initFromByteBuffer(buffer, offset);
    }
    
    /**
     * @param buffer the byte buffer containing the data block
     * @param offset the offset of the start of the data block in the buffer.
     */
    public Log(byte[] buffer, int offset) {
        initFromByteBuffer(buffer, new DataConvert.Offset(offset));
    }
    /**
     * @param buffer the byte buffer containing the log entry
     * @param offset the offset of the start of the log entry in the buffer,
     * 				 advanced past the entry when done.
     */
    public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset) {
        setRtc(new Rtc(DataConvert.getU32(buffer, offset)));
        setValue(DataConvert.getFloat(buffer, offset));
        // The raw U16 goes through lookup, so unknown codes are stored as SLOT_EMPTY.
        setId(Id.lookup(DataConvert.getU16(buffer, offset)));
        setCount(DataConvert.getU16(buffer, offset));
        setValidTag(DataConvert.getU32(buffer, offset));
    }
    
    /**
     * These defaults describe an empty slot, used by the no-argument constructor.
     */
    private Rtc    	mRtc = new Rtc();    	// date and time
    private float	mValue = 0.0F;			// value associated with the event
    private Id		mId = Id.SLOT_EMPTY;	// ID of the event type
    private int		mCount = 0;			// count to display only one event rather than repeat the same
    private long	mValidTag = 0L;		// tag indicating whether the entry is valid

    public Rtc getRtc() {
    	return mRtc;
    }
    public void setRtc(Rtc rtc) {
    	mRtc = rtc;
    }
    
    public float getValue() {
    	return mValue;
    }
    public void setValue(float value) {
    	mValue = value;
    }
    
    public Id getId() {
    	return mId;
    }
    public void setId(Id id) {
    	mId = id;
    }    

    public int getCount() {
    	return mCount;
    }
    public void setCount(int count) {
    	mCount = count;
    }
    
    public long getValidTag() {
    	return mValidTag;
    }
    public void setValidTag(long validTag) {
    	mValidTag = validTag;
    }
    
    public String getValueString() {
    	switch (mId) {
    	// Events
		case EVENT_POWER_ON:
			// Power-on count printed without decimals, e.g. 12.0 gives "#12".
			return String.format("#%.0f", mValue);
		case EVENT_POWER_OFF:
			return "";
		case EVENT_BATTERY_CHARGING:
			return "";
		case EVENT_BATTERY_CHARGED:
			return "";
		case EVENT_BATTERY_DISCHARGING:
			return "";
		case EVENT_INHIBIT_START:
			return "";
		case EVENT_INHIBIT_END:
			return "";
		case EVENT_COLD_START:
			return "";
		case EVENT_FW_CHANGED:
			// The value packs major*256+minor, e.g. 515.0 gives "v2.3". The mask keeps each part
			// within 0..255.
			return String.format("v%d.%d", ((int)(mValue / 256))&0xFF, ((int)(mValue%256))&0xFF);
				
		// Alarms - voltage
		case ALARM_INPUT_UNDERVOLTAGE_START:
		case ALARM_INPUT_UNDERVOLTAGE_END:
		case ALARM_INPUT_OVERVOLTAGE_START:
		case ALARM_INPUT_OVERVOLTAGE_END:
		case ALARM_BATTERY_UNDEVOLTAGE_START:
		case ALARM_BATTERY_UNDEVOLTAGE_END:
		case ALARM_BATTERY_OVERVOLT_START:
		case ALARM_BATTERY_OVERVOLT_END:
		case ALARM_BATTERY_LOW_START:
		case ALARM_BATTERY_LOW_END:
			// Volts with two decimals, e.g. 23.456 gives "23.46V".
			return String.format("%.2fV", mValue);
			
		// Alarms - current
		case ALARM_INPUT_OVERLOAD_START:
		case ALARM_INPUT_OVERLOAD_END:
		case ALARM_OUTPUT_OVERLOAD_START:
		case ALARM_OUTPUT_OVERLOAD_END:
			return String.format("%.2fA", mValue);
			
		// Alarms - temperature
		case ALARM_BATTERY_OVERTEMP_START:
		case ALARM_BATTERY_OVERTEMP_END:
		case ALARM_BATTERY_UNDERTEMP_START:
		case ALARM_BATTERY_UNDERTEMP_END:
			// Degrees Celsius with one decimal.
			return String.format("%.1f°C", mValue);
			
		// Alarms - impedance
		case ALARM_BATTERY_RI_TOO_HIGH_START:
			// Internal resistance is shown only in developer mode. The matching _END code falls to
			// the empty default.
			if (CfgSw.isDevelopperMode())
				return String.format("%.1fm\u2126", mValue);
			else
				return "";
			
		default:
			return "";
		}
    }
    
    @Override
    public String toString() {
    	String value = "";
    	value += "@" + mRtc + ", ";
    	value += "ID: " + mId + ", ";
    	value += "Vaue: " + getValueString();
    	return value;
    }
}
