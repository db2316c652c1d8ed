/*
 * Base cache rule that accepts a URL only when the whole URL matches the regular expression in
 * patternStr, ignoring the host.
 */
package com.raldavik.webcache.toolbox;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebCacheRule {
    public String patternStr;

    public WebCacheRule() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public boolean shouldCache(String host, String url) {
        if (url == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }
}
