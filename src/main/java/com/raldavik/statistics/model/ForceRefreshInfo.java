/*
 * Holds the outcome of one forced refresh as plain fields with getters and setters, serializable
 * with standard Java serialization.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

/**
 * Serializable record of one force-refreshed URL: its MD5 and whether the refresh succeeded.
 */
public class ForceRefreshInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String md5;

	/**
	 * false until setSuccess(true), so an instance never updated reads as a failed refresh.
	 */
	private boolean success;

	public ForceRefreshInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
