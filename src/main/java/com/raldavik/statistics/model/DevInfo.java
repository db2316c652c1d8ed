/*
 * Holds device details as four string fields, each null until its setter runs, serializable with
 * standard Java serialization.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

/**
 * Serializable record of the device: model, OS release, user agent and udid.
 */
public class DevInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String model;

	private String release;

	private String UA;

	private String udid;

	public DevInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getUA() {
		return UA;
	}

	public void setUA(String UA) {
		this.UA = UA;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

}
