package com.mx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsUtil {

	public static void putString(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** Into the app's default preferences. */
	public static void putString(Context context, String key, String value) {
		putString(PreferenceManager.getDefaultSharedPreferences(context), key, value);
	}
}
