package com.ixnorel.dcu20.test.model;

import com.ixnorel.common.lib.comm.Pkt;

/**
 * Packet of the DCU20 test board protocol.
 */
public class Dcu20Pkt
	extends Pkt
{
	public enum Cmd
	{
		// Payload 1 byte 0x00; the reply carries the measured inputs (Dcu20TbInputs).
		GET_DCU20_TB_INPUTS( 0x20 ),
		// Payload 1 byte: an even code sets an output, the next odd code resets it, 99 restores
		// the defaults.
		SET_DCU20_TB_OUTPUTS( 0x21 );

		private final int mValue;

		Cmd( int value )
		{
			mValue = value;
		}

		public int value()
		{
			return mValue;
		}
	}

	public Dcu20Pkt( Cmd cmd, byte[] data )
	{
		super( cmd.value(), data );
	}
}
