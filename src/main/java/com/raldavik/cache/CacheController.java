/*
 * Process-wide front end to a WDiskBasedCache that stores response bodies keyed by URL.
 * getInstance builds one instance on the application context. The constructor reads CacheGlobals
 * only once, so a subdirectory must be set before the first call; close drops the instance so the
 * next getInstance builds a fresh one. Each URL becomes a key through getCacheKey, and reads fall
 * back from the disk cache to bundled assets.
 */
package com.raldavik.cache;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.cache.base.DigestUtils;
import com.raldavik.cache.base.HttpHeaderParser;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.cache.base.WCache;
import com.raldavik.cache.base.WDiskBasedCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheController {

	private Context ctx;

	private WCache cache;

	private static CacheController mInstance;

	public static synchronized CacheController getInstance(Context ctx) {
		if (CacheController.mInstance == null) {
			CacheController.mInstance = new CacheController(ctx.getApplicationContext());
		}
		return CacheController.mInstance;
	}

	private CacheController(Context ctx) {
		this.ctx = ctx;

		if (TextUtils.isEmpty(CacheGlobals.getCacheSubDir()))
			this.cache = new WDiskBasedCache(ctx);
		else
			this.cache = new WDiskBasedCache(ctx, CacheGlobals.getCacheSubDir());
	}

	public void saveCacheEntry(String url, String data, Map<String, String> responseHeaders) {
		saveCacheEntry(url, data, responseHeaders, 0);
	}

	/**
	 * The charset comes from the response headers and defaults to utf-8; for an unsupported
	 * charset, the stack trace is printed and nothing is saved.
	 */
	public void saveCacheEntry(String url, String data, Map<String, String> responseHeaders, long validPeriod) {
		try {
			String charset = HttpHeaderParser.parseCharset(responseHeaders, "utf-8");
			saveCacheEntry(url, data.getBytes(charset), responseHeaders, validPeriod);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void saveCacheEntry(String url, byte[] data, Map<String, String> responseHeaders) {
		saveCacheEntry(url, data, responseHeaders, 0);
	}

	/**
	 * A validPeriod of 0 keeps the ttl parsed from the headers; otherwise ttl becomes now plus
	 * validPeriod, so 60000 expires the entry one minute after saving. Any old entry under the key
	 * is removed before the put.
	 */
	public void saveCacheEntry(String url, byte[] data, Map<String, String> responseHeaders, long validPeriod) {
		WCache.Entry entry = HttpHeaderParser.parseCacheHeaders(responseHeaders, data);
		long mValidPeriod = validPeriod;
		if (mValidPeriod != 0) {
			long tl = System.currentTimeMillis() + mValidPeriod;
			entry.ttl = tl;
		}
		String key = getCacheKey(url);
		getCache().remove(key);
		getCache().put(key, entry);
	}

	public WCache.Entry getFromFileSystem(String url) {
		return getCache().get(getCacheKey(url));
	}

	public WCache.Entry getFromAsset(String url) {
		return getCache().getFromAsset(getCacheKey(url));
	}

	/**
	 * The disk cache wins; assets are consulted only when the disk has no entry.
	 */
	public WCache.Entry getCacheEntry(String url) {
		WCache.Entry entry = getFromFileSystem(url);

		if (entry == null) {
			entry = getFromAsset(url);
		}
		return entry;
	}
	
	/**
	 * Performs the same two-step lookup as getCacheEntry, reading the entries themselves, and
	 * reduces the result to a boolean.
	 */
	public boolean isCacheExisted(String url) {
		boolean isExisted = false;
		
		WCache.Entry entry = getFromFileSystem(url);

		if (entry == null) {
			entry = getFromAsset(url);
		}
		if(entry!=null) {
			isExisted = true;
		}
		
		return isExisted;
	}

	private WCache getCache() {
		return cache;
	}

	/**
	 * The key is the MD5 hex of getUrl(url), so page URLs that differ only in their query share
	 * one entry.
	 */
	private String getCacheKey(String url) {
		String tempUrl = getUrl(url);
		String md5 = DigestUtils.md5ToHex(tempUrl);
		return md5;
	}

	/**
	 * "list.php?page=2" becomes "list.php", while "a.png?v=3" stays whole because png is not a
	 * page suffix.
	 */
	public String getUrl(String url) {
		String tempUrl;
		if (isPageUrl(url)) {
			int index = url.indexOf("?");
			if (index != -1) {
				tempUrl = url.substring(0, index);
			} else {
				tempUrl = url;
			}
		} else {
			tempUrl = url;
		}
		return tempUrl;
	}

	private boolean isPageUrl(String url) {
		String suffix = UrlHelper.getSuffix(url);
		// The comparison ignores case, so "HTML" also counts as a page.
		return suffix.equalsIgnoreCase("php") || suffix.equalsIgnoreCase("html") || suffix.equalsIgnoreCase("htm");
	}

	public void flush() {
		if(cache != null) {
			cache.flush();
		}
	}

	public void close() {
		if(cache != null) {
			cache.close();
			// The singleton is cleared only when a cache existed to close.
			mInstance = null;
		}
	}

	public void clearExpire() {
		getCache().clearExpire();
	}

	public void clear() {
		getCache().clear();
	}

	/**
	 * A null or empty list clears everything; otherwise the listed URLs are turned into keys and
	 * their entries are kept.
	 */
	public void clearCache(List<String> exceptUrlList) {
		if (exceptUrlList == null || exceptUrlList.size() == 0) {
			clear();
		} else {
			List<String> exceptMD5List = new ArrayList<String>();
			for (int i = 0; i < exceptUrlList.size(); i++) {
				exceptMD5List.add(getCacheKey(exceptUrlList.get(i)));
			}
			getCache().clearCache(exceptMD5List);
		}
	}

	public void remove(String url) {
		getCache().remove(getCacheKey(url));
	}
	
	public String getCacheDir() {
		return getCache().getCacheDir();
	}
}
