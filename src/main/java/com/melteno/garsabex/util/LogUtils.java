package com.melteno.garsabex.util;

import android.util.Log;

import com.melteno.garsabex.BuildConfig;

/**
 * Logging that does not depend on the SDKs, for code that runs while the secondary dex is still
 * being installed. Debug lines are printed in debug builds only; errors always.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
