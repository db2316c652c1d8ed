/*
 * Same two operations as HostJsScope but without the WebView parameter and marked with Android's
 * @JavascriptInterface annotation; setData still writes into FormdataOperation's shared map and
 * answers "true".
 */
package com.melteno.garsabex.module.safejsinterface;

import android.webkit.JavascriptInterface;

import io.github.galvodex.droidfix.AntilazyLoad;

public class HostJsScope_save {

    public HostJsScope_save() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @JavascriptInterface
    public static String getString(final String val) {
        return val;
    }
    @JavascriptInterface
    public static String setData(String flag, String data) {
        FormdataOperation.set(flag, data);
        return "true";
    }
}
