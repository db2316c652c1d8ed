/*
 * Serializable bean holding the whole parsed configuration. ConfigController builds it with
 * fastjson from the asset or the downloaded JSON, matching keys to the setter names, such as
 * setClose_x5_device for close_x5_device. A boolean key missing from the JSON reads as false, and
 * a missing list, map or object reads as null, so callers must check before use. Fields marked
 * Deprecated are still parsed and exposed like the others.
 */
package com.raldavik.config.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ConfigJsonInfo implements Serializable{

	/**
	 * Changing this makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each entry pairs an extension string with a validPeriod.
	 */
	private List<ExtensionJsonInfo> extensions;
	/**
	 * A JSON document without cacheOn reads as false.
	 */
	private boolean cacheOn;
	private List<String> cacheWhitelist;
	private List<String> cacheBlacklist;
	private List<String> interceptWhitelist;
	/**
	 * Nested object, itself filled by fastjson through CacheConfigJsonInfo's setters.
	 */
	private CacheConfigJsonInfo cacheConfig;
	/**
	 * Declared as HashMap, not Map, so the parsed value and any setter argument must be a HashMap.
	 */
	private HashMap<String, String> configUrl;
	private boolean httpsOn;
	private List<String> networkWhitelist;
	private List<String> httpDNSWhitelist;
	@Deprecated
	private String headerBgColor;
	@Deprecated
	private String headerTextColor;
	@Deprecated
	private String pullRefreshBgColor;
	@Deprecated
	private String homeUrl;
	private boolean rtLocationOn;
	/**
	 * The underscored name is the JSON key as it stands, since fastjson derives it from the
	 * setter.
	 */
	private List<String> close_x5_device;

	public List<ExtensionJsonInfo> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<ExtensionJsonInfo> extensions) {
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

	public HashMap<String, String> getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(HashMap<String, String> configUrl) {
		this.configUrl = configUrl;
	}

	public boolean isHttpsOn() {
		return httpsOn;
	}

	public void setHttpsOn(boolean httpsOn) {
		this.httpsOn = httpsOn;
	}

	public List<String> getNetworkWhitelist() {
		return networkWhitelist;
	}

	public void setNetworkWhitelist(List<String> networkWhitelist) {
		this.networkWhitelist = networkWhitelist;
	}

	public List<String> getHttpDNSWhitelist() {
		return httpDNSWhitelist;
	}

	public void setHttpDNSWhitelist(List<String> httpDNSWhitelist) {
		this.httpDNSWhitelist = httpDNSWhitelist;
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

	public boolean isRtLocationOn() {
		return rtLocationOn;
	}

	public void setRtLocationOn(boolean rtLocationOn) {
		this.rtLocationOn = rtLocationOn;
	}

	public List<String> getClose_x5_device() {
		return close_x5_device;
	}

	public void setClose_x5_device(List<String> close_x5_device) {
		this.close_x5_device = close_x5_device;
	}
}
