/*
 * Signals a failed request, carrying the HTTP status, or -1 with a cause when no status was
 * received.
 */
package com.raldavik.sdgapi.api;

/**
 * 请求失败：网络异常或非 2xx 响应。code 为 HTTP 状态码，没有响应时为 -1
 */
public class SDGApiException extends Exception {

    private final int code;

    public SDGApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Used for network errors, so the code is always -1 here.
     */
    public SDGApiException(String message, Throwable cause) {
        super(message, cause);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
