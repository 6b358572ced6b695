package com.garsatro.utils;

import android.content.SharedPreferences;

public class PreferenceHelper {
	private SharedPreferences prefs;

	/**
	 * commit() writes synchronously and blocks the calling thread until the value is stored.
	 */
	public void saveBoolean(String key, boolean bVal) {
		prefs.edit().putBoolean(key, bVal).commit();
	}
}
