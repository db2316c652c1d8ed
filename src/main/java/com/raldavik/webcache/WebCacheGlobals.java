/*
 * Holds the query-parameter name that lets a single URL set its own cache lifetime.
 */
package com.raldavik.webcache;

import io.github.galvodex.droidfix.AntilazyLoad;

public class WebCacheGlobals {
    public static final String SINGLE_URL_CACHE_MARK = "native_cache";

    public WebCacheGlobals() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
}
