/*
 * Holds one shared, mutable map of default RPC header names to values; it starts empty and nothing
 * here adds entries.
 */
package com.alibaba.sdk.android.rpc;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class RpcConfigs {

	public static final Map<String, Object> defaultRpcHeaders = new HashMap<String, Object>();

	public RpcConfigs() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	
}
