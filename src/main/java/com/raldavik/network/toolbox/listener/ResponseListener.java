/*
 * Callback receiving a request's parsed result of type T.
 */
package com.raldavik.network.toolbox.listener;

public interface ResponseListener<T>{
	public void onResponse(T response);
}
