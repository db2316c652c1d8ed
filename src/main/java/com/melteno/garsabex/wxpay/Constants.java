package com.melteno.garsabex.wxpay;

import android.content.Context;

/**
 * WeChat open-platform settings of the app.
 */
public class Constants {

    /**
     * The app id WeChat issued for this app; the placeholder is to be replaced by the real one.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    public static String getAppId(Context context) {
        return APP_ID;
    }
}
