/*
 * Stores five on/off blocking options as booleans in the app's default SharedPreferences, each
 * under its own constant key. Getters read the stored preference on every call with false as the
 * default, so an option that was never saved reads as off. All setters go through one private
 * write.
 */
package com.calmeno.callblacklistadfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The blocking options, kept in the default SharedPreferences. Every getter reads the stored value,
 * so an instance held by the service sees what SettingsActivity saves.
 */
public class AppSettings {
	private static final String BLOCK_PRIVATE_NUMBERS = "BLOCK_PRIVATE_NUMBERS";
	private static final String BLOCK_ALL_CALLS = "BLOCK_ALL_CALLS";
	private static final String BLOCK_SMS = "BLOCK_SMS";
	private static final String BLOCK_ALL_SMS = "BLOCK_ALL_SMS";
	private static final String SHOW_NOTIFICATIONS = "SHOW_NOTIFICATIONS";

	/**
	 * Every AppSettings built on any context of the app opens the same default preferences file,
	 * so separate instances read and write the same values.
	 */
	private SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously, so a getter called right after a setter, even on another
	 * instance, already sees the new value.
	 */
	private void set(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean isBlockPrivateNumbers() {
		return prefs.getBoolean(BLOCK_PRIVATE_NUMBERS, false);
	}

	public void setBlockPrivateNumbers(boolean value) {
		set(BLOCK_PRIVATE_NUMBERS, value);
	}

	public boolean isBlockAllCalls() {
		return prefs.getBoolean(BLOCK_ALL_CALLS, false);
	}

	public void setBlockAllCalls(boolean value) {
		set(BLOCK_ALL_CALLS, value);
	}

	public boolean isBlockSMS() {
		return prefs.getBoolean(BLOCK_SMS, false);
	}

	public void setBlockSMS(boolean value) {
		set(BLOCK_SMS, value);
	}

	public boolean isBlockAllSMS() {
		return prefs.getBoolean(BLOCK_ALL_SMS, false);
	}

	public void setBlockAllSMS(boolean value) {
		set(BLOCK_ALL_SMS, value);
	}

	public boolean isShowNotifications() {
		return prefs.getBoolean(SHOW_NOTIFICATIONS, false);
	}

	public void setShowNotifications(boolean value) {
		set(SHOW_NOTIFICATIONS, value);
	}
}
