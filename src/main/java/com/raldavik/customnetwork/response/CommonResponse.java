package com.raldavik.customnetwork.response;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;
import java.util.Map;

/**
 * Envelope of the JSON replies that CommonRequest parses: status, responseCode and message.
 * Subclasses add the entry. CommonRequest also stores the response headers here.
 */
public class CommonResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean status;

	private String responseCode;

	private String message;

	private transient Map<String, String> headers;

	public CommonResponse() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
}
