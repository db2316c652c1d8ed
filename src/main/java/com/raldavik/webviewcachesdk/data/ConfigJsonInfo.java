/*
 * Mirrors the plugin settings in the JSON shape handled through Gson: a cache switch, white-,
 * black- and intercept lists as List<String>, a nested CacheConfigJsonInfo, a URL key/value map,
 * an HTTPS switch, a home URL, colour strings and a list of ExtensionJsonInfo. It holds no session
 * and does no lazy loading; every accessor just reads or writes its field.
 */
package com.raldavik.webviewcachesdk.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存插件配置信息
 *
 */
public class ConfigJsonInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps Java deserialization from rejecting stored instances when the
	 * computed default would change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 是否启用缓存
	 */
    @Expose
	private boolean cacheOn;
    
	/**
	 * 缓存白名单：缓存以下URL。
	 */
    @Expose
	private List<String> cacheWhitelist;
	
	/**
	 * 缓存黑名单：排除以下URL。
	 */
    @Expose
	private List<String> cacheBlacklist;
	
    @Expose
	private List<String> interceptWhitelist;
	
	/**
	 * 缓存配置
	 */
    @Expose
	private CacheConfigJsonInfo cacheConfig;

	/**
	 * 关联配置
	 */
    @Expose
	private HashMap<String, String> configUrl;
		
	/**
	 * 是否启用Https
	 */
	@Expose
	private boolean httpsOn;
	
	/**
	 * 相关配置
	 */
    @Expose
	private String homeUrl; // 首页对应的URL
    
    @Expose
    private String headerBgColor; // 顶部条背景色
    
    @Expose
    private String headerTextColor; // 顶部条字体色
    
    @Expose
    private String pullRefreshBgColor; // 下拉刷新背景
    
	/**
	 * 插件扩展介绍
	 */
    @Expose
	private List<ExtensionJsonInfo> extensions;
	
	public List<ExtensionJsonInfo> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<ExtensionJsonInfo> extensions) {
		this.extensions = extensions;
	}
	
	/**
	 * A JSON key that is absent leaves its field at the Java default, so cacheOn and httpsOn read
	 * false and object fields read null.
	 */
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

	public List<String> getInterceptWhitelist() {
		return interceptWhitelist;
	}

	public void setInterceptWhitelist(List<String> interceptWhitelist) {
		this.interceptWhitelist = interceptWhitelist;
	}
	
	
	public CacheConfigJsonInfo getCacheConfig() {
		return cacheConfig;
	}

	public void setCacheConfig(CacheConfigJsonInfo cacheConfig) {
		this.cacheConfig = cacheConfig;
	}
	
	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}
	
	public String getHeaderBgColor() {
		return headerBgColor;
	}

	public void setHeaderBgColor(String headerBgColor) {
		this.headerBgColor = headerBgColor;
	}

	public String getHeaderTextColor() {
		return headerTextColor;
	}

	public void setHeaderTextColor(String headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public String getPullRefreshBgColor() {
		return pullRefreshBgColor;
	}

	public void setPullRefreshBgColor(String pullRefreshBgColor) {
		this.pullRefreshBgColor = pullRefreshBgColor;
	}
	public HashMap<String, String> getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(HashMap<String, String> configUrl) {
		this.configUrl = configUrl;
	}

	/**
	 * httpsOn has no counterpart field in ConfigInfo, so that entity does not keep it.
	 */
	public boolean isHttpsOn() {
		return httpsOn;
	}

	public void setHttpsOn(boolean httpsOn) {
		this.httpsOn = httpsOn;
	}
}
