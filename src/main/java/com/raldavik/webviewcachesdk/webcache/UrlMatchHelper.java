/*
 * Static checks used by isNeedCache: one limits caching to http and https URLs and defers to a
 * WebCacheRule, and the other tests a URL's suffix against a semicolon-separated list.
 */
package com.raldavik.webviewcachesdk.webcache;

import com.raldavik.cornerstone.utils.UrlHelper;

public class UrlMatchHelper {

    private UrlMatchHelper() {
    }

    /**
     * host校验是否满足缓存规则
     *
     * @param mHost
     * @param url
     * @param cacheRule
     * @return
     */
    public static boolean isMatchHost(String mHost, String url, WebCacheRule cacheRule) {
        if (!(url.startsWith("https:") || url.startsWith("http:"))) {
            return false;
        }

        if (cacheRule == null) {
            // A null rule accepts every http or https URL.
            return true;
        } else {
            return cacheRule.shouldCache(mHost, url);
        }
    }

    /**
     * supportedSuffixList为null，则认为是false
     * 如果suffix为空,则认为是false
     * 验证url的是否在supportedSuffixList中
     *
     * @param supportedSuffixList
     * @param url
     * @return
     */
    public static boolean isMathSuffix(String supportedSuffixList, String url) {
        String suffix = UrlHelper.getSuffix(url);
        if (suffix == null || suffix.equals("")) {
            return false;
        }
        if (supportedSuffixList == null) {
            return false;
        } else {
            // Entries are trimmed but compared case-sensitively; for example, the list "js; css"
            // accepts a URL whose suffix is css but not one whose suffix is CSS.
            for (String supported : supportedSuffixList.split(";")) {
                if (suffix.equals(supported.trim())) {
                    return true;
                }
            }
            return false;
        }
    }

}
