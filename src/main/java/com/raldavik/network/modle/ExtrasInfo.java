/*
 * Serializable per-response metadata holding a network time, a status code and an MD5 check
 * result.
 */
package com.raldavik.network.modle;

import java.io.Serializable;

public class ExtrasInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long networkTimeMs;
	private long statusCode;
	/**
	 * Defaults to true, so a response counts as passing until a caller sets it false.
	 */
	private boolean isMD5VerifyPass = true;

	public long getNetworkTimeMs() {
		return networkTimeMs;
	}

	public void setNetworkTimeMs(long networkTimeMs) {
		this.networkTimeMs = networkTimeMs;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(long statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isMD5VerifyPass() {
		return isMD5VerifyPass;
	}

	public void setMD5VerifyPass(boolean MD5VerifyPass) {
		isMD5VerifyPass = MD5VerifyPass;
	}
}
