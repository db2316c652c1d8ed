package com.company.sdk.webview.connect.constant;

/**
 * HTTP methods a page may ask the native side to use.
 */
public enum MethodEnum {
    GET("GET"),
    POST("POST");

    private final String method;

    MethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
