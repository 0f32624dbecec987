/*
 * Reads, writes and removes string values in the app's default SharedPreferences. readPreference
 * returns def when the key is absent, and writes and removals use commit(), so they are saved
 * before the method returns.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读写用户配置（默认 SharedPreferences）
 */
public class ActionCommon {

	public String readPreference(Context c, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString(key,
				def);
	}

	public void writePreference(Context c, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putString(key, value).commit();
	}

	public void deletePreference(Context c, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(c).edit().remove(key)
				.commit();
	}
}
