package com.company.sdk.webview.web;

import android.content.Context;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

/**
 * Cookies of the hybrid WebView. onCreate must run before syncCookie.
 */
public class WVCookieManager {

    public static void onCreate(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public static void removeAllCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Writes the cookies set so far to storage.
     */
    public static void syncCookie() {
        CookieSyncManager.getInstance().sync();
    }
}
