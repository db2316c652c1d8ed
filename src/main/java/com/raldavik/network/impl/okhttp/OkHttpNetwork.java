/*
 * Wraps one OkHttpClient built from the config's millisecond timeouts, using a custom DNS resolver
 * only outside mock mode. For each request it copies every header value, picks the HTTP method
 * from the request's integer code and runs the call synchronously. The status code, full body
 * bytes and headers are returned in a CompleteResponse. Status codes are not judged here; the
 * caller decides which codes succeed and decodes gzip bodies.
 */
package com.raldavik.network.impl.okhttp;

import com.raldavik.network.Headers;
import com.raldavik.network.Network;
import com.raldavik.network.SimplyHttpConfig;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.request.BasicRequest;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>
 * 使用OkHttp进行网络请求,主要负责使用<code>BasicRequest</code>进行网络请求的执行,处理网络请求错误的情况，
 * 同时将<code>Response</code>包装成<code>CompleteResponse</code></p>
 * <p>
 * 需要完全自定义的话，可以使用实现<code>Network</code>接口的自定义类
 * </p>
 */
public class OkHttpNetwork implements Network {

    /**
     * Shared by every request made through this instance, so all of them reuse its connection pool
     * and timeouts.
     */
    private OkHttpClient mOkHttpClient;

    public OkHttpNetwork(SimplyHttpConfig config) {

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
        // In mock mode the client keeps OkHttp's default system DNS resolution.
        if(!config.isMockModel()){
            builder.dns(OkHttpDns.getInstance(config.getContext()));
        }
        mOkHttpClient = builder.build();
    }

    @Override
    public CompleteResponse performRequest(BasicRequest<?> request) throws Exception {
        //添加Header
        Headers headers = request.getHeaders();
        Request.Builder httpRequestBuilder = new Request.Builder();
        // addHeader rather than header is used, so a name with several values is sent as repeated
        // header lines.
        for (String key : headers.keySet()) {
            List<String> values = headers.getValues(key);
            for (String value : values) {
                httpRequestBuilder.addHeader(key, value);
            }
        }
        setConnectionParametersForRequest(httpRequestBuilder, request);
        //执行请求
        Request okhttpRequest = httpRequestBuilder.url(request.getUrl()).build();
        // execute() blocks the calling thread; network IOExceptions propagate to the caller's
        // IOException handling.
        Response response = mOkHttpClient.newCall(okhttpRequest).execute();
        if (response == null) {
            throw new IOException("OkHttpExecutor initialize response is NULL");
        }
        //获取返回头
        Headers responseHeaders = getResponseHeaders(response);

        // bytes() reads the whole body into memory and closes it, so large downloads are held
        // entirely in RAM.
        byte[] contents = response.body().bytes();
        CompleteResponse completeResponse = new CompleteResponse();
        completeResponse.setResponseCode(response.code());
        completeResponse.setResponseBody(contents);
        completeResponse.setResponseHeaders(responseHeaders);

        return completeResponse;
    }

    private void setConnectionParametersForRequest(Request.Builder requestBuilder,
                                                   BasicRequest<?> request) {
        // Integer method codes from BasicRequest map to HTTP verbs. Code -1 posts a raw body only
        // when one exists; otherwise the builder keeps OkHttp's default GET.
        switch (request.getMethod()) {
            case -1:
                //自定义 POST RAW
                byte[] body = request.getBody();
                if (body != null) {
                    RequestBody requestBody = RequestBody.create(
                            MediaType.parse(request.getContentType()), body);
                    requestBuilder.post(requestBody);
                }
                break;
            case 3:
                requestBuilder.delete();
                break;
            case 0:
                requestBuilder.get();
                break;
            case 7:
                requestBuilder.patch(createRequestBody(request));
                break;
            case 1:
                requestBuilder.post(createRequestBody(request));
                break;
            case 2:
                requestBuilder.put(createRequestBody(request));
                break;
            case 4:
                requestBuilder.head();
                break;
            case 5:
                requestBuilder.method("OPTIONS", null);
                break;
            case 6:
                requestBuilder.method("TRACE", null);
                break;
            // An unmapped code throws IllegalStateException, which the executor reports through
            // its general Throwable catch.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private Headers getResponseHeaders(Response response) {
        okhttp3.Headers headers = response.headers();
        // Each name may carry several values, and each one is added separately so none are lost.
        Set<String> keys = headers.names();
        Iterator<String> iterator = keys.iterator();
        Headers responseHeaders = new Headers();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<String> values = headers.values(key);
            if (values != null && values.size() > 0) {
                for (int index = 0; index < values.size(); ++index) {
                    responseHeaders.add(key, values.get(index));
                }
            }
        }
        return responseHeaders;
    }

    /**
     * Returns null when the request has no body; otherwise the body is sent with the request's own
     * content type.
     */
    private RequestBody createRequestBody(BasicRequest<?> request) {
        byte[] body = request.getBody();
        if (body == null) return null;
        return RequestBody.create(MediaType.parse(request.getContentType()), body);
    }
}
