/*
 * Decides whether a URL may be cached from a list of whitelisted domains and a list of blacklisted
 * substrings. The blacklist is checked first, so a blacklist hit rejects a URL even when its host
 * is whitelisted.
 */
package com.raldavik.webcache.toolbox;

import android.text.TextUtils;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;
import java.util.Locale;

public class CustomWebCacheRule extends WebCacheRule {

    private List<String> cacheBlackList;

    private List<String> cacheWhiteList;


    public CustomWebCacheRule() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static CustomWebCacheRule createCustomWebCacheRule(List<String> cacheWhiteList ,List<String> cacheBlackList) {
        CustomWebCacheRule rule = new CustomWebCacheRule();
        rule.cacheBlackList = cacheBlackList;
        rule.cacheWhiteList = cacheWhiteList;
        return rule;
    }

    @Override
    public boolean shouldCache(String host, String url) {
        if (url == null || cacheWhiteList == null || cacheWhiteList.size() == 0 || host == null) {
            return false;
        }

        if (cacheBlackList != null) {
            int i = url.indexOf(host);

            // check the blacklist only against the part of the url starting at the host
            String checkPath = url;
            if (i != -1) {
                checkPath = url.substring(i);
            }
            for (String black: cacheBlackList) {
                if (TextUtils.isEmpty(black)) {
                    continue;
                }

                if (checkPath.contains(black)) {
                    return false;
                }
            }
        }

        for (String white: cacheWhiteList) {
            if (TextUtils.isEmpty(white)) {
                continue;
            }

            if (isHostInDomain(host, white)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "example.com" matches "example.com" and "a.example.com" but not "badexample.com".
     * ".example.com" matches its subdomains and the bare "example.com". Lower-casing with
     * Locale.US keeps the device locale from changing the comparison.
     */
    private static boolean isHostInDomain(String host, String domain) {
        String h = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }
}
