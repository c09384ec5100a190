/*
 * Replacement for the maker's library class com.ixnorel.common.lib.DlgColorPicker (not
 * available).
 */
package com.ixnorel.common.lib;

import java.awt.Color;

import javax.swing.JColorChooser;

public class DlgColorPicker {
	/**
	 * Null when cancelled.
	 */
	public static Color showDialog() {
		return JColorChooser.showDialog(null, "Choose a color", Color.WHITE);
	}
}
