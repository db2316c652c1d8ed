/*
 * Holds the web cache configuration as one row of the "configall" table: a caching switch, the
 * cache white and black lists, the intercept white list, and per-suffix extension entries. Each
 * string list is stored as a single TEXT column through the List converter that ConfigDB
 * registers, so that converter must be registered before these rows are read or written.
 * Extensions are not a column here. They live in the "extension" table, linked back through
 * configId, and ConfigDB copies them from the lazy loader into the plain list when it reads the
 * config.
 */
package com.company.sdk.webcustomconfig.data;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;

import java.io.Serializable;
import java.util.List;

@Table(name = "configall")
public class ConfigInfo  extends EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 是否进行缓存
	 */
	@Expose
	@Column(column="cacheOn")
	private boolean cacheOn ;
	
	/**
	 * 缓存的白名单 
	 */
	@Expose
	@Column(column="cacheWhitelist")
	private List<String> cacheWhitelist;
	
	/**
	 * 缓存的黑名单
	 */
	@Expose
	@Column(column="cacheBlacklist")
	private List<String> cacheBlacklist ;
	
	/**
	 * 拦截白名单
	 */
	@Expose
	@Column(column="interceptWhitelist")
	private List<String> interceptWhitelist ;
	
	/**
	 * 缓存的后缀名
	 */
	@Expose
	@Transient()
	private List<ExtensionInfo> extensions;
	
	/**
	 * Lazy loader over the ExtensionInfo rows whose configId column equals this row's id; that id
	 * exists only after this object has been saved.
	 */
	@Finder(targetColumn = "configId", valueColumn = "id")
	private FinderLazyLoader<ExtensionInfo> extensiondbs;

	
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


	/**
	 * Filled by the caller before saving, or by ConfigDB.getConfig after loading; null otherwise.
	 */
	public List<ExtensionInfo> getExtensions() {
		return extensions;
	}


	public void setExtensions(List<ExtensionInfo> extensions) {
		this.extensions = extensions;
	}


	public FinderLazyLoader<ExtensionInfo> getExtensiondbs() {
		return extensiondbs;
	}


	public void setExtensiondbs(FinderLazyLoader<ExtensionInfo> extensiondbs) {
		this.extensiondbs = extensiondbs;
	}
}
