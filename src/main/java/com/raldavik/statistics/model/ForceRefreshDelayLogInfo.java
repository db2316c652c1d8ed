package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

/**
 * Serializable record of how long a force refresh took, with its flag, both as strings.
 */
public class ForceRefreshDelayLogInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String delay;

	private String flag;

	public ForceRefreshDelayLogInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
