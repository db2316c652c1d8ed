/*
 * Extends ResponseInfo with a raw response body, a not-modified flag and the source URL, all set
 * by callers through plain setters.
 */
package com.raldavik.network.modle;

public class ByteArrayResponseInfo extends ResponseInfo {

	private byte[] data;

	private boolean notModified;

	private String url;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean isNotModified() {
		return notModified;
	}

	public void setNotModified(boolean notModified) {
		this.notModified = notModified;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
