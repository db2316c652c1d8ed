/*
 * Holds a process-wide network speed value, 65536 by default, which WaitingRequestController
 * compares with its minimum before it sends low-priority work.
 */
package com.raldavik.customnetwork;

import io.github.galvodex.droidfix.AntilazyLoad;

public class CustomNetworkGlobals {

    private static int netSpeed = 64*1024;

    public CustomNetworkGlobals() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void setNetSpeed(int netSpeed) {
        CustomNetworkGlobals.netSpeed = netSpeed;
    }

    public static int getNetSpeed() {
        return netSpeed;
    }
}
