/*
 * Carries one extension's name and validity period in JSON form for Gson, with @Expose on both
 * fields and no session or database link.
 */
package com.raldavik.webviewcachesdk.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * WebView插件功能介绍
 *
 */
public class ExtensionJsonInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 插件扩展
	 */
    @Expose
	private String extension;
	
	/**
	 * 有效期
	 */
    @Expose
	private long validPeriod;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public long getValidPeriod() {
		return validPeriod;
	}

	public void setValidPeriod(long validPeriod) {
		this.validPeriod = validPeriod;
	}
}
