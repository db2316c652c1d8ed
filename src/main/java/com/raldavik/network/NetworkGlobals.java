package com.raldavik.network;

import com.raldavik.network.listener.HeaderListener;

import java.util.List;

public class NetworkGlobals {
    public static boolean httpsOn = false;

    public static List<String> httpDNSWhitelist;

    private static HeaderListener headerListener;

    public static void setHeaderListener(HeaderListener headerListener) {
        NetworkGlobals.headerListener = headerListener;
    }

    public static HeaderListener getHeaderListener() {
        return headerListener;
    }
}
