// Stand-in for the Baidu Map SDK (com.baidu.mapapi): SDK start-up; nothing to initialise here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
