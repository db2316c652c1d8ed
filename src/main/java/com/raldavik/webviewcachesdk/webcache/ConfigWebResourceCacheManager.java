/*
 * Decides, for a URL the web view requests, whether to answer it from a local cache or from the
 * network, and builds the WebResourceResponse either way. getCachedWebResource routes each URL.
 * Cacheable ones, as judged by isNeedCache, go through getWebResourceResponseFromCacheOrNetwork,
 * which serves a stored entry unless its MD5 differs from the configured value. Certain HTML pages
 * go straight to the network. Network loads return a response at once, and its stream is filled
 * when the queued request finishes. The singleton holds one piece of shared state, the post
 * parameters, which are attached to every network request built after they are set.
 */
package com.raldavik.webviewcachesdk.webcache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.network.NetworkController;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.network.WCache;
import com.raldavik.network.data.ByteArrayHeaderInfo;
import com.raldavik.network.toolbox.CustomHttpHeaderParser;
import com.raldavik.network.toolbox.WDiskBasedCache;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CacheResRequest;
import com.raldavik.network.toolbox.util.HeaderPaserUtil;
import com.raldavik.network.util.Md5Util;
import com.raldavik.webviewcachesdk.Config;
import com.raldavik.webviewcachesdk.data.ExtensionJsonInfo;
import com.raldavik.webviewcachesdk.webcache.common.Globals;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ConfigWebResourceCacheManager {
    // 自动加载的参数
    private Map<String, String> postParams;

    /**
     * Holder class delays creating the instance until getInstance is first called, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        static final ConfigWebResourceCacheManager INSTANCE = new ConfigWebResourceCacheManager();
    }

    public static ConfigWebResourceCacheManager getInstance() {
        return ConfigWebResourceCacheManager.SingletonHolder.INSTANCE;
    }

    /**
     * 设置自动加载的post参数
     *
     * @param postParams
     */
    public void setPostParams(Map<String, String> postParams) {
        // The map is stored by reference and read by each network request built after this call;
        // null means no post data is attached.
        this.postParams = postParams;
    }

    public void syncClearAllCache() {
        NetworkController.getInstance().clear(Globals.getGlobalContext());
    }

    /**
     * Returns null when there is no cache or when the URL falls into neither branch below.
     */
    public WebResourceResponse getCachedWebResource(String referUrl, String url) {
        WebResourceResponse response = null;
        WCache mCache = NetworkController.getInstance().getCache(Globals.getGlobalContext());
        if (mCache == null) {
            return response;
        }
        // 如果满足缓存配置，则缓存切返回； 如果是native缓存请求，缓存并返回
        if (isNeedCache(url)) {
            Config config = Config.getInstance();
            response = getWebResourceResponseFromCacheOrNetwork(url, config);
        } else if (url.startsWith(NetworkGlobals.getReplacedHtmlHttpPrefix()) && UrlHelper.getSuffix(url).equalsIgnoreCase("html")) {
            if (UrlHelper.isMatchQuery(url, "native_cache")) {
                response = getWebResourceResponseFromNetwork(url, true);
            } else {
                response = getWebResourceResponseFromNetwork(url, false);
            }
        }

        return response;
    }

    /**
     * A URL is cacheable only if it has a native_cache query or a suffix listed in
     * config.extensions, and at least one rule in config.cacheRules accepts it, so an empty rule
     * list always gives false.
     */
    public boolean isNeedCache(String url) {
        boolean isCache = false;
        Config config = Config.getInstance();

        String mHost;

        try {
            URL pageURL = new URL(url);
            mHost = pageURL.getHost();
        } catch (MalformedURLException e) {
            // An unparsable URL is passed on whole as the host, so host-based rules see the full
            // string.
            mHost = url;
        }

        if (UrlHelper.isMatchQuery(url, "native_cache") || UrlMatchHelper.isMathSuffix(config.extensions, url)) {
            // 验证host是否满足缓存规则
            for (WebCacheRule webCacheRule : config.cacheRules) {
                if (UrlMatchHelper.isMatchHost(mHost, url, webCacheRule)) {
                    isCache = true;
                    break;
                }
            }
        }
        return isCache;
    }

    /**
     * 从缓存中获取资源数据，如果缓存中不存在该资源数据，则从网络获取
     *
     * @param url
     * @param config
     * @return
     */
    private WebResourceResponse getWebResourceResponseFromCacheOrNetwork(String url, Config config) {
        Globals.getGlobalContext();
        // 获取缓存数据
        Cache.Entry entry = getCacheEntry(url);
        if (entry != null) {
            // 判断MD5值是否一致，不一致，从网络获取
            String oldMd5 = Md5Util.stringMD5(entry.data);
            // The expected digest is looked up under NetworkGlobals.getUrl(url), not the cache
            // key; if either digest is null or empty, the cached copy is served without
            // comparison.
            String verify = (String) Config.getInstance().getVerifyMap().get(NetworkGlobals.getUrl(url));
            if (oldMd5 != null && !oldMd5.equals("") && verify != null && !verify.equals("") && !oldMd5.equalsIgnoreCase(verify)) {
                SLog.e("oldMd5", "" + oldMd5);
                SLog.e("verify", "" + verify);
                SLog.e("MD5校验不通过，需要从网络获取——ConfigWebResourceCacheManager", "" + url);
                // Refetching deletes the stale entry first and stores the new response.
                return getWebResourceResponseFromNetwork(url, true);
            } else {
                String charset = CustomHttpHeaderParser.parseCharset(entry.responseHeaders);
                // MIME type comes from the URL and charset from the stored headers, so the cached
                // body is returned without any request.
                WebResourceResponse response = new WebResourceResponse(UrlHelper.getMimeType(url), charset, new ByteArrayInputStream(entry.data));
                return response;
            }
        } else {
            SLog.e("没有缓存url", "" + url);
            return getWebResourceResponseFromNetwork(url, true);
        }
    }

    /**
     * 从网络获取资源数据
     *
     * @param url
     * @param shouldCache
     * @return
     */
    private WebResourceResponse getWebResourceResponseFromNetwork(final String url, boolean shouldCache) {
        // 先删除相关缓存
        getInstance().delete(url);
        // 生成获取网络资源的流对象
        final CacheResInputStream cris = new CacheResInputStream(url);
        // 通过流对象，生成响应
        final WebResourceResponse wrs = new WebResourceResponse(UrlHelper.getMimeType(url), "utf-8", cris);

        // The response is returned before this request completes; the listeners later give the
        // stream the downloaded body, or null on an error or an empty reply.
        CacheResRequest req = new CacheResRequest(
                Globals.getGlobalContext(),
                Request.Method.GET,
                url,
                new ResponseListener<ByteArrayHeaderInfo>() {
                    @Override
                    public void onResponse(ByteArrayHeaderInfo response) {
                        if (response == null) {
                            cris.setInputStream(null);
                        } else {
                            SLog.e("正常加载资源完成", "" + url);
                            cris.setInputStream(new ByteArrayInputStream(response.getData()));
                            if (response.getResponseHeaders() != null) {
                                // The utf-8 set above is only a default; the server's charset
                                // replaces it when headers are present.
                                wrs.setEncoding(HeaderPaserUtil.getCharset(response.getResponseHeaders()));
                            }
                        }
                    }
                },
                new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cris.setInputStream(null);
                    }
                }
        );
        if (postParams != null) {
            req.setPostData(postParams);
        }
        // The period from getCacheValidPeriod, driven by native_cache values or per-extension
        // settings, becomes the request's valid period.
        req.setValidPeriod(getCacheValidPeriod(url));
        req.setShouldCache(shouldCache);
        req.setPriority(Request.Priority.HIGH);
        SLog.e("-----正常加载－add－url", url);
        NetworkController.getInstance().addToRequestQueue(Globals.getGlobalContext(), req);
        return wrs;
    }

    public WCache getCache(){
        WCache mCache = NetworkController.getInstance().getCache(Globals.getGlobalContext());
        return mCache;
    }

    /**
     * 根据url，获取cache entry
     *
     * @param url
     * @return
     */
    public Cache.Entry getCacheEntry(String url) {
        WCache mCache = getCache();
        if (mCache == null) {
            return null;
        }
        Cache.Entry cacheEntry = null;

        // Looks the key up in the cache first, then, only for a disk-based cache, in its asset
        // store; null means neither has it.
        String key = NetworkGlobals.getCacheKey(url);
        cacheEntry = mCache.get(key);
        if (cacheEntry == null) {
            if (mCache instanceof WDiskBasedCache) {
                WDiskBasedCache wbc = (WDiskBasedCache) mCache;
                cacheEntry = wbc.getFromAsset(key);
            }
        }

        if (cacheEntry == null) {
            SLog.e("获取缓存，缓存不存在", "cacheKey=" + key + " url=" + url);
            return null;
        }

        return cacheEntry;
    }

    /**
     * 判断缓存中是否存在指定url资源的数据
     *
     * @param url
     * @return
     */
    public boolean isHasCache(String url) {
        Cache.Entry cacheEntry = getCacheEntry(url);
        if (cacheEntry == null) {
            return false;
        }
        return true;
    }

    /**
     * 删除url对应的cache entry
     *
     * @param url
     */
    public void delete(String url) {
        // Does nothing when no cache is available.
        WCache mCache = getCache();
        if(mCache != null){
            mCache.remove(NetworkGlobals.getCacheKey(url));
        }
    }

    /**
     * Period in milliseconds: a native_cache query sets it (a week unless its value parses as a
     * long); otherwise the first extension entry equal to the URL's suffix supplies it; if neither
     * applies, the initial value below is returned.
     */
    public long getCacheValidPeriod(String url) {
        Config config = Config.getInstance();
        long validPeriod = -1702967296L;
        if (UrlHelper.isMatchQuery(url, "native_cache")) {
            validPeriod = 7*24*60*60*1000; // 默认一周
            String nativeCacheValue = UrlHelper.getQueryValue(url, "native_cache");
            if (nativeCacheValue != null && !nativeCacheValue.equals("")) {
                try {
                    // A non-numeric value such as native_cache=abc is ignored, leaving the
                    // one-week default.
                    validPeriod = Long.parseLong(nativeCacheValue);
                } catch (NumberFormatException e) {
                }
            }
        } else {
            // 获取后缀
            String suffix = UrlHelper.getSuffix(url);
            // 获取后缀的过期时间
            List<ExtensionJsonInfo> extensionList = null;
            if(null != config && null != config.getConfigInfo()) {
                extensionList = config.getConfigInfo().getExtensions();
            }
            if(null != extensionList) {
                for (int i = 0; i < extensionList.size(); i++) {
                    ExtensionJsonInfo ex = extensionList.get(i);
                    // Comparison is exact and case-sensitive, so an entry "JS" does not match the
                    // suffix "js".
                    if (ex.getExtension().equals(suffix)) {
                        validPeriod = ex.getValidPeriod();
                        break;
                    }
                }
            }
        }
        return validPeriod;
    }

    public void flush() {
        NetworkController.getInstance().flush();
    }

    public void close() {
        NetworkController.getInstance().close();
    }

    public String getCacheDir() {
        return NetworkController.getInstance().getCacheDir(Globals.getGlobalContext());
    }

}
