/*
 * String request whose body is an explicitly set string, encoded with the request's params
 * encoding.
 */
package com.raldavik.network.toolbox.req;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;

import java.io.UnsupportedEncodingException;

public class CustomBodyStringRequest extends CustomStringRequest {
	
	private String body;
	
	public CustomBodyStringRequest(Context ctx, int method, String url,
			ResponseListener<String> listener, ResponseErrorListener errorListener) {
		super(ctx, method, url, listener, errorListener);
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] gzipData = null;
		try {
			// Without a set body the request sends "{}"; if the encoding is unsupported the trace
			// is printed and null is returned.
			if(body == null){
				gzipData = "{}".getBytes(getParamsEncoding());
			}else{
				gzipData = body.getBytes(getParamsEncoding());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return gzipData;
	}
	
	

}
