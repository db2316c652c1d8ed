/*
 * Plain data holder for one address record: ids, receiver contact, two address text parts,
 * coordinates, city, a free-text mark and a distance. Fields with underscores are exposed through
 * getters and setters of the same spelling, so bean-based property names keep those underscores.
 * The only logic is the two checks on mark.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

public class Address {

    private long id;
    private long userId;
    /**
     * is_default is a long rather than a boolean, and this class attaches no meaning to its
     * values.
     */
    private long is_default;
    private long gender;
    private String address_part1;
    private String address_part2;
    private String receiver_name;
    private String receiver_mobile;
    /**
     * Coordinates are raw doubles with no range check; an unset coordinate reads as 0.0.
     */
    private double lng;
    private double lat;
    private long bdll_corrected_id;
    private String city;
    private String mark;
    /**
     * The accessor pair is isLatest/setLatest, so under JavaBean naming the property is "latest",
     * not "isLatest".
     */
    private boolean isLatest;
    private long distance;


    /**
     * Compares mark with a fixed string constant using TextUtils.equals, which gives false when
     * mark is null and the constant is not.
     */
    public boolean isHome(){
        return  TextUtils.equals(mark, "\u5bb6");
    }
    /**
     * Same test as isHome against a different constant, so for any one mark at most one of the two
     * checks is true.
     */
    public boolean isCompany(){
        return  TextUtils.equals(mark, "\u516c\u53f8");
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress_part1() {
        return address_part1;
    }

    public void setAddress_part1(String address_part1) {
        this.address_part1 = address_part1;
    }

    public String getAddress_part2() {
        return address_part2;
    }

    public void setAddress_part2(String address_part2) {
        this.address_part2 = address_part2;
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

    public long getBdll_corrected_id() {
        return bdll_corrected_id;
    }

    public void setBdll_corrected_id(long bdll_corrected_id) {
        this.bdll_corrected_id = bdll_corrected_id;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isLatest() {
        return isLatest;
    }

    public void setLatest(boolean latest) {
        isLatest = latest;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getIs_default() {
        return is_default;
    }

    public void setIs_default(long is_default) {
        this.is_default = is_default;
    }

    public long getGender() {
        return gender;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }
}
