package com.renbera.libs;

import android.util.Log;

/**
 * Debug logging; debug is true only in debug builds, and log writes nothing otherwise.
 */
public class LogUtils {
	public static boolean debug = false;

	private static final String TAG = "LogUtils";

	public static void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
