/*
 * Serves cached copies of web resources and downloads them into a disk cache on a miss. A single
 * lazily created instance opens a DiskBasedCache under the app's files directory and initialises
 * it on a background task. getCachedWebResource consults CacheConfig: the URL must match the
 * configured extensions and one of its rules. A hit is answered from the cache entry, while a miss
 * either downloads on the calling thread (sync mode) or returns a response whose
 * CacheResInputStream a WebResDownloader fills later on the download executor.
 */
package com.company.sdk.webcache;

import android.content.Context;
import android.os.AsyncTask;

import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcache.common.cache.DiskBasedCache;
import com.company.sdk.webcache.common.cache.ICache;
import com.company.sdk.webcache.common.net.HttpConnector;
import com.company.sdk.webcache.common.util.LogUtil;
import com.company.sdk.webcache.common.util.StreamUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;

public class WebResourceCacheManager {
    protected static final String DEFAULT_CACHE_DIR = "web_cache";

    protected static boolean sSyncMode = false;
    protected static String sCacheDir = DEFAULT_CACHE_DIR;

    private Map<String,String> additionalHeaders;

    public void setAdditionalHeaders(Map<String,String> headers){
        this.additionalHeaders = headers;
    }

    public Map<String,String> getAdditionalHeaders(){
        return additionalHeaders;
    }

    protected ExecutorService mDownloadService;
    protected ICache mCache;

