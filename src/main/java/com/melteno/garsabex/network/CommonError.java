/*
 * Wraps a parsed CommonResponse as a Volley error, so a reply with a failed status can travel
 * Volley's error path; every getter reads straight from that response.
 */
package com.melteno.garsabex.network;

import com.android.volley.VolleyError;

public class CommonError extends VolleyError {
	
	CommonResponse response;
	
	public CommonError(CommonResponse response) {
		this.response = response;
	}
	
	public boolean getStatus() {
		return response.getStatus();
	}
	
	@Override
	public String getMessage() {
		return response.getMessage();
	}
	
	public int getResponseCode() {
		return response.getResponseCode();
	}
	
	public CommonResponse getResponse() {
		return response;
	}
}
