/*
 * Mutable message with public fields; obtain() returns a fresh instance on every call, with no
 * pooling.
 */
package com.raldavik.glue;

/**
 * SActionManager 分发的消息，各字段的含义由发出 action 的一方约定
 */
public class SActionMessage {
    public int what;
    public int arg1;
    public int arg2;
    public String msg;
    public Object argObject;
    public Object obj;

    public static SActionMessage obtain() {
        return new SActionMessage();
    }
}
