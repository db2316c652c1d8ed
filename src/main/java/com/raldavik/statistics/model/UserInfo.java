/*
 * Holds the user's phone number in one mutable field, serializable with standard Java
 * serialization.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

/**
 * Serializable record of the user, identified by phone number.
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String phone;

	public UserInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
