package com.raldavik.network.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley's header parsing, with utf-8 instead of ISO-8859-1 as the charset when the response
 * names none.
 */
public class RaldavikHttpHeaderParser {

    public static final String DEFAULT_CHARSET = "utf-8";

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    public static String parseCharset(Map<String, String> headers) {
        if (headers == null) {
            return DEFAULT_CHARSET;
        }
        return HttpHeaderParser.parseCharset(headers, DEFAULT_CHARSET);
    }
}
