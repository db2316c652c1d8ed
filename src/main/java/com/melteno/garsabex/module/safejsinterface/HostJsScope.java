/*
 * Static helpers that take a WebView as first argument, for calls from page script: getString
 * returns its argument unchanged and setData stores a value in FormdataOperation's shared map,
 * always answering "true".
 */
package com.melteno.garsabex.module.safejsinterface;

import com.tencent.smtt.sdk.WebView;

import io.github.galvodex.droidfix.AntilazyLoad;

public class HostJsScope {

    public HostJsScope() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static String getString(WebView webView, final String val) {
        return val;
    }
    public static String setData(WebView webView, String flag, String data) {
        FormdataOperation.set(flag, data);
        return "true";
    }
}
