/*
 * Serializable record of a page's stay delay, holding a flag, a page tag and the delay as a
 * string; each field carries @Expose so Gson set to require it serializes them.
 */
package com.raldavik.statistics.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PageDelayLogInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private int flag;
	@Expose
	private String pTag; // 每个页面的tag
	@Expose
	private String delay; //页面停留的延迟


	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getpTag() {
		return pTag;
	}

	public void setpTag(String pTag) {
		this.pTag = pTag;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}
}
