/*
 * Adds a string payload to the fields inherited from ResponseInfo.
 */
package com.raldavik.network.modle;

public class StringResponseInfo extends ResponseInfo {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
