package com.melteno.garsabex.model;

import java.net.HttpURLConnection;

/**
 * What MainNetworkUtil hands a ResponseListener: code is 200 with the body in data, or the HTTP
 * status (-1 without an answer) with an error message.
 */
public class ResponseInfo {

    private int code;

    private String data;

    private String msg;

    public boolean success() {
        return code == HttpURLConnection.HTTP_OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