    protected WebResourceCacheManager() {
        // Without a global context mCache stays null, and getCachedWebResource then returns null
        // for every request.
        Context globalContext = Globals.getGlobalContext();

        if (null == globalContext) {
            LogUtil.d("WebResourceCacheManager", "context is null, disable web res cache.");
            return;
        }

        // Prefers the app-specific external files directory and falls back to a private internal
        // directory when that call gives null.
        File cacheDir = globalContext.getApplicationContext().getExternalFilesDir(sCacheDir);
        if (null == cacheDir) {
            cacheDir = globalContext.getDir(sCacheDir, Context.MODE_PRIVATE);
        }

        mCache = new DiskBasedCache(cacheDir);

        // mCache.init runs on an AsyncTask background thread, so the constructor returns before it
        // finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mCache.init();
                return null;
            }
        }.execute();
    }

    /**
     * The holder defers creating the instance until getInstance or init first touches it, and
     * class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        final static WebResourceCacheManager INSTANCE = new WebResourceCacheManager();
    }

    public static WebResourceCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public WebResourceResponse getCachedWebResource(String referUrl, String resUrl) {
        WebResourceResponse wrs = null;
        if (mCache != null) {
            CacheConfig cacheConfig = CacheConfig.getsInstance();
            if (UrlMatchHelper.isMathSuffix(cacheConfig.suffixList, resUrl)) {
                for (WebCacheRule wrp : cacheConfig.cacheRules) {
                    if (UrlMatchHelper.isMatchHost(referUrl, resUrl, wrp)) {
                        // Only the first rule whose host check passes is used; the break below
                        // ends the loop whether the lookup hit, downloaded or queued a download.
                        DiskBasedCache.CacheEntry entry = (DiskBasedCache.CacheEntry) mCache.get(resUrl);
                        if (entry != null) {
                            wrs = new WebResourceResponse(UrlMatchHelper.getMimeType(resUrl), entry.getCharset(), entry.inputStream);
                        } else {
                            //download the resource
                            if (sSyncMode) {
                                // Blocks this thread for the whole HTTP request and then re-reads
                                // the cache; if the download failed, the result stays null.
                                downloadWebResSync(resUrl);
                                DiskBasedCache.CacheEntry entry2 = (DiskBasedCache.CacheEntry) mCache.get(resUrl);
                                if (entry2 != null) {
                                    LogUtil.i("WebResourceCacheManager", "download success ,url --> " + resUrl);
                                    wrs = new WebResourceResponse(UrlMatchHelper.getMimeType(resUrl), entry2.getCharset(), entry2.inputStream);
                                }
                            } else {
                                // Answers at once with utf-8 as a provisional encoding; the
                                // downloader later sets the entry's charset and feeds the stream
                                // from the new cache entry, or sets it to null on failure.
                                CacheResInputStream cris = new CacheResInputStream(resUrl);
                                wrs = new WebResourceResponse(UrlMatchHelper.getMimeType(resUrl), "utf-8", cris);
                                downloadWebResAsync(cris, wrs);
                            }

                        }
                        break;
                    }
                }
            }
        }
        return wrs;
    }

    /**
     * Supplies the executor for asynchronous downloads; if it is not called before the first async
     * miss, a one-thread pool is created instead.
     */
    public static void init(ExecutorService executorService) {
        SingletonHolder.INSTANCE.mDownloadService = executorService;
    }

    /**
     * Synchronized so that concurrent misses create at most one fallback pool; that pool has one
     * worker and an unbounded queue, so downloads run one at a time in submission order.
     */
    protected synchronized void downloadWebResAsync(CacheResInputStream cris, WebResourceResponse webResourceResponse) {
        if(mDownloadService == null) {
            mDownloadService = new ThreadPoolExecutor(1, 1, 500L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        mDownloadService.submit(new WebResDownloader(cris, webResourceResponse));
    }

    protected void downloadWebResSync(String resUrl) {
        // run is called directly, so the request happens on the caller's thread; mCris is null
        // here, so the finally step that feeds a stream does nothing.
        Runnable task = new WebResDownloader(resUrl);
        task.run();
    }

    private class WebResDownloader implements Runnable {
        private CacheResInputStream mCris;
        /**
         * Held weakly so a queued download does not keep the response alive; once it is collected,
         * only the stream is updated.
         */
        private WeakReference<WebResourceResponse> mWebResourceRespRef;
        private String mUrl;
        /**
         * The headers set when the download was queued; a later setAdditionalHeaders call affects
         * only later downloads.
         */
        private Map<String,String> mAdditionalHeaders = additionalHeaders;

        public WebResDownloader(String url) {
            mUrl = url;
        }

        public WebResDownloader(CacheResInputStream cris, WebResourceResponse webResourceResponse) {
            mCris = cris;
            mWebResourceRespRef = new WeakReference<WebResourceResponse>(webResourceResponse);
            mUrl = cris.getUrl();
        }

        @Override
        public void run() {
            try {
                //already cached ,can't check expired time here.

                if (!sSyncMode && mCache.contain(mUrl)) {
                    return;
                }

                LogUtil.d("WebResDownloader", "startToDownload,url --> " + mUrl);

                long startTime = System.currentTimeMillis();

                HttpResponse response = HttpConnector.performRequest(mUrl,mAdditionalHeaders);//perform the request
                InputStream is = response.getEntity().getContent();
                // The whole body is read into memory before anything is stored, so a failed read
                // leaves the cache unchanged.
                byte[] bytes = StreamUtil.streamToByteArray(is);

                DiskBasedCache.CacheEntry entry = new DiskBasedCache.CacheEntry();

                //get response headers
                entry.responseHeaders = HttpConnector
                        .convertHeaders(response.getAllHeaders());

                if(entry.responseHeaders != null) {
                    entry.etag = entry.responseHeaders.get("ETag");
                }

                entry.data = bytes;

                mCache.put(mUrl, entry);

                long costTime = (System.currentTimeMillis() - startTime);

                LogUtil.i("WebResourceCacheManager",
                        "download resource with url[", mUrl, "] cost time: ", costTime);

            } catch (Exception e) {
                LogUtil.i("WebResourceCacheManager",
                        "download resource with url[", mUrl, "] fail");
                LogUtil.e("perform request error", e);
            } finally {
                // Runs after success, failure or the early return: the stream gets the cached
                // entry's data if one exists now, otherwise null.
                if (mCris != null) {
                    DiskBasedCache.CacheEntry entry = (DiskBasedCache.CacheEntry) mCache.get(mUrl);
                    if (entry != null) {
                        if (mWebResourceRespRef.get() != null) {
                            mWebResourceRespRef.get().setEncoding(entry.getCharset());
                        }
                        mCris.setInputStream(entry.inputStream);
                    }else{
                        mCris.setInputStream(null);
                    }
                }
            }
        }
    }
}
