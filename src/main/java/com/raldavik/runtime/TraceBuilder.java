/*
 * Collects public tracking fields through chained setters for AppTraceTool.build. The fields are
 * package-private and are read directly there, and a field left unset stays null or false so build
 * skips it.
 */
package com.raldavik.runtime;

/**
 * 埋点公共信息，交给 AppTraceTool.build 生效；只有设置过的项会被更新
 */
public class TraceBuilder {

    String city;
    /**
     * Marks that location was called, since the two doubles cannot show whether they were set.
     */
    boolean hasLocation;
    double latitude;
    double longitude;
    String phone;
    String shopIds;
    String ua;
    String udid;

    /**
     * The constructor is private, so instances come only from here.
     */
    public static TraceBuilder obtain() {
        return new TraceBuilder();
    }

    private TraceBuilder() {
    }

    public TraceBuilder city(String city) {
        this.city = city;
        return this;
    }

    public TraceBuilder location(double latitude, double longitude) {
        this.hasLocation = true;
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public TraceBuilder phone(String phone) {
        this.phone = phone;
        return this;
    }

    public TraceBuilder shopIds(String shopIds) {
        this.shopIds = shopIds;
        return this;
    }

    public TraceBuilder ua(String ua) {
        this.ua = ua;
        return this;
    }

    public TraceBuilder udid(String udid) {
        this.udid = udid;
        return this;
    }
}
