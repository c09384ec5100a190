/*
 * Replacement for the maker's library class com.ixnorel.common.lib.DataConvert (not available):
 * written from its callers. Little-endian fixed-width fields, as the STM32 device lays them out.
 */
package com.ixnorel.common.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DataConvert {

	/**
	 * Read/write cursor shared by successive fields and nested records.
	 */
	public static class Offset {
		private int mValue;

		public Offset() {
			this(0);
		}

		public Offset(int value) {
			mValue = value;
		}

		public void increment(int count) {
			mValue += count;
		}

		public int getValue() {
			return mValue;
		}

		private int take(int width) {
			int at = mValue;
			mValue += width;
			return at;
		}
	}

	public static int getU8(byte[] buffer, Offset offset) {
		return buffer[offset.take(1)] & 0xFF;
	}

	public static int getU16(byte[] buffer, Offset offset) {
		int at = offset.take(2);
		return (buffer[at] & 0xFF) | ((buffer[at + 1] & 0xFF) << 8);
	}

	public static int getS16(byte[] buffer, Offset offset) {
		return (short) getU16(buffer, offset);
	}

	public static long getU32(byte[] buffer, Offset offset) {
		return getU32(buffer, offset.take(4));
	}

	public static long getU32(byte[] buffer, int index) {
		return ((buffer[index] & 0xFFL) | ((buffer[index + 1] & 0xFFL) << 8) | ((buffer[index + 2] & 0xFFL) << 16)
				| ((buffer[index + 3] & 0xFFL) << 24));
	}

	public static float getFloat(byte[] buffer, Offset offset) {
		return Float.intBitsToFloat((int) getU32(buffer, offset));
	}

	public static boolean getBool(byte[] buffer, Offset offset) {
		return getBool(buffer[offset.take(1)]);
	}

	public static boolean getBool(byte value) {
		return value != 0;
	}

	/**
	 * Fixed field of len bytes: the text stops at the first 0 byte, the cursor always moves len.
	 */
	public static String getString(byte[] buffer, Offset offset, int len) {
		return getString(buffer, offset.take(len), len);
	}

	public static String getString(byte[] buffer, int index, int len) {
		int end = index;
		while (end < index + len && end < buffer.length && buffer[end] != 0) {
			end++;
		}
		return new String(buffer, index, end - index, StandardCharsets.ISO_8859_1);
	}

	public static void setU8(int value, byte[] buffer, Offset offset) {
		buffer[offset.take(1)] = (byte) value;
	}

	public static void setU16(int value, byte[] buffer, Offset offset) {
		setU16(value, buffer, offset.take(2));
	}

	public static void setU16(int value, byte[] buffer, int index) {
		buffer[index] = (byte) value;
		buffer[index + 1] = (byte) (value >> 8);
	}

	public static void setS16(int value, byte[] buffer, Offset offset) {
		setU16(value, buffer, offset);
	}

	public static void setBool(boolean value, byte[] buffer, Offset offset) {
		setU8(value ? 1 : 0, buffer, offset);
	}

	public static void setU32(long value, byte[] buffer, int index) {
		for (int i = 0; i < 4; i++) {
			buffer[index + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * Writes the text into a field of len bytes, zero padded and never past index + len.
	 */
	public static void setString(String value, byte[] buffer, int index, int len) {
		byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < len; i++) {
			buffer[index + i] = i < text.length ? text[i] : 0;
		}
	}

	public static byte[] getByteArrayFromStream(InputStream inputStream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = inputStream) {
			in.transferTo(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static String u8ArrayToHexString(byte[] buffer, int offset) {
		StringBuilder str = new StringBuilder();
		for (int i = offset; i < buffer.length; i++) {
			str.append(String.format("%02X ", buffer[i]));
		}
		return str.toString().trim();
	}

	public static double celsiusToFahreneit(double celsius) {
		return celsius * 9 / 5 + 32;
	}
}
