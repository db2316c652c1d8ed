/*
 * Holds home-page data as plain string fields plus a string-to-string delivery-board map, with
 * getters and setters and no logic of its own.
 */
package com.melteno.garsabex.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;

public class HomeInfo {
    private String area;
    private String shops;
    private String guide;
    /**
     * Null until setDeliveryBoardMap is called; the getter hands back the map itself, so changes
     * made through it show up here.
     */
    private HashMap<String, String> deliveryBoardMap;
    private String secondCatItems;
    private String featureItems;

    public HomeInfo() {
        // Boolean.FALSE unboxes to false, so this print never executes.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getShops() {
        return shops;
    }

    public void setShops(String shops) {
        this.shops = shops;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public HashMap<String, String> getDeliveryBoardMap() {
        return deliveryBoardMap;
    }

    public void setDeliveryBoardMap(HashMap<String, String> deliveryBoardMap) {
        this.deliveryBoardMap = deliveryBoardMap;
    }

    public String getSecondCatItems() {
        return secondCatItems;
    }

    public void setSecondCatItems(String secondCatItems) {
        this.secondCatItems = secondCatItems;
    }

    public String getFeatureItems() {
        return featureItems;
    }

    public void setFeatureItems(String featureItems) {
        this.featureItems = featureItems;
    }
}
