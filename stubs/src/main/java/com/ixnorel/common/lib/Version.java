/*
 * Replacement for the maker's library class com.ixnorel.common.lib.Version (not available).
 */
package com.ixnorel.common.lib;

public class Version {
	private final int mMajor;
	private final int mMinor;

	public Version(int major, int minor) {
		mMajor = major;
		mMinor = minor;
	}

	/**
	 * True when b is a newer version than this one.
	 */
	public boolean isNewer(Version b) {
		return b.mMajor > mMajor || (b.mMajor == mMajor && b.mMinor > mMinor);
	}

	public boolean isSame(int major, int minor) {
		return mMajor == major && mMinor == minor;
	}

	@Override
	public String toString() {
		return mMajor + "." + mMinor;
	}
}
