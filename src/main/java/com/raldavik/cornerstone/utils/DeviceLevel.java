/*
 * Derives a cache size and a thread-count hint from the runtime's heap limit and processor count.
 */
package com.raldavik.cornerstone.utils;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DeviceLevel {

	public DeviceLevel() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * 获取当前可缓存的空间大小
	 */
	public static long getAvailableCacheSize() {
		long cacheSize;
		try {
			long maxMemory = Runtime.getRuntime().maxMemory();

			// Heap limit in megabytes. For example, a 64 MB limit gives 64, so the cache becomes
			// 67108864 / 18 = 3728270 bytes.
			int memorySize = (int) (maxMemory >> 20);

			if (memorySize <= 24) {
				cacheSize = 1L;
			} else if (memorySize <= 48) {
				cacheSize = maxMemory / 24;
			} else if (memorySize <= 72) {
				cacheSize = maxMemory / 18;
			} else {
				cacheSize = maxMemory / 8;
			}

		} catch (Exception e) {
			cacheSize = 1024 * 1024;
		}
		return cacheSize;
	}

	/**
	 * 获取最大线程数目
	 */
	public static int getAvailableProcessors() {
		// One more than the core count, so 4 cores gives 5.
		return Runtime.getRuntime().availableProcessors() + 1;
	}

}
