/*
 * Keeps application-wide switches in static fields, some of them persisted in the Java Preferences
 * user node named after this class. The static initializer loads the persisted flags once, when
 * the class is first used, and the matching setters write them back. The other switches live only
 * in memory and reset on each start. Listeners are told when service mode actually changes.
 */
package com.ixnorel.dcu20.enduser.model;

import com.ixnorel.common.lib.Brand;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

public class CfgSw {
	
	public interface ICfgSw {
		public void onIsServiceModeChange(boolean newServiceMode);
	}
	
	private static Preferences sPrefs;
	private static boolean sIsReadSettingOnConnection;
	private static boolean sIsReadLogOnConnection;
	private static boolean sIsAutomaticUpdate;
	private static boolean sIsServiceMode = false;
	private static boolean sIsDontCheckForUpdates = false;
	private static Brand sBrand = Brand.IXNOREL;
	private static boolean sIsDevelopperMode = false;
	private static boolean sIsShowPrintScreenTab = false;
	
	/**
	 * Copy-on-write lets a listener add or remove listeners during notification without breaking
	 * the loop in setServiceMode.
	 */
	static CopyOnWriteArrayList<ICfgSw> sListeners = new CopyOnWriteArrayList<ICfgSw>();
	
	public static void addListener(ICfgSw listener) {
		// Skipped when an equal listener is already registered, so each listener is notified once
		// per change.
		if (sListeners.indexOf(listener) == -1)
			sListeners.add(listener);
	}
	public static void removeListener(ICfgSw listener) {
		sListeners.remove(listener);
	}
	
	static {
		try {
			// Keys never stored fall back to defaults: true for read-settings, read-log and
			// automatic update, and false for service mode. Any exception is swallowed, leaving
			// the fields false.
			sPrefs = Preferences.userRoot().node(CfgSw.class.getName());
			if (sPrefs.getBoolean("IS_READ_SETTINGS_ON_CONNECTION", true))
				sIsReadSettingOnConnection = true;
			else
				sIsReadSettingOnConnection= false;
			if (sPrefs.getBoolean("IS_READ_LOG_ON_CONNECTION", true))
				sIsReadLogOnConnection = true;
			else
				sIsReadLogOnConnection= false;	
			if (sPrefs.getBoolean("IS_SERVICE_MODE", false))
				sIsServiceMode = true;
			else
				sIsServiceMode = false;
			if (sPrefs.getBoolean("IS_AUTOMATIC_UPDATE", true))
				sIsAutomaticUpdate = true;
			else
				sIsAutomaticUpdate = false;	
		} catch (Exception e) { }
	}
	
	public static boolean isAutomaticUpdate() {
		return sIsAutomaticUpdate;
	}
	public static void setIsAutomaticUpdate(boolean isAutoUpdate) {
		// Writes to preferences only on a real change, while the two connection setters below
		// write on every call.
		if (sIsAutomaticUpdate != isAutoUpdate) {
			sIsAutomaticUpdate = isAutoUpdate;
			sPrefs.putBoolean("IS_AUTOMATIC_UPDATE", sIsAutomaticUpdate);
		}
	}
	

	/**
	 * Not persisted, like the print-screen, update-check and brand switches, so each restart
	 * returns them to their initial values.
	 */
	public static boolean isDevelopperMode() {
		return sIsDevelopperMode;
	}
	public static void setIsDevelopperMode(boolean isDevelopperMode) {
		sIsDevelopperMode = isDevelopperMode;
	}
	
	public static boolean isReadSettingOnConnection() {
		return sIsReadSettingOnConnection;
	}
	
	public static boolean isShowPrintScreenTab() {
		return sIsShowPrintScreenTab;
	}
	public static void setIsShowPrintScreenTab(boolean isShowPrintScreenTab) {
		sIsShowPrintScreenTab = isShowPrintScreenTab;
	}
	public static void setReadSettingOnConnection(boolean isReadSettingOnConnection) {
		sIsReadSettingOnConnection = isReadSettingOnConnection;
		sPrefs.putBoolean("IS_READ_SETTINGS_ON_CONNECTION", isReadSettingOnConnection);
	}
	
	public static boolean isReadLogOnConnection() {
		return sIsReadLogOnConnection;
	}
	public static void setReadLogOnConnection(boolean isReadLogOnConnection) {
		sIsReadLogOnConnection = isReadLogOnConnection;
		sPrefs.putBoolean("IS_READ_LOG_ON_CONNECTION", isReadLogOnConnection);
	}

	public static boolean isServiceMode() {
		return sIsServiceMode;
	}
	public static void setServiceMode(boolean isServiceMode) {
		// XOR is true only when the old and new values differ. The preference is written either
		// way, but listeners are told only about a real change, after the field already holds the
		// new value.
		boolean changed = sIsServiceMode ^ isServiceMode;
		sPrefs.putBoolean("IS_SERVICE_MODE", isServiceMode);
		sIsServiceMode = isServiceMode;
		if (changed)
			for (ICfgSw l : sListeners)
				l.onIsServiceModeChange(isServiceMode);
	}
	
	/**
	 * @return the isDontCheckForUpdates
	 */
	public static boolean isDontCheckForUpdates() {
		return sIsDontCheckForUpdates;
	}
	/**
	 * @param isDontCheckForUpdates the isDontCheckForUpdates to set
	 */
	public static void setDontCheckForUpdates(boolean isDontCheckForUpdates) {
		CfgSw.sIsDontCheckForUpdates = isDontCheckForUpdates;
	}
	
	public static Brand getBrand() {
		return sBrand;
	}
	public static void setBrand(Brand brand) {
		sBrand = brand;
	}


}
