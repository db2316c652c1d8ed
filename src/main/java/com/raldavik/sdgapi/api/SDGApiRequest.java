/*
 * Mutable description of one request, filled in by the caller and read by SDGApiEngine: url,
 * method, header map and form body.
 */
package com.raldavik.sdgapi.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求：url、方法（默认 GET）、请求头和 POST 的表单体
 */
public class SDGApiRequest {

    private String url;

    /**
     * false means GET; SDGApiEngine sends only GET or POST.
     */
    private boolean post = false;

    private String bodyData;

    /**
     * The getter returns this same map, so headers added through it are also sent.
     */
    private final Map<String, String> propertys = new HashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public String getBodyData() {
        return bodyData;
    }

    /**
     * POST 时作为 application/x-www-form-urlencoded 请求体发送
     */
    public void setBodyData(String bodyData) {
        this.bodyData = bodyData;
    }

    /**
     * 加入请求头，同名覆盖；null 忽略
     */
    public void addPropertys(Map<String, String> propertys) {
        if (propertys != null) {
            // A header with an existing name is replaced; names are compared by exact case, so
            // "content-type" and "Content-Type" both stay.
            this.propertys.putAll(propertys);
        }
    }

    public Map<String, String> getPropertys() {
        return propertys;
    }
}
