/*
 * Holds the optional cache subdirectory that CacheController reads when first created.
 */
package com.raldavik.cache;

public class CacheGlobals {

	private static String  cacheSubDir;

	public static void setCacheSubDir(String  push) {
		cacheSubDir = push;
	}

	public static String getCacheSubDir() {
		return cacheSubDir;
	}
}
