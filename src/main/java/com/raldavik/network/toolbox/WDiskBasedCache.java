package com.raldavik.network.toolbox;

import android.content.Context;
import android.util.Log;

import com.raldavik.network.WCache;
import com.raldavik.network.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Disk cache of the request queue: one file per key under the app's cache directory, named by the
 * MD5 of the key. Each file holds the entry's header followed by its data. An in-memory index of
 * the headers, in access order, drives pruning once the size limit is passed. Entries packaged
 * with the app are read from assets/&lt;uniqueName&gt;/&lt;key&gt;.
 */
public class WDiskBasedCache implements WCache {

	private static final String TAG = "WDiskBasedCache";

	/** Default maximum disk usage in bytes. */
	private static final int DEFAULT_DISK_USAGE_BYTES = 20 * 1024 * 1024;

	/** Pruning stops once the total size falls below this share of the maximum. */
	private static final float HYSTERESIS_FACTOR = 0.9f;

	/** Marks a file written by this cache. */
	private static final int CACHE_MAGIC = 0x20150306;

	private final Map<String, CacheHeader> mEntries = new LinkedHashMap<String, CacheHeader>(16, .75f, true);

	private long mTotalSize = 0;

	private final Context ctx;

	private final String uniqueName;

	private final File mRootDirectory;

	private final int mMaxCacheSizeInBytes;

	private volatile boolean isClearExpireStopped = false;

	public WDiskBasedCache(Context ctx, String uniqueName, int maxCacheSizeInBytes) {
		this.ctx = ctx.getApplicationContext();
		this.uniqueName = uniqueName;
		this.mRootDirectory = new File(ctx.getCacheDir(), uniqueName);
		this.mMaxCacheSizeInBytes = maxCacheSizeInBytes;
	}

	public WDiskBasedCache(Context ctx, String uniqueName) {
		this(ctx, uniqueName, DEFAULT_DISK_USAGE_BYTES);
	}

