/*
 * Replacement for the maker's library class com.ixnorel.common.lib.IxnorelLookAndFeel (not
 * available): uses the platform look and feel.
 */
package com.ixnorel.common.lib;

import javax.swing.UIManager;

public class IxnorelLookAndFeel {
	public static void setAsCurrent() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
