package com.mellabex.youme.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which expression zips have been downloaded, keyed by their full URL.
 */
public class ExpressionPreferencesUtils {
	private SharedPreferences mPreferences;

	public ExpressionPreferencesUtils(Context context) {
		mPreferences = context.getSharedPreferences("expression", Context.MODE_PRIVATE);
	}

	public boolean isSave(String url) {
		return mPreferences.getBoolean(url, false);
	}

	public void save(String url, boolean saved) {
		mPreferences.edit().putBoolean(url, saved).commit();
	}
}
