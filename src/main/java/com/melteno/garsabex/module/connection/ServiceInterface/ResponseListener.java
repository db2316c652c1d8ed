/*
 * Single-method callback interface that receives a ResponseInfo.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import com.melteno.garsabex.model.ResponseInfo;

public interface ResponseListener {
	public void onResponse(ResponseInfo info);
}
