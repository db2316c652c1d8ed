/*
 * Computes storage sizes with StatFs as a block count times the block size, for the data directory
 * or the primary external storage directory; the external queries check the mount state first.
 */
package com.raldavik.statistics.util;

import android.os.Environment;
import android.os.StatFs;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.File;

/**
 * Free and total space of internal and external storage, in bytes. The external sizes are -1
 * when no external storage is mounted.
 */
public class StorageUtil {
	public StorageUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public static boolean isExternalMemoryAvailable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount also yields -1 from the external size
		// methods.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableInternalMemorySize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	public static long getTotalInternalMemorySize() {
		return getTotalSize(Environment.getDataDirectory());
	}

	public static long getAvailableExternalMemorySize() {
		if (!isExternalMemoryAvailable()) {
			return -1;
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	public static long getTotalExternalMemorySize() {
		if (!isExternalMemoryAvailable()) {
			return -1;
		}
		return getTotalSize(Environment.getExternalStorageDirectory());
	}

	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// Counts only blocks free to apps, not reserved ones; e.g. 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000, which needs the long results to avoid int overflow.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	private static long getTotalSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
}
