/*
 * Pairs a file extension with the cache lifetime that getCacheValidPeriod returns for URLs with
 * that suffix.
 */
package com.raldavik.webcache.model;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ExtensionInfo {
    /**
     * Compared with equals against UrlHelper.getSuffix and UrlMatchHelper entries, so case and
     * form must match exactly.
     */
    private String extension;

    public ExtensionInfo() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    private long validPeriod;

    public long getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(long validPeriod) {
        this.validPeriod = validPeriod;
    }
}
