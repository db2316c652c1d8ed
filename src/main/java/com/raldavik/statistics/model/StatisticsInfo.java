/*
 * Carries one log row between callers and StatisticsDaoUtil, which stores and reloads id through
 * priority; dev and os have no column there, so a row read back from the table has them null.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

/**
 * One statistics log row. area, user and dev hold JSON strings; id is null until the row is stored.
 */
public class StatisticsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A Long so that null can mean not yet stored; StatisticsDaoUtil.insert sets it from the new
	 * row id, and readEntity sets it on each loaded row.
	 */
	private Long id;

	private String tagKey;

	private String tagValue;

	private String area;

	private String user;

	private String ver;

	private String net;

	/**
	 * Primitive, so it is 0 unless set, which still satisfies the table's NOT NULL TIME column.
	 */
	private long time;

	/**
	 * Defaults to 0 like time and goes into the NOT NULL PRIORITY column.
	 */
	private int priority;

	private String dev;

	private String os;

	public StatisticsInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTagKey() {
		return tagKey;
	}

	public void setTagKey(String tagKey) {
		this.tagKey = tagKey;
	}

	public String getTagValue() {
		return tagValue;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getDev() {
		return dev;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

}
