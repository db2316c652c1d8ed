/*
 * Serializable bean for the cache section of the config: a resBase string and two lists of
 * CacheResJsonInfo, forceRefresh and normal. fastjson fills it through its setters while parsing
 * the outer ConfigJsonInfo, and leaves a field null when its key is absent.
 */
package com.raldavik.config.model;

import java.io.Serializable;
import java.util.List;

public class CacheConfigJsonInfo implements Serializable {

    /**
     * Changing this makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String resBase;
    private List<CacheResJsonInfo> forceRefresh;
    private List<CacheResJsonInfo> normal;

    public String getResBase() {
        return resBase;
    }

    public void setResBase(String resBase) {
        this.resBase = resBase;
    }

    public List<CacheResJsonInfo> getForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(List<CacheResJsonInfo> forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public List<CacheResJsonInfo> getNormal() {
        return normal;
    }

    public void setNormal(List<CacheResJsonInfo> normal) {
        this.normal = normal;
    }
}
