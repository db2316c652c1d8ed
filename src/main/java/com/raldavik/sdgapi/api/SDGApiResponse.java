/*
 * Immutable result of a 2xx request, as built by SDGApiEngine.
 */
package com.raldavik.sdgapi.api;

import java.util.Map;

/**
 * 成功（2xx）的响应：状态码、按响应字符集解码的响应体和响应头
 */
public class SDGApiResponse {

    private final int code;

    private final String data;

    /**
     * Holds one value per header name, the first one the connection reported.
     */
    private final Map<String, String> headers;

    public SDGApiResponse(int code, String data, Map<String, String> headers) {
        this.code = code;
        this.data = data;
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
