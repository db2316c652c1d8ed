/*
 * Thin wrappers over android.util.Log that default the tag to DEFAULT_TAG and pass every message
 * through buildMessage; the ENABLE constant gates all output.
 */
package com.raldavik.webviewcachesdk.util;

import android.util.Log;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Locale;

public class LogUtil {

	private static final boolean ENABLE_STACK_Log = false;
	private static final boolean ENABLE = true;
	public static final boolean DEBUG = true;
	private static final String DEFAULT_TAG = "common.util.LogUtil";

	public LogUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (ENABLE) {
			Log.i(tag, buildMessage(msg));
		}
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (ENABLE) {
			Log.d(tag, buildMessage(msg));
		}
	}

	public static void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (ENABLE) {
			Log.w(tag, buildMessage(msg));
		}
	}

	public static void e(String msg, Throwable throwable) {
		e(DEFAULT_TAG, msg, throwable);
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (ENABLE) {
			Log.e(tag, buildMessage(msg), throwable);
		}
	}

	/**
	 * Each argument is followed by "--", so ("a", 1) logs "a--1--" and a null argument appears as
	 * "null". A call with a single String argument resolves to i(String, String) instead.
	 */
	public static void i(String tag, Object... args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) {
			for (Object arg : args) {
				sb.append(arg).append("--");
			}
		}
		i(tag, sb.toString());
	}

	private static String buildMessage(String format, Object... args) {
		String msg;
		// Callers pass no extra arguments, so args is an empty array rather than null and the
		// message itself goes through String.format. For example, "a %% b" logs as "a % b", while
		// "50%" throws and the raw text is kept.
		if (args == null) {
			msg = format;
		} else {
			try {
				msg = String.format(Locale.US, format, args);
			} catch (Exception e) {
				msg = format;
			}
		}
		return msg;
	}

}
