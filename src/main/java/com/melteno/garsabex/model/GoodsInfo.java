/*
 * Serializable bean for one item's cart value. The item id is the map key and is not held here.
 */
package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * One cart entry as stored under the cart key: {"<itemId>":{"count":n,"shop_id":id}}.
 */
public class GoodsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;

    /**
     * Kept as a long with the underscored name, matching the stored JSON key.
     */
    private long shop_id;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }
}
