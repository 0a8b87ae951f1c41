/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null",
 * and the throwable variants also log the stack trace.
 */
package com.dalvotor.sys;

import android.util.Log;

/**
 * Log helper of the app.
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, Throwable e) {
		Log.d(tag, String.valueOf(e), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
