/*
 * Holds process-wide SDK state: the application Context set by init and read through
 * getGlobalContext by the intercept and resource code, and the network whitelist that
 * RaldavikWebViewClient consults.
 */
package com.raldavik.webviewcachesdk;

import android.content.Context;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

public class Globals {

    private static Context  sAppContext;

    private static List<String> networkWhiteList;

    public Globals() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void init(Context appContext) {
        // The application-wide context is stored rather than the caller's own, and
        // getGlobalContext returns null until init has run.
        sAppContext = appContext.getApplicationContext();
    }

    public static Context getGlobalContext() {
        return sAppContext;
    }

    // 网络白名单
    public static List<String> getNetworkWhiteList() {
        return networkWhiteList;
    }

    public static void setNetworkWhiteList(List<String> networkWhiteList) {
        Globals.networkWhiteList = networkWhiteList;
    }
}
