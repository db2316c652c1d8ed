/*
 * Caching configuration: an on/off switch, extensions with lifetimes, host whitelist and blacklist
 * lists that become a CustomWebCacheRule, and a URL-to-MD5 map. The getters return the stored
 * lists and map themselves.
 */
package com.raldavik.webcache.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.List;

public class WebCacheRuleInfo{
    private List<ExtensionInfo> extensions;
    /**
     * Defaults to false, so isNeedCache rejects every URL until this is set.
     */
    private boolean cacheOn;
    private List<String> cacheWhitelist;
    private List<String> cacheBlacklist;
    /**
     * Keys are matched against CacheController.getUrl results. A URL with a non-empty value is
     * treated as cacheable, and its cached data must hash to that MD5.
     */
    private  HashMap<String,String> verifyMap;

    public WebCacheRuleInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public List<ExtensionInfo> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<ExtensionInfo> extensions) {
        this.extensions = extensions;
    }

    public boolean isCacheOn() {
        return cacheOn;
    }

    public void setCacheOn(boolean cacheOn) {
        this.cacheOn = cacheOn;
    }

    public List<String> getCacheWhitelist() {
        return cacheWhitelist;
    }

    public void setCacheWhitelist(List<String> cacheWhitelist) {
        this.cacheWhitelist = cacheWhitelist;
    }

    public List<String> getCacheBlacklist() {
        return cacheBlacklist;
    }

    public void setCacheBlacklist(List<String> cacheBlacklist) {
        this.cacheBlacklist = cacheBlacklist;
    }

    public HashMap<String, String> getVerifyMap() {
        return verifyMap;
    }

    public void setVerifyMap(HashMap<String, String> verifyMap) {
        this.verifyMap = verifyMap;
    }
}
