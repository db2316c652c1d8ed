/*
 * Gates Android logging behind two static switches. Messages go to android.util.Log only while
 * isDebugMode is set or after openPrint() has been called; otherwise each call returns before its
 * message is built. The one-argument forms log under the default tag, and the tag forms join their
 * parts into one string.
 */
package com.raldavik.cornerstone.utils;

import android.util.Log;

/**
 * 日志工具：isDebugMode 为 true（非正式包）或 openPrint() 之后才打印
 */
public class SLog {

	private static final String DEFAULT_TAG = "SLog";

	/** 非正式包时由 Application 打开 */
	public static boolean isDebugMode = false;

	/** 正式包里连续点击（SLogOpenPrintListener）后打开 */
	private static boolean printOpened = false;

	public static void openPrint() {
		printOpened = true;
	}

	/**
	 * Checked on every call, so a change takes effect at the next log line; no shown code resets
	 * printOpened once openPrint() has set it.
	 */
	private static boolean canPrint() {
		return isDebugMode || printOpened;
	}

	/**
	 * 多段消息直接拼接，null 段写作 "null"
	 */
	private static String join(Object... msgs) {
		// A null varargs array logs as "null", and null elements are appended as "null" too, so
		// d(tag, "n=", null) logs "n=null".
		if (msgs == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (Object msg : msgs) {
			sb.append(msg);
		}
		return sb.toString();
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, Object... msgs) {
		if (canPrint()) {
			Log.d(tag, join(msgs));
		}
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, Object... msgs) {
		if (canPrint()) {
			Log.i(tag, join(msgs));
		}
	}

	public static void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void w(String tag, Object... msgs) {
		if (canPrint()) {
			Log.w(tag, join(msgs));
		}
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void e(String tag, Object... msgs) {
		if (canPrint()) {
			Log.e(tag, join(msgs));
		}
	}
}
