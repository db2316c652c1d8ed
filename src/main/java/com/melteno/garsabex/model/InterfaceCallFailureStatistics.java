package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * Log value of an "interfaceCallFailure" statistics entry: the server's code (-1 when it gave none),
 * its message and the url called.
 */
public class InterfaceCallFailureStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String msg;

    private String url;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
