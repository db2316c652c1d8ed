/*
 * Plain holder of device and app identifiers as public strings, null until set.
 */
package com.company.sdk.webview;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 应用参数
 */
public class WVAppParams {
    public String imei;
    public String imsi;
    public String appKey;
    public String appSecret;
    public String appVersion;
    public String deviceId;
    public String ttid;
    public String appTag;

    public WVAppParams() {
        // Boolean.FALSE unboxes to false, so the print never runs.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
}
