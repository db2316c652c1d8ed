/*
 * Carries a cache configuration in the JSON form handled through Gson: a static-resource base
 * address plus force-refresh and normal lists of CacheResJsonInfo, with no database session or
 * lazy loading.
 */
package com.raldavik.webviewcachesdk.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 缓存配置
 *
 */
public class CacheConfigJsonInfo implements Serializable{
	private static final long serialVersionUID = 1L;
    /**
	 * 静态资源基础地址
	 */
    @Expose
	private String resBase;
    
    @Expose
    private List<CacheResJsonInfo> forceRefresh; // 缓存并刷新的URL
    
    @Expose
    private List<CacheResJsonInfo> normal; // 常规缓存的URL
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
