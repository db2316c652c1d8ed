/*
 * Serializable holder for one order line with plain getters and setters and no validation, so
 * values are kept exactly as set and unset strings stay null.
 */
package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * One goods line of an order (OrderInfo.subOrders). itemPrice is in cents.
 */
public class SubOrderInfo implements Serializable {

    /**
     * Fixed version so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String itemName;

    private String itemPicUrl;

    /**
     * Cents held as a long, so 1250 stands for 12.50; with buyAmount 3 the line comes to 3750
     * cents if a caller multiplies them.
     */
    private long itemPrice;

    private int buyAmount;

    private String property;

    private String unit;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemPicUrl() {
        return itemPicUrl;
    }

    public void setItemPicUrl(String itemPicUrl) {
        this.itemPicUrl = itemPicUrl;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
