/*
 * Describes one file-suffix rule of a ConfigInfo, stored in the "extension" table with its suffix
 * and how long a cached file with that suffix stays valid.
 */
package com.company.sdk.webcustomconfig.data;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "extension")
public class ExtensionInfo extends EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;
	@Foreign(column = "configId", foreign = "id")
	private ConfigInfo config;
	
	@Expose
	@Column(column="extension")
	private String extension;
	
	/**
	 * Added in milliseconds to the current time to give an entry's expiration time, so 0 makes a
	 * file due for removal at the next expiry sweep.
	 */
	@Expose
	@Column(column="validPeriod")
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
	public ConfigInfo getConfig() {
		return config;
	}
	public void setConfig(ConfigInfo config) {
		this.config = config;
	}
	
	
}
