/*
 * Wraps SharedPreferences; saveBoolean writes one key with commit, which blocks until the value is
 * stored.
 */
package com.garsatro.utils;

import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences prefs;

	public PreferenceStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public void saveBoolean(String key, boolean bVal) {
		prefs.edit().putBoolean(key, bVal).commit();
	}
}
