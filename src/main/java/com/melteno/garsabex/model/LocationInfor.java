/*
 * Holds one location's coordinates, name, address, distance and city and community identifiers in
 * a mutable record. It can be filled field by field through setters or copied in bulk from a
 * Landmark by set(). set() parses the landmark's string id and coordinates into numbers only when
 * they are non-empty. Fields whose source string is empty therefore keep their earlier values,
 * while plain string and numeric fields are always overwritten.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

public class LocationInfor {
    /**
     * Chinese labels meaning current location, nearby location and relevant location.
     */
    public static final String CURRENT = "当前位置";
    public static final String NEARBY = "附近位置";
    public static final String RELEVANT = "相关位置";

    public static final int LOCATION = 0;
    public static final int ADDRESS = 1;

    private int origin;
    private int referType;
    private long landmarkId;
    private String city;
    private String typeViewName;
    private double lat;
    private double lng;
    private String name;
    private String address;
    private long distance;
    private long communityID;
    private long cityCode;
    private String dist;
    private int geometryType;
    private int type;

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getReferType() {
        return referType;
    }

    public void setReferType(int referType) {
        this.referType = referType;
    }

    /**
     * The id is stored in landmarkId, the same field set() fills from the landmark's id string.
     */
    public long getId() {
        return landmarkId;
    }

    public void setId(long landmarkId) {
        this.landmarkId = landmarkId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTypeViewName() {
        return typeViewName;
    }

    public void setTypeViewName(String typeViewName) {
        this.typeViewName = typeViewName;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getCommunityID() {
        return communityID;
    }

    public void setCommunityID(long communityID) {
        this.communityID = communityID;
    }

    public long getCityCode() {
        return cityCode;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public int getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(int geometryType) {
        this.geometryType = geometryType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Copies a Landmark into this object in place; the fields are written in the order below.
     */
    public void set(Landmark landmark){
        // A null landmark leaves every field unchanged.
        if(landmark == null)
            return;
        // TextUtils.isEmpty is true for null or "", so a missing id keeps the current one. A
        // non-numeric id throws NumberFormatException before any field is written.
        if(!TextUtils.isEmpty(landmark.getLandmarkId()))
            setId(Long.parseLong(landmark.getLandmarkId()));
        // Name and address are copied as-is, so a null from the landmark replaces an existing
        // value, unlike the parsed fields.
        setName(landmark.getLandmarkName());
        setAddress(landmark.getAddress());
        // For example, "31.5" becomes 31.5. An unparsable value throws after id, name and address
        // have already been updated.
        if(!TextUtils.isEmpty(landmark.getLat()))
            setLat(Double.parseDouble(landmark.getLat()));
        if(!TextUtils.isEmpty(landmark.getLng()))
            setLng(Double.parseDouble(landmark.getLng()));
        // The remaining values are copied directly, with no emptiness check.
        setCity(landmark.getCity());
        setDistance(landmark.getDistance());
        setCommunityID(landmark.getCommunityID());
        setCityCode(landmark.getCityCode());
        setDist(landmark.getDist());
        setGeometryType(landmark.getGeometryType());
        setType(landmark.getType());
    }
}
