/*
 * Holds one location record: numeric ids and city code, address, coordinates as strings, names,
 * distance, and landmark id, name and city. Two landmarks match when their landmark ids are equal
 * and their names are equal, and a landmark counts as available only when it has a non-empty
 * landmark id. set copies another instance's fields into this one, and several setters have int
 * and long (or String) overloads for the same field.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import io.github.galvodex.droidfix.AntilazyLoad;

public class Landmark extends BaseModel {
    /**
     * A fixed serialVersionUID keeps Java serialization from deriving one from the class layout.
     */
    private static final long serialVersionUID = 1L;
    private long id;
    private long communityID;
    private long cityCode;
    private String address;
    private String lng;
    private String lat;
    private String name;
    private String city;
    /**
     * dist is a text field kept apart from the numeric distance; no code here converts between
     * them.
     */
    private String dist;
    private long distance;
    private int geometryType;
    private int type;
    /**
     * landmarkId, not the numeric id, is what decides both match and isAvailable.
     */
    private String landmarkId;
    private String landmarkName;
    private String landmarkCity;
    private String cityName;
    private String referrerId;

    public Landmark() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Compares landmarkId and landmarkName with the given landmark.
     */
    public boolean match(Landmark l) {
        // When the ids match, the landmarkName values are compared; two null names count as equal.
        if (l != null && landmarkId != null && landmarkId.equals(l.getLandmarkId())
                && TextUtils.equals(landmarkName, l.getLandmarkName())) {
            return true;
        }

        return false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Accepts only a non-empty string of digits, so "0042" sets 42, while "-5" or "4.2" are
     * ignored and leave id as it was.
     */
    public void setId(String id) {
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            try {
                // Long.valueOf limits the value to long range; a larger value throws, is
                // logged, and leaves id unchanged.
                this.id = Long.valueOf(id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public long getCommunityID() {
        return communityID;
    }

    /**
     * The int overload widens into the long field; the long overload further down sets the same
     * field.
     */
    public void setCommunityID(int communityID) {
        this.communityID = communityID;
    }

    public long getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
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

    public String getLandmarkName() {
        return landmarkName;
    }

    public void setLandmarkName(String landmarkName) {
        this.landmarkName = landmarkName;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public void setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
    }

    public void setCommunityID(long communityID) {
        this.communityID = communityID;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public String getLandmarkCity() {
        return landmarkCity;
    }

    public void setLandmarkCity(String landmarkCity) {
        this.landmarkCity = landmarkCity;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    /**
     * getReferrer and setReferrerString both read and write referrerId.
     */
    public String getReferrer() {
        return referrerId;
    }

    public void setReferrerString(String referrer) {
        this.referrerId = referrer;
    }

    @Override
    public String getJSONKey() {
        return "area";
    }
    
    public void set(Landmark landmark) {
        // A null argument leaves this instance unchanged; otherwise every instance field except
        // landmarkCity is overwritten with the other's value, so landmarkCity keeps this
        // instance's value.
        if (landmark != null) {
            this.id = landmark.getId();
            this.communityID = landmark.getCommunityID();
            this.cityCode = landmark.getCityCode();
            
            this.address = landmark.getAddress();
            this.lng = landmark.getLng();
            this.lat = landmark.getLat();
            this.name = landmark.getName();
            this.city = landmark.getCity();
            this.dist = landmark.getDist();
            this.distance = landmark.getDistance();
            this.geometryType = landmark.getGeometryType();
            this.type = landmark.getType();
            this.landmarkId = landmark.getLandmarkId();
            this.landmarkName = landmark.getLandmarkName();
            this.cityName = landmark.getCityName();
            this.referrerId = landmark.getReferrer();
        }
    }
    
    public boolean isAvailable() {
        // False for both a null and an empty landmarkId; match likewise needs a non-null
        // landmarkId on this instance.
        return !TextUtils.isEmpty(landmarkId);
    }
}
