/*
 * Serves web resources from a disk cache under the configured rules and keeps each cached URL's
 * expiration time in a separate database. A URL is eligible when it carries a native_cache=
 * parameter, or when its suffix is a configured extension and some cache rule matches its host. On
 * a miss the expiration time is recorded first, and then the resource is either downloaded
 * synchronously into the cache or streamed asynchronously. The clear methods remove expired
 * entries, or all entries, from both the disk cache and that database, either on an AsyncTask or
 * on the calling thread.
 */
package com.company.sdk.webcustomconfig.webcache;

import android.os.AsyncTask;

import com.company.sdk.webcache.CacheResInputStream;
import com.company.sdk.webcache.UrlMatchHelper;
import com.company.sdk.webcache.WebCacheRule;
import com.company.sdk.webcache.WebResourceCacheManager;
import com.company.sdk.webcache.common.cache.DiskBasedCache;
import com.company.sdk.webcache.common.util.LogUtil;
import com.company.sdk.webcustomconfig.Config;
import com.company.sdk.webcustomconfig.data.CacheValidPeriodInfo;
import com.company.sdk.webcustomconfig.data.ExtensionInfo;
import com.company.sdk.webcustomconfig.db.CacheValidPeriodDB;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.List;

public class ConfigWebResourceCacheManager extends WebResourceCacheManager {

	private static final String SINGLE_URL_CACHE_MARK = "native_cache=";
	/**
	 * Read each time a CacheValidPeriodDB is opened, so setDbName only affects operations started
	 * after it.
	 */
	private String dbName = "examplestore.db";

	public static WebResourceCacheManager getInstance() {
		return getInstance_2();
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public static ConfigWebResourceCacheManager getInstance_2() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Returns at once; the sweep runs on an AsyncTask worker.
	 */
	public void clearExpiredCache()
	{
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				syncClearExpiredCache();
				return null;
			}
		};
		asyncTask.execute();
	}
		
	/**
	 * Removes every record whose expiration time is at or before now, together with the cache
	 * entry for its URL, and leaves records that are not yet due. A new database handle is opened
	 * on every call.
	 */
	public void syncClearExpiredCache(){
		long curTime = System.currentTimeMillis();
		CacheValidPeriodDB db = new CacheValidPeriodDB(dbName);
		List<CacheValidPeriodInfo> list = db.getCacheValidPeriodList();
		if(list != null){
			for(int i=0;i<list.size();i++){
				CacheValidPeriodInfo info = list.get(i);
				if(curTime >= info.getExpirationtime()){
					db.delete(info.getId());
					mCache.delete(info.getUrl());
				}
			}
		}
	}

	public void clearAllCache()
	{
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				syncClearAllCache();
				return null;
			}
		};
		asyncTask.execute();
	}
		
	/**
	 * The disk cache is emptied first, then every expiration record.
	 */
	public void syncClearAllCache(){
		mCache.clear();
		CacheValidPeriodDB db = new CacheValidPeriodDB(dbName);
		db.clearAll();
	}
	
	/**
	 * Returns null when there is no disk cache or the URL meets neither condition. On the rule
	 * path the suffix check must pass first, and then the first cache rule that matches the host
	 * decides.
	 */
	@Override
	public WebResourceResponse getCachedWebResource(String referUrl, String url) {
		WebResourceResponse response = null;
		if (mCache != null) {
			Config config = Config.getInstance();
            if(url.contains(SINGLE_URL_CACHE_MARK)) //为单个url缓存
            {
            	response = getWebResourceResponseFromCacheOrNetwork(url, config);
            }//缓存规则
  		    else if(UrlMatchHelper.isMathSuffix(config.extensions, url)){
				for (WebCacheRule webCacheRule : config.cacheRules) {
					if (UrlMatchHelper.isMatchHost(referUrl, url, webCacheRule)) {
						response = getWebResourceResponseFromCacheOrNetwork(url, config);
						break;
					}
				}
			}
		}
		return response;
	}

	private WebResourceResponse getWebResourceResponseFromCacheOrNetwork(
			String url, Config config) {
		WebResourceResponse response;
		// A hit is served straight from disk without touching the expiration records.
		DiskBasedCache.CacheEntry entry = (DiskBasedCache.CacheEntry) mCache.get(url);
		if (entry != null) {
			response = new WebResourceResponse(UrlMatchHelper.getMimeType(url),
					entry.getCharset(), entry.inputStream);
		} else {
			//更新数据库
			long validPeriod = 0;
			// For rule-based URLs the valid period comes from the first extension entry whose
			// suffix equals the URL's suffix; with no such entry it stays 0.
			if(!url.contains(SINGLE_URL_CACHE_MARK))
			{
				String suffix = UrlMatchHelper.getSuffix(url);
				for(int i=0;i<config.extensionList.size();i++)
				{
					ExtensionInfo ex = config.extensionList.get(i);
					if(ex.getExtension().equals(suffix))
					{
						validPeriod = ex.getValidPeriod();
						break;
					}
				}
			}
			else
			{
				int iUpdateTimeStart = url.indexOf(SINGLE_URL_CACHE_MARK); 
				int iParametersEnd = url.substring(iUpdateTimeStart).indexOf("&");
				if(iParametersEnd != -1)
				{
					String timeStr =url.substring(iUpdateTimeStart + SINGLE_URL_CACHE_MARK.length(), 
							iParametersEnd + iUpdateTimeStart);
					try
					{
						// Text that is not a number leaves the period at 0.
						validPeriod =Long.parseLong(timeStr);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					String timeStr =url.substring(iUpdateTimeStart + SINGLE_URL_CACHE_MARK.length());
					try
					{
						validPeriod =Long.parseLong(timeStr);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			CacheValidPeriodInfo cacheValidPeriodInfo = new CacheValidPeriodInfo();
			// The record is stored before the download, so it exists even when the download fails;
			// the period is in milliseconds.
			cacheValidPeriodInfo.setExpirationtime(System.currentTimeMillis()+validPeriod);
			cacheValidPeriodInfo.setUrl(url);
			
			new CacheValidPeriodDB(dbName).saveBindingId(cacheValidPeriodInfo);
			

			// 同步模式下采用同步缓存
			if (sSyncMode) {
				downloadWebResSync(url);
				entry = (DiskBasedCache.CacheEntry) mCache.get(url);
				if (entry != null) {
					LogUtil.i("WebResourceCacheManager", "download success ,url --> " + url);
					response = new WebResourceResponse(UrlMatchHelper.getMimeType(url),
							entry.getCharset(), entry.inputStream);
				} else {
					response = null;
				}
			} else {
				// The response is returned right away with "utf-8" as its charset and a stream
				// tied to the URL, and downloadWebResAsync supplies the content.
				CacheResInputStream cris = new CacheResInputStream(url);
				response = new WebResourceResponse(UrlMatchHelper.getMimeType(url), "utf-8",
						cris);
				downloadWebResAsync(cris, response);
			}
		}
		return response;
	}

	/**
	 * Holder idiom: the instance is created on first access through getInstance_2, and class
	 * loading makes its creation thread-safe.
	 */
	private static class SingletonHolder {
		static final ConfigWebResourceCacheManager INSTANCE = new ConfigWebResourceCacheManager();
	}
}
