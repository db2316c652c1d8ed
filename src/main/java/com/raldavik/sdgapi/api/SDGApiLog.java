/*
 * Static wrapper over android.util.Log that writes every level under one tag and drops all
 * messages until enableLog(true); the switch starts off.
 */
package com.raldavik.sdgapi.api;

import android.util.Log;

public class SDGApiLog {
    private static final String TAG = "SDGApiLog";
    private static boolean enableLog = false;

    /**
     * One switch for all five log methods; there is no per-level control.
     */
    public static void enableLog(boolean enable) {
        enableLog = enable;
    }

    public static boolean isLogEnabled() {
        return enableLog;
    }

    public static void logV(String msg) {
        if (enableLog) {
            Log.v(TAG, msg);
        }
    }

    public static void logD(String msg) {
        if (enableLog) {
            Log.d(TAG, msg);
        }
    }

    public static void logI(String msg) {
        if (enableLog) {
            Log.i(TAG, msg);
        }
    }

    public static void logW(String msg) {
        if (enableLog) {
            Log.w(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (enableLog) {
            Log.e(TAG, msg);
        }
    }
}
