/*
 * Volley's Cache contract widened with asset lookup, sizing, expiry clearing, selective clearing,
 * flushing, closing and a unique name.
 */
package com.raldavik.network;

import com.android.volley.Cache;

import java.util.List;

public interface WCache extends Cache{

	public Entry getFromAsset(String key);
	
	public long size();
	
	public void clearExpire();
	
	public void stopClearExpire();
	
	public String getCacheDir();
	
	public void close();
	
	public void clearCache(List<String> exceptArray);
	
	public void flush();
	
	public String getUniqueName();
	
}
