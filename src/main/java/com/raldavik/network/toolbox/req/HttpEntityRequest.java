/*
 * Request base whose parse, entity and body hooks all return null, leaving subclasses to supply
 * them.
 */
package com.raldavik.network.toolbox.req;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;

import org.apache.http.HttpEntity;

public class HttpEntityRequest<T> extends CustomRequest<T> {

	public HttpEntityRequest(Context ctx, int method, String url,
			ResponseListener<T> listener, ResponseErrorListener errorListener) {
		super(ctx, method, url, listener, errorListener);
	}
	
	@Override
	public Response<T> parseNetworkResponse(NetworkResponse response) {
		return null;
	}
	
	public HttpEntity getHttpEntityBody()  throws AuthFailureError{
		return null;
	}
	
	/**
	 * With a null body Volley sends no request body.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		return null;
	}
	
}
