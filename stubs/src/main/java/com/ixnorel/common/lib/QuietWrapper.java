/*
 * Replacement for the maker's library class com.ixnorel.common.lib.QuietWrapper (not available).
 */
package com.ixnorel.common.lib;

public class QuietWrapper {
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
