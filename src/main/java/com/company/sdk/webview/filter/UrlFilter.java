/*
 * Base for URL filters: subclasses implement doFilter, and the protected available flag, true by
 * default, is changed through setAvailable.
 */
package com.company.sdk.webview.filter;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * URL过滤基类
 * 
 *
 */
public abstract class UrlFilter {
    protected boolean available = true;

    public UrlFilter() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    
    public void setAvailable(boolean available) {
        this.available = available;
    }
    public abstract boolean doFilter(String url);
}
