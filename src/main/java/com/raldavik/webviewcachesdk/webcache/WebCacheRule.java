/*
 * Base cache rule: a URL is accepted only when patternStr matches it in full; the host argument is
 * ignored here and used by CustomWebCacheRule.
 */
package com.raldavik.webviewcachesdk.webcache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebCacheRule {
    public String patternStr;

    public boolean shouldCache(String host, String url) {
        if (url == null) {
            return false;
        } else {
            // The pattern is compiled anew on every call.
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(url);
            return matcher.matches();
        }
    }
}
