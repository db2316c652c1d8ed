/*
 * Supplies per-URL request headers as a name-to-value map.
 */
package com.raldavik.network.toolbox.listener;

import java.util.Map;

public interface HeaderListener {
	public Map<String,String> getHeader(String url);
}
