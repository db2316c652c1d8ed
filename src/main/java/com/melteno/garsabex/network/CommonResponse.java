package com.melteno.garsabex.network;

import java.io.Serializable;

/**
 * Envelope that CommonRequest parses: status, responseCode and message. Subclasses add the entry.
 */
public class CommonResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean status;

	private int responseCode;

	private String message;

	public boolean isStatus() {
		return status;
	}

	/**
	 * Same as isStatus, for CommonError.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
