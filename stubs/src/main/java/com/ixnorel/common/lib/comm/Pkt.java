/*
 * Replacement for the maker's library class com.ixnorel.common.lib.comm.Pkt (not available): one
 * frame of the serial link, SOF 0xA5, command U8, payload length U16, payload, then the CRC-16
 * of all that (low byte first), so that Crc16 over the whole frame gives 0.
 */
package com.ixnorel.common.lib.comm;

import com.ixnorel.common.lib.Crc16;
import com.ixnorel.common.lib.DataConvert;

import java.util.Arrays;

public class Pkt {
	public static final int SOF = 0xA5;
	public static final int HEADER_SIZE = 4;
	public static final int CRC_SIZE = 2;

	private final byte[] mBuffer;

	public Pkt(int cmd) {
		this(cmd, new byte[0]);
	}

	public Pkt(int cmd, byte[] data) {
		mBuffer = new byte[HEADER_SIZE + data.length + CRC_SIZE];
		mBuffer[0] = (byte) SOF;
		mBuffer[1] = (byte) cmd;
		DataConvert.setU16(data.length, mBuffer, 2);
		System.arraycopy(data, 0, mBuffer, HEADER_SIZE, data.length);
		int crc = new Crc16().update(mBuffer, 0, HEADER_SIZE + data.length);
		DataConvert.setU16(crc, mBuffer, HEADER_SIZE + data.length);
	}

	public Pkt(byte[] rawFrame) {
		mBuffer = rawFrame.clone();
	}

	public byte[] getBuffer() {
		return mBuffer;
	}

	public int getIntCmd() {
		return mBuffer[1] & 0xFF;
	}

	public int getLen() {
		return mBuffer.length - HEADER_SIZE - CRC_SIZE;
	}

	public byte[] getData() {
		return Arrays.copyOfRange(mBuffer, HEADER_SIZE, HEADER_SIZE + getLen());
	}

	@Override
	public String toString() {
		return "Cmd: " + getIntCmd() + ", Len: " + getLen() + ", Data: " + DataConvert.u8ArrayToHexString(getData(), 0);
	}
}
