/*
 * Fetches web resources straight from the network for a WebView without storing them. Each request
 * becomes a WebResourceResponse right away. In asynchronous mode a WebResDownloader on an executor
 * fills its stream, and in synchronous mode the download runs on the calling thread before the
 * response is built. All requests share one singleton, its optional extra request headers and one
 * executor.
 */
package com.company.sdk.webcustomconfig.webcache;

import android.content.Context;

import com.company.sdk.webcache.CacheResInputStream;
import com.company.sdk.webcache.UrlMatchHelper;
import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcache.common.net.HttpConnector;
import com.company.sdk.webcache.common.util.LogUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;

public class ConfigWebResourceNoCacheManager {

	private static boolean sSyncMode = false;

	private ExecutorService mDownloadService;

	/**
	 * Sent with every request and captured when each download is created, so replacing the map
	 * only affects downloads created later.
	 */
	private Map<String, String> additionalHeaders;
	
	public void setAdditionalHeaders(Map<String, String> additionalHeaders) {
		this.additionalHeaders = additionalHeaders;
	}

	public Map<String, String> getAdditionalHeaders() {
		return additionalHeaders;
	}

	/**
	 * A missing global context is only logged; construction goes on regardless.
	 */
	private ConfigWebResourceNoCacheManager() {
		Context context = Globals.getGlobalContext();
		if (context == null) {
			LogUtil.d("WebResourceCacheManager", "context is null, disable web res cache.");
		}
	}

	public static ConfigWebResourceNoCacheManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public WebResourceResponse getNoCachedWebResource(String referUrl,
			String url) {
		return getWebResourceResponseFromNetwork(url);
	}

	private WebResourceResponse getWebResourceResponseFromNetwork(String url) {
		WebResourceResponse wrs = null;
		// 为了获取Http Response的Headers，才使用SyncResInputStream
		if (sSyncMode) {
			SyncResInputStream sris = new SyncResInputStream();
			downloadWebResSync(url, sris);
			wrs = new WebResourceResponse(UrlMatchHelper.getMimeType(url),
					sris.getCharset(), sris.getInputStream());
		} else {
			CacheResInputStream cris = new CacheResInputStream(url);
			wrs = new WebResourceResponse(UrlMatchHelper.getMimeType(url),
					"utf-8", cris);
			downloadWebResAsync(cris, wrs);
		}
		return wrs;
	}

	/**
	 * Replaces the executor used for async downloads; without it, a default pool is created on the
	 * first download.
	 */
	public static void init(ExecutorService executorService) {
		SingletonHolder.INSTANCE.mDownloadService = executorService;
	}

	/**
	 * Synchronized so that two threads cannot both create the default pool. That pool has one
	 * thread and an unbounded queue, so downloads run one at a time in submission order.
	 */
	private synchronized void downloadWebResAsync(CacheResInputStream cris,
			WebResourceResponse webResourceResponse) {
		if (mDownloadService == null) {
			mDownloadService = new ThreadPoolExecutor(1, // core thread pool
															// size
					1, // maximum thread pool size
					500, // time to wait before resizing pool
					TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		mDownloadService.submit(new WebResDownloader(cris, webResourceResponse,
				additionalHeaders));
	}

	/**
	 * Runs on the caller's thread, so the stream and headers are set on sris before this returns,
	 * unless the request throws.
	 */
	private void downloadWebResSync(String url, SyncResInputStream sris) {
		Runnable runnable = new WebResDownloader(url, sris, additionalHeaders);
		runnable.run();
	}

	private static class SingletonHolder {
		static final ConfigWebResourceNoCacheManager INSTANCE = new ConfigWebResourceNoCacheManager();
	}

	/**
	 * Built either for the sync path, where it fills a SyncResInputStream, or for the async path,
	 * where it feeds a CacheResInputStream and updates the response's encoding. The fields for the
	 * other path stay null, and run() tests them to pick what to set.
	 */
	private class WebResDownloader implements Runnable {

		private CacheResInputStream mCris;
		private String mUrl;
		/**
		 * Weak, so a queued download does not keep alive a response the WebView has dropped; in
		 * that case the encoding update is skipped.
		 */
		private WeakReference<WebResourceResponse> mWebResourceRespRef;
		private SyncResInputStream mSris;
		private Map<String, String> mAdditionalHeaders;

		public WebResDownloader(String url, SyncResInputStream sris,
				Map<String, String> additionalHeaders) {
			super();
			this.mUrl = url;
			this.mSris = sris;
			this.mAdditionalHeaders = additionalHeaders;
		}

		public WebResDownloader(CacheResInputStream cris,
				WebResourceResponse webResourceResponse,
				Map<String, String> additionalHeaders) {
			super();
			this.mCris = cris;
			this.mWebResourceRespRef = new WeakReference<WebResourceResponse>(
					webResourceResponse);
			this.mUrl = cris.getUrl();
			this.mAdditionalHeaders = additionalHeaders;
		}

		@Override
		public void run() {
			try {
				LogUtil.d("WebResDownloader", "startToDownload,url --> " + mUrl);
				long start = System.currentTimeMillis();
				HttpResponse httpResponse = HttpConnector.performRequest(mUrl,
						mAdditionalHeaders);
				InputStream inputStream = httpResponse.getEntity().getContent();
				Map<String, String> responseHeaders = HttpConnector
						.convertHeaders(httpResponse.getAllHeaders());
				if (mSris != null) {
					mSris.setInputStream(inputStream);
					mSris.responseHeaders = responseHeaders;
				}
				// The async response was built with "utf-8"; here its encoding is replaced by the
				// charset taken from the response headers.
				if (mCris != null) {
					mCris.setInputStream(inputStream);
					if (mWebResourceRespRef.get() != null) {
						mWebResourceRespRef.get().setEncoding(
								HttpConnector.getCharset(responseHeaders));
					}
				}

				long cost = System.currentTimeMillis() - start;
				LogUtil.i("WebResourceCacheManager", "download resource with url[", mUrl,
						"] cost time: ", cost);
			} catch (Exception e) {
				// Any exception is only logged, and the stream then never receives input.
				LogUtil.i("WebResourceCacheManager", "download resource with url[", mUrl, "] fail");
				LogUtil.e("perform request error", e);
			}
		}

	}
}
