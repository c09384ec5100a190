/*
 * Replacement for the maker's library class com.ixnorel.common.lib.Crc16 (not available):
 * CRC-16 (polynomial 0xA001 reflected, initial value 0xFFFF). A frame that carries its CRC low
 * byte first gives 0 when the CRC runs over the whole frame.
 */
package com.ixnorel.common.lib;

public class Crc16 {
	private int mCrc = 0xFFFF;

	public int update(byte[] buf, int off, int len) {
		for (int i = off; i < off + len; i++) {
			mCrc ^= buf[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				mCrc = (mCrc & 1) != 0 ? (mCrc >>> 1) ^ 0xA001 : mCrc >>> 1;
			}
		}
		return mCrc;
	}
}
