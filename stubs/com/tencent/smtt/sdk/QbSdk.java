// Stand-in for the X5 WebView engine SDK (com.tencent.smtt), written as a thin layer
// over the platform android.webkit classes.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    private QbSdk() {
    }

    /** Nothing to prepare: pages always load in the platform WebView. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
    }

    /**
     * Makes the web views created afterwards use the system core. The stand-in has only the
     * system core, so there is nothing to switch.
     */
    public static void forceSysWebView() {
    }

    /**
     * Lets the web views created afterwards use the X5 core again. The stand-in has only the
     * system core, so they stay on it.
     */
    public static void unForceSysWebView() {
    }

    public interface PreInitCallback {
    }
}
