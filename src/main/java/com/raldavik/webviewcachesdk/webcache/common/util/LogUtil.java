/*
 * Thin static wrappers over android.util.Log that use a default tag when none is given and pass
 * each message through buildMessage before printing.
 */
package com.raldavik.webviewcachesdk.webcache.common.util;

import android.util.Log;

import java.util.Locale;

/**
 * Contains log console print method
 */

public class LogUtil {
    private static final String DEFAULT_TAG = "common.util.LogUtil";
    /**
     * Constant true, so every enable check below passes and all calls reach Log.
     */
    private static final boolean ENABLE = true;
    private static final boolean ENABLE_STACK_Log = false;

    public static final boolean DEBUG = true;

    public static void i(String log) {
        i(DEFAULT_TAG, log);
    }

    public static void i(String tag, String log) {
        if (!ENABLE) {
            return;
        }
        Log.i(tag, buildMessage(log));
    }

    public static void d(String log) {
        d(DEFAULT_TAG, log);
    }

    public static void d(String tag, String log) {
        if (!ENABLE) {
            return;
        }
        Log.d(tag, buildMessage(log));
    }

    public static void w(String log) {
        w(DEFAULT_TAG, log);
    }

    public static void w(String tag, String log) {
        if (!ENABLE) {
            return;
        }
        Log.w(tag, buildMessage(log));
    }

    public static void e(String log, Throwable tr) {
        e(DEFAULT_TAG, log, tr);
    }

    public static void e(String tag, String log, Throwable tr) {
        if (!ENABLE) {
            return;
        }
        Log.e(tag, buildMessage(log), tr);
    }

    /**
     * Appends "--" after each value, so ("a", 1) logs "a--1--"; a null array logs an empty string.
     */
    public static void i(String tag, Object...  log) {
        if (!ENABLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (log != null) {
            for (Object ot : log) {
                sb.append(ot).append("--");
            }
        }
        i(tag, sb.toString());
    }

    /**
     * Callers here pass no arguments, so args is an empty array rather than null and the text
     * still goes through String.format. "%%" prints as "%", and text that is not a valid format,
     * such as a lone "%d", is printed raw.
     */
    private static String buildMessage(String format, Object... args) {
        String msg;
        if (args == null) {
            msg = format;
        } else {
            try {
                msg = String.format(Locale.US, format, args);
            } catch (Exception e) {
                // fall back to the raw text when it is not a valid format
                msg = format;
            }
        }
        return msg;
    }
}
