package com.lorvavo.log;

import android.util.Log;

/**
 * Static logging through android.util.Log. A null tag logs under "KDT"; a null message is logged
 * as the text "null".
 */
public class LogUtil {

	private static final String TAG = "KDT";

	public static void i(String msg) {
		i(null, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}
}
