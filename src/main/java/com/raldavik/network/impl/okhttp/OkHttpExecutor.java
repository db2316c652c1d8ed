/*
 * Runs each request as a background task, or inline in mock mode, and checks the configured cache
 * first. An unexpired cached entry is parsed and returned without touching the network. An expired
 * entry adds conditional headers, so a 304 reply can reuse the cached body. A fresh 200 reply is
 * gunzipped if needed, checked against an optional MD5 header, parsed by the request, saved to the
 * cache asynchronously, and its cookies stored. Any failure becomes an error response, and the
 * finally block hands exactly one response to ResponseDelivery.
 */
package com.raldavik.network.impl.okhttp;

import android.os.SystemClock;
import android.text.TextUtils;

import com.raldavik.async.AsyncExecutor;
import com.raldavik.network.HeaderIntercept;
import com.raldavik.network.Headers;
import com.raldavik.network.Network;
import com.raldavik.network.NetworkExecutor;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.SimplyHttpConfig;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.response.BasicResponse;
import com.raldavik.network.response.ResponseDelivery;
import com.raldavik.network.tools.Logger;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.cache.CacheControl;
import com.raldavik.runtime.cache.CacheEntry;
import com.raldavik.runtime.cache.CacheKey;
import com.raldavik.utils.DateUtils;
import com.raldavik.utils.IOUtils;
import com.raldavik.network.util.Md5Util;
import com.raldavik.cornerstone.utils.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * 实现了 <code>NetworkExecutor</code>，定义了网络请求的执行方式以及缓存策略
 */
public class OkHttpExecutor implements NetworkExecutor {

    /**
     * 如果请求超过这么多毫秒，会在日志里面记录
     */
    private static int SLOW_REQUEST_THRESHOLD_MS = 800;

    /**
     * Set through setHeaderIntercept; while it is null, request headers go out without this extra
     * rewriting step.
     */
    private HeaderIntercept mHeaderIntercept;
    private Network mOkHttpNetwork;
    private ResponseDelivery mResponseDelivery;
    /**
     * When true, the task runs on the caller's thread and the result is delivered directly rather
     * than posted, so callers get their response synchronously.
     */
    private boolean isMockModel = false;

    /**
     * Builds its own OkHttpNetwork and delivery object from the config, so each executor owns a
     * separate HTTP client.
     */
    private OkHttpExecutor(SimplyHttpConfig config) {
        isMockModel = config.isMockModel();
        mOkHttpNetwork = new OkHttpNetwork(config);
        mResponseDelivery = new ResponseDelivery();
    }

    public static OkHttpExecutor createNetworkExecutor(SimplyHttpConfig config) {
        OkHttpExecutor executor = new OkHttpExecutor(config);
        return executor;
    }

