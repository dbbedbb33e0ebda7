package com.mivilor.util;

import android.util.Log;

/** Debug log of the app. */
public class TheLogger {
	public static void log(String msg) {
		Log.d("TheLogger", String.valueOf(msg));
	}
}
