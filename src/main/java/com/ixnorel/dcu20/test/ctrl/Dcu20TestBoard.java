package com.ixnorel.dcu20.test.ctrl;

import com.ixnorel.common.lib.comm.CtrlUart;
import com.ixnorel.common.lib.comm.Pkt;
import com.ixnorel.dcu20.test.model.Dcu20Pkt;

import java.io.IOException;

/**
 * The DCU20 test board on its USB link. Commands are synchronous: each waits for the board's
 * reply.
 */
public class Dcu20TestBoard
{
	/**
	 * USB description of the test board.
	 */
	public static final String DESCRIPTION = "DCU20-TB";
	private static final long REPLY_TIMEOUT_MS = 500;

	private final CtrlUart mUart = new CtrlUart( 115200 );

	/**
	 * Opens the board; an IOException means the board was not found.
	 */
	public void init() throws IOException
	{
		mUart.init( DESCRIPTION );
	}

	/**
	 * Sends the command and returns the board's reply to it.
	 */
	public synchronized Pkt sendCmd( Dcu20Pkt.Cmd cmd, byte[] data ) throws IOException
	{
		mUart.sendPkt( new Dcu20Pkt( cmd, data ) );
		long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
		while ( System.currentTimeMillis() < deadline )
		{
			Pkt pkt = mUart.dissectRxPkt();
			if ( pkt != null && pkt.getIntCmd() == cmd.value() )
			{
				return pkt;
			}
		}
		throw new IOException( "No reply to " + cmd );
	}
}
