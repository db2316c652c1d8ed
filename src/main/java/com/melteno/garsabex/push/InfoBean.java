/*
 * Serializable bean of eleven string fields with plain getters and setters; nothing is validated
 * or converted, so a field never set stays null and each value is returned exactly as stored.
 */
package com.melteno.garsabex.push;

import java.io.Serializable;

/**
 * The push ids and position of this device, turned into a map for the web page by
 * DataInteraction.getInfo.
 */
public class InfoBean implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String mobile;

    private String identity;

    /**
     * Snake-case field names carry into the accessor names, such as getGetui_cid, so anything that
     * maps properties by name sees getui_cid rather than a camel-case form.
     */
    private String getui_cid;

    private String umeng_token;

    private String xiaomi_id;

    private String apple_token;

    private String phoneType;

    private String deviceId;

    /**
     * Coordinates are strings, so a caller holding a double such as 120.15 must turn it into text
     * like "120.15" before setting it; no range check happens here.
     */
    private String longitude;

    private String latitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getGetui_cid() {
        return getui_cid;
    }

    public void setGetui_cid(String getui_cid) {
        this.getui_cid = getui_cid;
    }

    public String getUmeng_token() {
        return umeng_token;
    }

    public void setUmeng_token(String umeng_token) {
        this.umeng_token = umeng_token;
    }

    public String getXiaomi_id() {
        return xiaomi_id;
    }

    public void setXiaomi_id(String xiaomi_id) {
        this.xiaomi_id = xiaomi_id;
    }

    public String getApple_token() {
        return apple_token;
    }

    public void setApple_token(String apple_token) {
        this.apple_token = apple_token;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
