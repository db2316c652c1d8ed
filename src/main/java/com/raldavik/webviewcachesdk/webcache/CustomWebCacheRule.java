/*
 * Cache rule driven by substring lists: a URL is accepted when it contains some whitelist entry
 * and its part from the host onward contains no blacklist entry, with the blacklist checked first.
 */
package com.raldavik.webviewcachesdk.webcache;

import android.text.TextUtils;

import java.util.List;

public class CustomWebCacheRule extends WebCacheRule{
    private List<String> cacheBlackList;
    private List<String> cacheWhiteList;

    public static CustomWebCacheRule createCustomWebCacheRule(List<String> cacheWhiteList,
                                                                  List<String> cacheBlackList) {
        CustomWebCacheRule webCacheRule = new CustomWebCacheRule();
        webCacheRule.cacheBlackList = cacheBlackList;
        webCacheRule.cacheWhiteList = cacheWhiteList;
        return webCacheRule;
    }

    @Override
    public boolean shouldCache(String host, String url) {
        boolean result = false;
        // A null or empty whitelist rejects every URL, whatever the blacklist holds.
        if (url == null || cacheWhiteList == null || cacheWhiteList.size() == 0 || host == null) {
            return result;
        }

        if (cacheBlackList != null) {
            int index = url.indexOf(host);
            String checkPath = url;
            if (index != -1) {
                checkPath = url.substring(index);
            }

            for (String cacheStr : cacheBlackList) {
                // Empty entries are skipped because every string contains the empty string.
                if (!TextUtils.isEmpty(cacheStr) && checkPath.contains(cacheStr)) {
                    return result;
                }
            }
        }

        for (String cacheStr : cacheWhiteList) {
            if (url.contains(cacheStr)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
