/*
 * Replacement for the maker's library class com.ixnorel.common.lib.Rtc (not available): the
 * device real-time clock, an unsigned 32-bit count of seconds since 1970-01-01 UTC; 0 = not set.
 */
package com.ixnorel.common.lib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Rtc {
	private long mCounter;

	public Rtc() {
	}

	public Rtc(long counter) {
		mCounter = counter & 0xFFFFFFFFL;
	}

	public Rtc(Date date) {
		setDate(date);
	}

	public long getRtcCounter() {
		return mCounter;
	}

	public void setDate(Date date) {
		mCounter = (date.getTime() / 1000) & 0xFFFFFFFFL;
	}

	public String getDateString() {
		return format("dd/MM/yyyy");
	}

	/**
	 * Format 0 is the live clock label.
	 */
	public String toString(int format) {
		return format("HH:mm:ss - dd/MM/yyyy");
	}

	@Override
	public String toString() {
		return format("dd/MM/yyyy HH:mm:ss");
	}

	private String format(String pattern) {
		if (mCounter == 0) {
			return "Not set";
		}
		return new SimpleDateFormat(pattern).format(new Date(mCounter * 1000));
	}
}
