/*
 * Forwards info, error and verbose calls to android.util.Log only while the public static isDebug
 * flag is true; clearing it silences all three.
 */
package com.obdezo.teacher.utils;

import android.util.Log;

/**
 * 日志，isDebug 为 false 时不输出
 */
public class L {

	public static boolean isDebug = true;

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v(tag, msg);
	}
}
