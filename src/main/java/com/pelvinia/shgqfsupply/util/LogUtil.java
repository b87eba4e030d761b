/*
 * Sends verbose and debug messages under one fixed tag, so logcat filters can find them.
 */
package com.pelvinia.shgqfsupply.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	private static final String TAG = "shgqfsupply";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
