/*
 * Wraps the generic packet type with the command codes of this device's protocol. Each Cmd
 * constant carries its numeric code, and a static map built from values() turns a received code
 * back into a constant, falling back to NOP. The constructors build packets either from a command,
 * with or without payload, or from an existing packet's buffer.
 */
package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.comm.Pkt;

import java.util.TreeMap;

public class Dcu20Pkt
	extends Pkt
{

	/*------------------------------------------------- Enum definition ----------------------------------------------*/

	public enum Cmd
	{
		/**
		 * Code 0 also serves as the fallback that lookup returns for any code it does not know.
		 */
		NOP( 0 ),
		GET_CONFIG( 0x10 ),
		SET_CONFIG( 0x11 ),
		GET_RTC( 0x12 ),
		SET_RTC( 0x13 ),
		GET_MEASURES_AND_STATE( 0x14 ),
		GET_FIRST_LOG( 0x15 ),
		GET_NEXT_LOG( 0x16 ),
		GET_INFO_DATA( 0x17 ),
		ERASE_LOG( 0x18 ),
		SET_NAME( 0x19 ),
		SET_SERIAL( 0x1A ),
		SET_BATT_INST_DATE( 0x1B ),
		RESET_BATT_CHARGE_CYCLES( 0x1C ),
		GET_CALIBRATION( 0x1D ),
		ERASE_COUNTERS( 0x1E ),
		GET_MEASURES_AND_STATE_CRC( 0x44 ),

		// Print screen commands
		SET_SCREEN_CLIPPING_RECT( 0xF0 ),
		SET_SCREEN_PIXEL( 0XF1 );

		private final int mValue;
		/**
		 * Filled once in the static block after all constants exist, and read-only after that.
		 */
		private static TreeMap<Integer, Cmd> mMap = new TreeMap<>();

		static
		{
			for ( Cmd cmd : Cmd.values() )
			{
				mMap.put( cmd.value(), cmd );
			}
		}

		Cmd( int value )
		{
			mValue = value;
		}

		public int value()
		{
			return mValue;
		}

		/**
		 * For example, 0x44 gives GET_MEASURES_AND_STATE_CRC, while an unlisted code such as 0x20
		 * gives NOP and never null.
		 */
		public static Cmd lookup( int value )
		{
			Cmd cmd = mMap.get( value );
			if ( cmd == null )
			{
				return Cmd.NOP;
			}
			else
			{
				return cmd;
			}
		}
	}

	/*---------------------------------------------- Constructor -----------------------------------------------------*/

	public Dcu20Pkt( Cmd cmd )
	{
		super( cmd.value() );
	}

	public Dcu20Pkt( Cmd cmd, byte[] data )
	{
		super( cmd.value(), data );
	}

	/**
	 * Rebuilds from the raw buffer of a packet received as a plain Pkt, so its command can be read
	 * as a Cmd.
	 */
	public Dcu20Pkt( Pkt pkt )
	{
		super( pkt.getBuffer() );
	}

	public Dcu20Pkt.Cmd getCmd()
	{
		return Cmd.lookup( getIntCmd() );
	}

	public static Cmd getCmdFromInt( int cmd )
	{
		return Cmd.lookup( cmd );
	}

	// ---------------------------------------------- toString override -----------------------------------------------

	@Override
	public String toString()
	{
		// The payload is shown in hex starting from offset 0.
		return "Cmd: " + getCmd() + ", Len: " + getLen() + ", Data: " + DataConvert.u8ArrayToHexString( getData(), 0 );
	}
}
