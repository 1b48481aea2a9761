/*
 * Wraps android.util.Log debug and error output behind one global switch, using a default tag when
 * none is given.
 */
package com.mellabex.youme.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	/**
	 * Public and mutable; setting it to false silences every d and e call.
	 */
	public static boolean logOpen = true;
	
	public static void d(String message) {
		d("puji", message);
	}
	
	public static void d(String tag, String message) {
		// Null or empty messages are dropped rather than logged.
		if (logOpen && !TextUtils.isEmpty(message))
			Log.d(tag, message);
	}

	public static void e(String message) {
		e("puji", message);
	}
	
	public static void e(String tag, String message) {
		if (logOpen && !TextUtils.isEmpty(message))
			Log.e(tag, message);
	}
}
