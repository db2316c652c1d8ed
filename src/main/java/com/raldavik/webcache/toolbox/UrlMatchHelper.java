/*
 * Holds the static URL tests that isNeedCache combines: a suffix check against the ";"-joined
 * extension list, and a scheme check followed by a rule check.
 */
package com.raldavik.webcache.toolbox;

import com.raldavik.cornerstone.utils.UrlHelper;

import io.github.galvodex.droidfix.AntilazyLoad;

public class UrlMatchHelper {
    private UrlMatchHelper() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Returns false for a null or empty suffix or a null list. Entries are trimmed, so "js; css"
     * matches the suffix "css".
     */
    public static boolean isMathSuffix(String supportedSuffixList,
                                       String url) {
        String suffix = UrlHelper.getSuffix(url);
        if (suffix != null && !suffix.equals("") && null != supportedSuffixList) {
            // Whole-entry test on the ";"-joined list, so suffix "j" does not match "js;css".
            for (String supported : supportedSuffixList.split(";")) {
                if (suffix.equals(supported.trim())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * url must be non-null. Only http and https URLs pass, and a null rule accepts any such URL.
     */
    public static boolean isMatchHost(String host, String url, WebCacheRule rule) {
        if (!url.startsWith("https:") && !url.startsWith("http:")) {
            return false;
        }

        if (rule == null) {
            return true;
        }

        return rule.shouldCache(host, url);
    }

}
