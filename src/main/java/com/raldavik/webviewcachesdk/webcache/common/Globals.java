/*
 * Static holder, shared across the web cache code, for the application context, the config and
 * config-MD5 URLs and a debug flag.
 */
package com.raldavik.webviewcachesdk.webcache.common;

import android.content.Context;

/**
 * Global variables
 */
public class Globals {

	private static Context sAppContext;

    private static boolean isDebug = false;

    public static final long ADD_LOG_TIMEOUT = 3000;

    public static String configUrl;

    public static String configMD5Url;

    public static void init(Context context) {
        // Must run before getGlobalContext is useful; until then it returns null. Keeping the
        // application context avoids holding an activity alive.
        sAppContext = context.getApplicationContext();
    }

    public static String getConfigUrl() {
        return configUrl;
    }

    public static void setConfigUrl(String configUrl) {
        Globals.configUrl = configUrl;
    }

    public static String getConfigMD5Url() {
        return configMD5Url;
    }

    public static void setConfigMD5Url(String configMD5Url) {
        Globals.configMD5Url = configMD5Url;
    }

    public static Context getGlobalContext() {
        return sAppContext;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }
}
