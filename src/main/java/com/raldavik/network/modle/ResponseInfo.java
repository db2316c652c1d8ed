/*
 * Serializable base for response results, holding an ExtrasInfo and the response headers as a
 * string map; both stay null until set.
 */
package com.raldavik.network.modle;

import java.io.Serializable;
import java.util.Map;

public class ResponseInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private ExtrasInfo extrasInfo;
	private Map<String,String> responseHeaders;
	public ExtrasInfo getExtrasInfo() {
		return extrasInfo;
	}
	public void setExtrasInfo(ExtrasInfo extrasInfo) {
		this.extrasInfo = extrasInfo;
	}
	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}
	public void setResponseHeaders(Map<String, String> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
}