    @Override
    public void execute(final BasicRequest<?> requestEvent) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Stays null unless a branch below assigns it; the finally block turns a null into
                // a "Response is Null!" error, so delivery never receives null.
                BasicResponse response = null;
                String requestUrl = null;
                // Kept at -1 until the server answers, so failure traces for errors before a reply
                // (offline, bad URI, I/O failure) report -1.
                int statusCode = -1;
                try {
                    // This check comes before the cache lookup, so even an unexpired cached entry
                    // is not served while the device is offline.
                    if (!NetworkUtil.isAvailable(SimplyHttp.getContext())) {
                        throw new RuntimeException("Network is not available!");
                    }

                    // 获取Header
                    Headers headers = requestEvent.getHeaders();
                    requestUrl = requestEvent.getUrl();

                    // 读取缓存
                    ICache iCache = SimplyHttp.getConfig().getCache();
                    CacheKey cacheKey = CacheKey.obtain(requestUrl, requestEvent.getCacheControl());
                    CacheControl cacheControl = cacheKey.getCacheControl();
                    CacheEntry cacheEntry = null;
                    // The cache is read only when the key carries a cache control that allows
                    // caching; otherwise cacheEntry stays null and the request always goes to the
                    // network.
                    if (cacheControl != null && cacheControl.shouldCache()) {
                        cacheEntry = iCache.get(cacheKey);
                    }
                    if (cacheEntry != null) {
                        if (!cacheEntry.isExpired()) {
                            // 返回缓存数据
                            Headers responseHeaders = CacheExecutor.getResponseHeaders(cacheEntry);
                            byte[] responseData = CacheExecutor.getResponseBody(cacheEntry);
                            response = BasicResponse.success(performParseResponse(requestEvent, responseHeaders, responseData));
                            // Returning inside the try still runs the finally block, which is what
                            // actually delivers this cached response.
                            return;
                        } else {
                            // 增加缓存的头
                            if (!TextUtils.isEmpty(cacheEntry.etag)) {
                                // Conditional headers let the server answer 304 Not Modified,
                                // which the status handling below turns back into the cached body.
                                headers.set("If-None-Match", cacheEntry.etag);
                            }
                            if (cacheEntry.lastModified > 0) {
                                headers.set("If-Modified-Since", DateUtils.formatMillisToGMT(cacheEntry.lastModified));
                            }
                        }
                    }

                    // 修改Header
                    if (mHeaderIntercept != null) {
                        // Runs after the conditional headers are set, so the intercept sees them
                        // and may override them.
                        mHeaderIntercept.header(requestUrl, headers);
                    }
                    // Timing starts here, so the logged duration covers URI parsing, cookie
                    // loading, the network call and gzip decoding, but not the cache lookup.
                    long startTimeMs = SystemClock.elapsedRealtime();
                    // A malformed URL throws URISyntaxException, which is not an IOException and
                    // so lands in the Throwable catch with only its message kept.
                    URI uri = new URI(requestUrl);
                    headers.addCookie(uri, SimplyHttp.getConfig().getCookieManager());

                    // 执行请求
                    CompleteResponse completeResponse = mOkHttpNetwork.performRequest(requestEvent);
                    statusCode = completeResponse.getResponseCode();
                    byte[] responseData = completeResponse.getResponseBody();
                    Headers responseHeaders = completeResponse.getResponseHeaders();

                    // 处理响应
                    byte[] contents;
                    // A 304 is accepted only when a cached entry exists; for example, a 304 with
                    // cacheEntry null falls into the last branch and throws "Response error,
                    // code:304". Cached headers fill in any names the 304 reply lacks.
                    if (statusCode == 304 && cacheEntry != null) {
                        contents = cacheEntry.data;
                        CacheExecutor.mergeResponseHeaders(cacheEntry, responseHeaders);
                    } else if (statusCode == 200) {
                        contents = getResponseBody(responseHeaders, responseData, requestUrl);
                    } else {
                        throw new RuntimeException("Response error, code:" + statusCode + ",url:" + requestUrl);
                    }
                    long requestDurationMs = SystemClock.elapsedRealtime() - startTimeMs;

                    logSlowRequests(requestDurationMs, requestEvent, contents, statusCode);

                    // 保存Cookie
                    try {
                        // A cookie-store failure is only logged and does not fail the request.
                        SimplyHttp.getConfig().getCookieManager().put(uri, responseHeaders.toResponseHeaders());
                    } catch (IOException e) {
                        Logger.e(e, "Save cookie filed: " + uri.toString() + ".");
                    }

                    // Parsing happens before caching, so a body that is empty or fails to parse
                    // throws here and is never written to the cache.
                    response = BasicResponse.success(performParseResponse(requestEvent, responseHeaders, contents));

                    // 保存缓存
                    if (cacheControl != null && cacheControl.shouldCache()) {
                        // saveCache recycles the key once the asynchronous write is done; the else
                        // branch recycles it immediately, because nothing else will use it.
                        saveCache(cacheKey, responseHeaders, contents);
                    } else {
                        cacheKey.recycle();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CommonError error = new CommonError(ex);
                    error.setMessage(ex.getMessage());
                    response = BasicResponse.error(error);
                    AppTraceTool.traceRequestFail(requestUrl, ex.getMessage(), statusCode);
                } catch (Throwable t) {
                    t.printStackTrace();
                    CommonError error = new CommonError();
                    error.setMessage(t.getMessage());
                    response = BasicResponse.error(error);
                    AppTraceTool.traceRequestFail(requestUrl, t.getMessage(), statusCode);
                } finally {
                    // 防止出现异常的情况。
                    if (response == null) {
                        CommonError error = new CommonError();
                        error.setMessage("Response is Null!");
                        response = BasicResponse.error(error);
                        AppTraceTool.traceRequestFail(requestUrl, error.getMessage(), statusCode);
                    }

                    // In mock mode, delivery always runs inline, even if the request asks for the
                    // main thread.
                    if (!isMockModel && requestEvent.isOnMainThread()) {
                        mResponseDelivery.post(requestEvent, response);
                    } else {
                        mResponseDelivery.run(requestEvent, response);
                    }
                }

            }
        };

        if (isMockModel) {
            task.run();
        } else {
            AsyncExecutor.submit(task);
        }
    }

    @Override
    public void setHeaderIntercept(HeaderIntercept intercept) {
        mHeaderIntercept = intercept;
    }

    /**
     * The write runs on AsyncExecutor, after the response may already be delivered. The key is
     * recycled inside the task, so callers must not touch it after passing it in.
     */
    private void saveCache(final CacheKey key, final Headers responseHeaders, final byte[] data) {
        AsyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Headers are stored as a single-string-per-name map; CacheExecutor later splits
                // multi-value entries on "; " when rebuilding them.
                Map<String, String> headers = responseHeaders.toRequestHeaders();
                SimplyHttp.getConfig().getCache().put(key, data, headers);
                key.recycle();
            }
        });
    }


    /**
     * Rejects a null or zero-length body before parsing and treats a null parse result as failure,
     * so a successful response always carries a non-null object.
     */
    private Object performParseResponse(BasicRequest request, Headers headers, byte[] responseData) throws Exception {
        if (responseData == null || responseData.length < 1) {
            throw new RuntimeException("Response body empty!");
        }
        Object result = request.parseResponse(headers, responseData);
        if (result == null) {
            throw new RuntimeException("Parse response body failed!");
        }
        return result;
    }

    /**
     * Returns the body decompressed when Content-Encoding mentions gzip, and unchanged otherwise.
     * A value such as "gzip, deflate" also matches, because contains() is used.
     */
    private byte[] getResponseBody(Headers headers, byte[] responseData, String url) throws Exception {
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        try {
            // 服务器返回压缩后的数据
            String encoding = headers.getContentEncoding();
            if (encoding != null && encoding.contains("gzip")) {
                inputStream = new ByteArrayInputStream(responseData);
                if (encoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[100];
                int len;
                // Copies in 100-byte chunks until read() returns -1 at end of stream.
                while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
                    bos.write(buf, 0, len);
                }
                data = bos.toByteArray();
            } else {
                data = responseData;
            }
            //check content md5
            String headerMd5 = headers.getValue("x-oss-meta-md5");
            String realMd5 = headers.getValue("Content-MD5");
            if (!TextUtils.isEmpty(headerMd5)) {
                String dataMd5 = Md5Util.stringMD5(data);
                if (!TextUtils.equals(dataMd5, headerMd5)) {
                    AppTraceTool.traceRequestIncomplete(url);
                } else {
                    Logger.d("x-oss-meta-md5 verify OK!, head Md5:" + headerMd5 + ", body Md5:" + dataMd5);
                }
            } else if (!TextUtils.isEmpty(realMd5)) {
            }
            return data;
        } catch (IOException ex) {
            ex.printStackTrace();
            // A gzip read failure is rethrown, so the caller reports its real cause.
            throw ex;
        } finally {
            // Both streams are closed on every exit, including the rethrow above.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * Logs requests that took over SLOW_REQUEST_THRESHOLD_MS to complete.
     */
    private void logSlowRequests(long requestLifetime, BasicRequest<?> request,
                                 byte[] responseContents, int statusCode) {
        // Strictly greater: an 800 ms request is not logged, but an 801 ms request is logged and
        // traced.
        if (requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
            Logger.d(String.format("HTTP response for request=<%s> [lifetime=%d], [size=%s], "
                            + "[rc=%d]", request, requestLifetime,
                    responseContents != null ? responseContents.length : "null",
                    statusCode));
            AppTraceTool.traceRequestDelay(request.getUrl(), requestLifetime, statusCode);
        }
    }

    /**
     * Converts a stored CacheEntry back into the Headers and body the executor parses, for both
     * fresh hits and 304 revalidation.
     */
    public static class CacheExecutor {
        private CacheExecutor() {

        }

        public static Headers getResponseHeaders(CacheEntry cacheEntry) {
            Headers headers = new Headers();
            Map<String, String> headerMap = null;
            if (cacheEntry != null) {
                headerMap = cacheEntry.responseHeaders;
            }
            if (headerMap == null) {
                return headers;
            }
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                String value = headerMap.get(key);
                if (value != null) {
                    // A stored value such as "a=1; b=2" becomes two separate values under the same
                    // name; any value that itself contains "; " is split the same way.
                    String[] params = value.split("; ");
                    for (String param : params) {
                        headers.add(key, param);
                    }
                }
            }
            return headers;
        }

        public static Headers mergeResponseHeaders(CacheEntry cacheEntry, Headers responseHeaders) {
            Map<String, String> headerMap = null;
            if (cacheEntry != null) {
                headerMap = cacheEntry.responseHeaders;
            }
            if (headerMap == null) {
                return responseHeaders;
            }
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                String value = headerMap.get(key);
                // Only names absent from the 304 reply are copied, so headers sent by the server
                // win over cached ones.
                if (!responseHeaders.containsKey(key) && value != null) {
                    String[] params = value.split("; ");
                    for (String param : params) {
                        responseHeaders.add(key, param);
                    }
                }

            }
            return responseHeaders;
        }

        public static byte[] getResponseBody(CacheEntry cacheEntry) {
            // A null entry yields an empty array, which performParseResponse then rejects as
            // "Response body empty!".
            byte[] responseBody = new byte[0];
            if (cacheEntry != null) {
                responseBody = cacheEntry.data;
            }
            return responseBody;
        }
    }
}
