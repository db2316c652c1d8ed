/*
 * Callback receiving the VolleyError when a request fails.
 */
package com.raldavik.network.toolbox.listener;

import com.android.volley.VolleyError;

public interface ResponseErrorListener{
	
	public void onErrorResponse(VolleyError error);
	
}
