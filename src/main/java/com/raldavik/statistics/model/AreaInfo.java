/*
 * Holds one location snapshot as mutable fields with getters and setters, serializable with
 * standard Java serialization.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

/**
 * Serializable record of where the user is: city, coordinates, landmark and shop ids.
 */
public class AreaInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier streams readable after compatible changes such as an
	 * added field.
	 */
	private static final long serialVersionUID = 1L;

	private String city;

	/**
	 * lat and lng stay 0.0 until set, which reads the same as a real zero coordinate.
	 */
	private double lat;

	private double lng;

	private String landmarkId;

	private String shopIds;

	public AreaInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getLandmarkId() {
		return landmarkId;
	}

	public void setLandmarkId(String landmarkId) {
		this.landmarkId = landmarkId;
	}

	public String getShopIds() {
		return shopIds;
	}

	public void setShopIds(String shopIds) {
		this.shopIds = shopIds;
	}

}
