/*
 * Replacement for the maker's library enum com.ixnorel.common.lib.Brand (not available).
 */
package com.ixnorel.common.lib;

public enum Brand {
	NONE("DCU20", "NPS2400", "logo-none.png"),
	IXNOREL("DCU20", "NPS2400", "logo-ixnorel.png"),
	LUTZE("CDCU20", "CNPS2400", "logo-lutze.png");

	private final String mDcu20Name;
	private final String mNps2400Name;
	private final String mBigLogo;

	Brand(String dcu20Name, String nps2400Name, String bigLogo) {
		mDcu20Name = dcu20Name;
		mNps2400Name = nps2400Name;
		mBigLogo = bigLogo;
	}

	public String getDcu20Name() {
		return mDcu20Name;
	}

	public String getNps2400Name() {
		return mNps2400Name;
	}

	/**
	 * URL of the brand's big logo, for an html img tag.
	 */
	public String getBigLogoPath() {
		return Brand.class.getResource("/com/ixnorel/common/resources/images/" + mBigLogo).toString();
	}
}
