package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.comm.Pkt;

import java.util.TreeMap;

/** enhance base Pkt with the known commands for DCU20
 *
 */
public class Dcu20Pkt extends Pkt {
	
	/** Enumeration of DCU20 commands
	 */
	public enum Cmd {
		NOP(0x00), 
		GET_CONFIG(0x10),
		SET_CONFIG(0x11),
		GET_RTC(0x12),
		SET_RTC(0x13),
		GET_MEASURES_AND_STATE(0x14),
		GET_FIRST_LOG(0x15),
		GET_NEXT_LOG(0x16),
		GET_INFO_DATA(0x17),
		ERASE_LOG(0x18),
		SET_NAME(0x19),
		SET_SERIAL(0x1A),
		SET_BATT_INST_DATE(0x1B),
		RESET_BATT_CHARGE_CYCLES(0x1C),
		GET_CALIBRATION(0x1D),

		GET_MEASURES_AND_STATE_CRC(0x44),

		SET_SCREEN_CLIPPING_RECT(0xF0),
		SET_SCREEN_PIXEL(0xF1);

		/** value of the Command
		 */
		private final int mValue;
		
		/** All enum value are memorized in a static list, so int value can be lookup
		 */
		private static TreeMap<Integer, Cmd> mMap;
		static {
			// Enum constants are created before this block runs, so values() is complete here.
			mMap = new TreeMap<Integer, Cmd>();
			for (Cmd cmd : Cmd.values()) {
				// Two commands sharing a value would leave only the later one in the map.
				Cmd.mMap.put(new Integer(cmd.value()), cmd);
			}
		}
		
		private Cmd(int value) {
			mValue = value;
		}

		/**
		 * get value of cmd
		 * @return value
		 */
		public int value() {
			return mValue;
		}
		
		/** get the Command for an int value.
		 *  If the int value is not bound to any known command,
		 *  the command "NOP" will be returned.
		 * @return the Command object
		 */
		public static Cmd lookup(int value) {
			// An unknown code and 0x00 both give NOP, so the two cannot be told apart from the
			// result.
			Cmd cmd = Cmd.mMap.get(new Integer(value)); 
			return (cmd != null) ? cmd : Cmd.NOP;
		}
	}

	public Dcu20Pkt(Cmd cmd) {
		super(cmd.value());
	}
	
	public Dcu20Pkt(Cmd cmd, byte[] data) {
		super(cmd.value(), data);
	}
	
	public Dcu20Pkt(Pkt pkt) {
		// Builds the packet from the raw buffer of another Pkt so its command can be read as a
		// Cmd.
		super(pkt.getBuffer());
	}

	/**
	 * Return the DCU20 Command specific to this Pkt
	 * 
	 * @return the command, NOP if unknown
	 */
	public Cmd getCmd() {
		// Unknown command codes are shown as NOP.
		return Cmd.lookup(getIntCmd());
	}

	public static Cmd getCmdFromInt(int intCmd) {
		return Cmd.lookup(intCmd);
	}
	
	public String toString() {
		String str = "";
		str = "Cmd: " + getCmd() + ", " + "Len: " + getLen() + ", " + "Data: "
				+ DataConvert.u8ArrayToHexString(getData(), 0);
		return str;
	}
}
