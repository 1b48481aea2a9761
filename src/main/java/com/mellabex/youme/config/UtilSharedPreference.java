package com.mellabex.youme.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (login user, session key, mood...). A string that was never saved
 * reads as null.
 */
public class UtilSharedPreference {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("youme", Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntValue(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
