/*
 * Serializable bean for the red-dot reply. The count sits one level down in Entry, which is itself
 * Serializable so that the nested object serializes too.
 */
package com.melteno.garsabex.model;

import java.io.Serializable;

/**
 * Reply of hongbao/getRedDot: {status, entry:{couponCount}}. A count above 0 shows the coupon dot.
 */
public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean status;

    /**
     * Starts as an empty Entry, so getEntry() returns non-null with a count of 0 unless
     * setEntry(null) is called.
     */
    private Entry entry = new Entry();

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        private int couponCount;

        public int getCouponCount() {
            return couponCount;
        }

        public void setCouponCount(int couponCount) {
            this.couponCount = couponCount;
        }
    }
}
