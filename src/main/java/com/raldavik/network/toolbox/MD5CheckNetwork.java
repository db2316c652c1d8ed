/*
 * Wraps Volley's network layer so a request can be sent to an IP address resolved by HttpDNS
 * instead of to its host name. performRequest swaps in the IP URL with a Host header naming the
 * original host, runs the base request, and puts the original URL back on both success and error.
 * It then hands the response to HttpsUtil and returns that result.
 */
package com.raldavik.network.toolbox;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.util.HttpDNSHelper;
import com.raldavik.network.verify.HttpsUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 继承BasicNetwork，请求前尝试通过HttpDNS将域名替换为IP，请求后交给HttpsUtil处理
 */
public class MD5CheckNetwork extends BasicNetwork{

    private static int DEFAULT_POOL_SIZE = 4096;

    private Context ctx;

    /**
     *
     * @param ctx Application Context
     * @param httpStack HttpStack
     * @param pool a buffer pool that improves GC performance in copy operations
     */
    public MD5CheckNetwork(Context ctx, HttpStack httpStack, ByteArrayPool pool) {
        super(httpStack, pool);
        this.ctx = ctx;
    }

    public MD5CheckNetwork(Context ctx, HttpStack httpStack){
        this(ctx, httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        boolean isPrintLog = false;
        String originalUrl = request.getUrl();
        String ipUrl = HttpDNSHelper.getIpUrl(ctx, originalUrl);
        // A non-null IP URL requires the request to be a RaldavikRequest, since it is cast without
        // a check.
        if(ipUrl != null){
            isPrintLog = true;
            ((RaldavikRequest)request).setUrl(ipUrl);
            try {
                URL tempUrl = new URL(originalUrl);
                Map<String, String> additionalHeaders = new HashMap<>();
                // The Host header keeps the original host name visible to the server, because the
                // URL now carries only the IP.
                additionalHeaders.put("Host", tempUrl.getHost());
                ((RaldavikRequest)request).setAdditionalHeaders(additionalHeaders);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        NetworkResponse networkResponse;
        try {
            networkResponse = super.performRequest(request);
        } catch (VolleyError e) {
            // Restoring the URL before rethrowing keeps the IP form from reaching whoever handles
            // the error.
            if(ipUrl != null){
                ((RaldavikRequest)request).setUrl(originalUrl);
            }
            throw e;
        }

        // Logged before the restore, so the URL shown is the IP form.
        if (isPrintLog) {
            Log.d("HTTPDNS", "url=" + request.getUrl()
                    + " statusCode=" + networkResponse.statusCode);
        }

        if(ipUrl != null){
            ((RaldavikRequest)request).setUrl(originalUrl);
        }

        return HttpsUtil.sendHttpsRequestIfNeed(request, this, networkResponse);
    }
}
