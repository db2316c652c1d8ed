package com.company.sdk.webview.util;

import android.content.Context;

import com.raldavik.cornerstone.utils.NetworkUtil;

/**
 * Network state for the hybrid container; the checks themselves live in cornerstone NetworkUtil.
 */
public class NetWork {

    public static boolean isAvailable(Context context) {
        return NetworkUtil.isAvailable(context);
    }

    /**
     * "wifi", "2G", "3G", "4G", "unknown", or "none" without a connection.
     */
    public static String getCurrentNetType(Context context) {
        return NetworkUtil.getCurrentNetType(context);
    }
}
