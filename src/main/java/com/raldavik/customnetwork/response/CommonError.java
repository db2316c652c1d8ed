/*
 * Reports a reply whose status flag is false as an error, exposing the wrapped CommonResponse's
 * status, message and code.
 */
package com.raldavik.customnetwork.response;

import com.raldavik.network.response.RaldavikNetworkError;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 外部可根据此类提供更多异常处理
 *
 */
public class CommonError extends RaldavikNetworkError {
	CommonResponse response;
	public CommonError(CommonResponse response){
		this.response = response;
		if (Boolean.FALSE){
   		System.out.println(AntilazyLoad.class);
   }
	}
	public boolean getStatus(){
		// Each getter reads the wrapped response, so a null response throws NullPointerException.
		// CommonRequest only builds this error from a non-null model.
		return response.isStatus();
	}
	@Override
	public String getMessage(){
		// Overrides the exception message with the server-supplied message.
		return response.getMessage();
	}
	
	public String getResponseCode(){
		return response.getResponseCode();
	}
	public CommonResponse getResponse(){
		return response;
	}
}
