/*
 * Blocks every request whose host is not on a domain whitelist. InterceptController builds one
 * through createCustomWebInterceptRule and asks shouldIntercept about each URL. A host is allowed
 * when it equals an entry or is a subdomain of one.
 */
package com.raldavik.webviewcachesdk.intercept;

import io.github.galvodex.droidfix.AntilazyLoad;

import android.net.Uri;

import java.util.List;

/**
 * 自定义拦截规则
 */

public class CustomWebInterceptRule extends WebInterceptRule {
    private List<String> interceptWhitelist;

    public CustomWebInterceptRule() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static CustomWebInterceptRule createCustomWebInterceptRule(List<String> interceptWhitelist) {
        CustomWebInterceptRule webCacheRule = new CustomWebInterceptRule();
        webCacheRule.interceptWhitelist = interceptWhitelist;
        return webCacheRule;
    }

    @Override
    public boolean shouldIntercept(String baseUrl, String url) {
        // A null or empty whitelist means nothing is intercepted; baseUrl is only null-checked and
        // is never compared.
        if (url == null || interceptWhitelist == null || interceptWhitelist.size() == 0 || baseUrl == null) {
            return false;
        }

        // 在白名单中的host不拦截，其余全部拦截
        String requestHost = Uri.parse(url).getHost();
        for (String host : interceptWhitelist) {
            if (isHostMatch(requestHost, host)) {
                return false;
            }
        }

        return true;
    }

    private static boolean isHostMatch(String host, String domain) {
        if (host == null || domain == null || domain.length() == 0) {
            return false;
        }
        if (host.equalsIgnoreCase(domain)) {
            return true;
        }
        // Matching needs a dot boundary: domain "example.com" becomes ".example.com", so
        // "cdn.example.com" matches but "badexample.com" does not.
        String suffix = domain.startsWith(".") ? domain : "." + domain;
        return host.length() > suffix.length()
                && host.regionMatches(true, host.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
