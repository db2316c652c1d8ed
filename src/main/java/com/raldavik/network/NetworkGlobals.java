package com.raldavik.network;

import com.raldavik.network.toolbox.listener.HeaderListener;
import com.raldavik.network.util.Md5Util;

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

    /**
     * The URL that identifies a resource: page URLs lose their query, others stay whole.
     */
    public static String getUrl(String url) {
        if (NetworkInsideGlobals.isPageUrl(url)) {
            int index = url.indexOf("?");
            if (index != -1) {
                return url.substring(0, index);
            }
        }
        return url;
    }

    /**
     * The cache key of a URL: the MD5 hex of getUrl(url).
     */
    public static String getCacheKey(String url) {
        return Md5Util.stringMD5(getUrl(url));
    }
}
