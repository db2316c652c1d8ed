/*
 * Serializable bean holding two strings, url and delay, behind plain getters and setters; the
 * delay is kept as text, and unset fields stay null.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class RequestDelayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String url;
	
	private String delay;

	public RequestDelayInfo() {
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

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

}
