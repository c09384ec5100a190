/*
 * Replacement for the maker's library class com.ixnorel.common.lib.updater.Release (not
 * available): one release listed in the update descriptor.
 */
package com.ixnorel.common.lib.updater;

import com.ixnorel.common.lib.Version;

import java.net.URL;

public class Release {
	private final Version mVersion;
	private final URL mFile;
	private final String mNotes;

	Release(Version version, URL file, String notes) {
		mVersion = version;
		mFile = file;
		mNotes = notes;
	}

	public Version getVersion() {
		return mVersion;
	}

	URL getFile() {
		return mFile;
	}

	@Override
	public String toString() {
		return mVersion + (mNotes.isEmpty() ? "" : ": " + mNotes);
	}
}