	/**
	 * Reads the header of every file in the cache directory into the index. Files that cannot be
	 * read are deleted.
	 */
	@Override
	public synchronized void initialize() {
		if (!mRootDirectory.exists()) {
			if (!mRootDirectory.mkdirs()) {
				Log.e(TAG, "Unable to create cache dir " + mRootDirectory.getAbsolutePath());
			}
			return;
		}
		File[] files = mRootDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			DataInputStream in = null;
			try {
				in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				CacheHeader header = CacheHeader.readHeader(in);
				header.size = file.length();
				putEntry(header.key, header);
			} catch (IOException e) {
				file.delete();
			} finally {
				closeQuietly(in);
			}
		}
	}

	@Override
	public synchronized Entry get(String key) {
		CacheHeader header = mEntries.get(key);
		if (header == null) {
			return null;
		}
		File file = getFileForKey(key);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			CacheHeader.readHeader(in);
			byte[] data = readFully(in);
			return header.toCacheEntry(data);
		} catch (IOException e) {
			Log.d(TAG, file.getAbsolutePath() + ": " + e.toString());
			remove(key);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	@Override
	public synchronized void put(String key, Entry entry) {
		byte[] data = entry.data == null ? new byte[0] : entry.data;
		pruneIfNeeded(data.length);
		File file = getFileForKey(key);
		DataOutputStream out = null;
		try {
			if (!mRootDirectory.exists()) {
				mRootDirectory.mkdirs();
			}
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			CacheHeader header = new CacheHeader(key, entry);
			header.writeHeader(out);
			out.write(data);
			out.close();
			out = null;
			header.size = file.length();
			putEntry(key, header);
		} catch (IOException e) {
			closeQuietly(out);
			if (!file.delete()) {
				Log.d(TAG, "Could not clean up file " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Marks the entry as needing a refresh; with fullExpire it is also treated as expired.
	 */
	@Override
	public synchronized void invalidate(String key, boolean fullExpire) {
		Entry entry = get(key);
		if (entry != null) {
			entry.softTtl = 0;
			if (fullExpire) {
				entry.ttl = 0;
			}
			put(key, entry);
		}
	}

	@Override
	public synchronized void remove(String key) {
		getFileForKey(key).delete();
		removeEntry(key);
	}

	@Override
	public synchronized void clear() {
		File[] files = mRootDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		mEntries.clear();
		mTotalSize = 0;
	}

	/**
	 * Looks the key up among the entries packaged in the app's assets. The asset holds the bare
	 * data, so the entry carries no headers and counts as expired: it serves only as a fallback.
	 */
	@Override
	public Entry getFromAsset(String key) {
		InputStream in = null;
		try {
			in = ctx.getAssets().open(uniqueName + "/" + key);
			Entry entry = new Entry();
			entry.data = readFully(in);
			entry.responseHeaders = Collections.emptyMap();
			return entry;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	@Override
	public synchronized long size() {
		return mTotalSize;
	}

	/**
	 * Removes every entry whose ttl has passed. stopClearExpire() ends a sweep that is under way.
	 */
	@Override
	public void clearExpire() {
		isClearExpireStopped = false;
		List<String> keys;
		synchronized (this) {
			keys = new ArrayList<String>(mEntries.keySet());
		}
		long now = System.currentTimeMillis();
		for (String key : keys) {
			if (isClearExpireStopped) {
				break;
			}
			synchronized (this) {
				CacheHeader header = mEntries.get(key);
				if (header != null && header.ttl < now) {
					remove(key);
				}
			}
		}
	}

	@Override
	public void stopClearExpire() {
		isClearExpireStopped = true;
	}

	@Override
	public String getCacheDir() {
		return mRootDirectory.getAbsolutePath();
	}

	/**
	 * No file stays open between calls, so closing only stops a running expiry sweep.
	 */
	@Override
	public void close() {
		stopClearExpire();
	}

	/**
	 * Removes every entry except those whose keys are listed.
	 */
	@Override
	public synchronized void clearCache(List<String> exceptArray) {
		Set<String> except = new HashSet<String>();
		if (exceptArray != null) {
			except.addAll(exceptArray);
		}
		List<String> keys = new ArrayList<String>(mEntries.keySet());
		for (String key : keys) {
			if (!except.contains(key)) {
				remove(key);
			}
		}
	}

	/**
	 * Every put writes its file completely before returning, so nothing is left to write.
	 */
	@Override
	public void flush() {
	}

	@Override
	public String getUniqueName() {
		return uniqueName;
	}

	public File getFileForKey(String key) {
		return new File(mRootDirectory, Md5Util.stringMD5(key));
	}

	/**
	 * Drops the least recently used entries until neededSpace more bytes fit under the limit.
	 */
	private void pruneIfNeeded(int neededSpace) {
		if ((mTotalSize + neededSpace) < mMaxCacheSizeInBytes) {
			return;
		}
		Iterator<Map.Entry<String, CacheHeader>> iterator = mEntries.entrySet().iterator();
		while (iterator.hasNext()) {
			CacheHeader header = iterator.next().getValue();
			getFileForKey(header.key).delete();
			mTotalSize -= header.size;
			iterator.remove();
			if ((mTotalSize + neededSpace) < mMaxCacheSizeInBytes * HYSTERESIS_FACTOR) {
				break;
			}
		}
	}

	private void putEntry(String key, CacheHeader header) {
		CacheHeader old = mEntries.get(key);
		if (old != null) {
			mTotalSize -= old.size;
		}
		mTotalSize += header.size;
		mEntries.put(key, header);
	}

	private void removeEntry(String key) {
		CacheHeader header = mEntries.remove(key);
		if (header != null) {
			mTotalSize -= header.size;
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The header of a cached file: everything of the entry but its data.
	 */
	static class CacheHeader {

		long size;
		String key;
		String etag;
		long serverDate;
		long lastModified;
		long ttl;
		long softTtl;
		Map<String, String> responseHeaders;

		private CacheHeader() {
		}

		CacheHeader(String key, Entry entry) {
			this.key = key;
			this.etag = entry.etag;
			this.serverDate = entry.serverDate;
			this.lastModified = entry.lastModified;
			this.ttl = entry.ttl;
			this.softTtl = entry.softTtl;
			this.responseHeaders = entry.responseHeaders;
		}

		static CacheHeader readHeader(DataInputStream in) throws IOException {
			if (in.readInt() != CACHE_MAGIC) {
				throw new IOException("not a cache file");
			}
			CacheHeader header = new CacheHeader();
			header.key = in.readUTF();
			header.etag = in.readBoolean() ? in.readUTF() : null;
			header.serverDate = in.readLong();
			header.lastModified = in.readLong();
			header.ttl = in.readLong();
			header.softTtl = in.readLong();
			int count = in.readInt();
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {
				String name = in.readUTF();
				String value = in.readUTF();
				headers.put(name, value);
			}
			header.responseHeaders = headers;
			return header;
		}

		void writeHeader(DataOutputStream out) throws IOException {
			out.writeInt(CACHE_MAGIC);
			out.writeUTF(key);
			out.writeBoolean(etag != null);
			if (etag != null) {
				out.writeUTF(etag);
			}
			out.writeLong(serverDate);
			out.writeLong(lastModified);
			out.writeLong(ttl);
			out.writeLong(softTtl);
			Map<String, String> headers = new HashMap<String, String>();
			if (responseHeaders != null) {
				for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
					if (header.getKey() != null) {
						headers.put(header.getKey(), header.getValue() == null ? "" : header.getValue());
					}
				}
			}
			out.writeInt(headers.size());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				out.writeUTF(header.getKey());
				out.writeUTF(header.getValue());
			}
		}

		Entry toCacheEntry(byte[] data) {
			Entry entry = new Entry();
			entry.data = data;
			entry.etag = etag;
			entry.serverDate = serverDate;
			entry.lastModified = lastModified;
			entry.ttl = ttl;
			entry.softTtl = softTtl;
			entry.responseHeaders = responseHeaders;
			return entry;
		}
	}
}
