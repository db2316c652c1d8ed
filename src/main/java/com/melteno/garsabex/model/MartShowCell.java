/*
 * Abstract model for a shown cell, holding an id, delivery type, goods count, content URL and sort
 * key, each behind a plain getter and setter that stores the value with no checks.
 */
package com.melteno.garsabex.model;

public abstract class MartShowCell extends BaseModel {

    /**
     * Stays 0 until setId is called; nothing here keeps ids unique.
     */
    protected long id;

    /**
     * Null until set.
     */
    protected String deliveryType;

    /**
     * Starts at 0 until set.
     */
    protected int goodsCount = 0;

    protected String contentUrl;

    /**
     * MartShow's cell comparator orders cells by this key, smallest first.
     */
    protected int sortedKey;

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    /**
     * Any int is stored, including negatives.
     */
    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getSortedKey() {
        return sortedKey;
    }

    public void setSortedKey(int sortedKey) {
        this.sortedKey = sortedKey;
    }
}
