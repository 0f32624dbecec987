/*
 * Wraps android.util.Log so that every call first checks the shared LOG flag.
 */
package com.tortemex.mu.util;

import android.util.Log;

/**
 * 日志工具类，LOG=false 时关闭输出
 */
public class MULog {

	/**
	 * This flag is public and mutable: setting it to false anywhere silences all four methods for
	 * the whole process.
	 */
	public static boolean LOG = true;

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		if (LOG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (LOG)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (LOG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (LOG)
			Log.v(tag, String.valueOf(msg));
	}
}
