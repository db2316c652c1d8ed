package com.melteno.garsabex.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melteno.garsabex.model.DeviceInfo;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.toolbox.RaldavikHttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request made for a web page (the bridge's sendGet/sendPost): the answer is delivered as text.
 * A POST sends the params as a form; a GET expects them already in the url. Headers are the
 * app's usual request headers.
 *
 * @param <T> kept for the callers' declarations; the delivered type is always String
 */
public class RequestWithCustom<T> extends RaldavikRequest<String> {

    /**
     * Param values are sent as their string form.
     */
    public RequestWithCustom(Context ctx, int method, String url, Map<String, ?> params,
                             NetworkResponseListener<String> listener) {
        super(ctx, method, url, listener);
        if (method == Method.POST && params != null) {
            Map<String, String> postData = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                postData.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            setPostData(postData);
        }
    }

    /**
     * The user agent the app sends with its own requests and sets on its web views.
     */
    public static String constructUserAgent(Context context) {
        return DeviceInfo.instance(context).getUserAgent();
    }

    /**
     * The body is decoded with the charset of the response headers; if Java does not know it, the
     * request fails with a parse error.
     */
    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, RaldavikHttpHeaderParser.parseCharset(response.headers));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
