package com.raldavik.preload.model;

import java.io.Serializable;
import java.util.List;

/**
 * The pages to keep in the web cache: those that must be fresh before the app is used
 * (forceRefresh) and those loaded in the background (normal).
 */
public class PreloadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resBase;
    private List<PreloadResInfo> forceRefresh;
    private List<PreloadResInfo> normal;

    public String getResBase() {
        return resBase;
    }

    public void setResBase(String resBase) {
        this.resBase = resBase;
    }

    public List<PreloadResInfo> getForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(List<PreloadResInfo> forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public List<PreloadResInfo> getNormal() {
        return normal;
    }

    public void setNormal(List<PreloadResInfo> normal) {
        this.normal = normal;
    }
}
