/*
 * Response type for a luck check, extending CommonResponse with one entry that pairs a
 * HongBaoStatus with a UserCheck. Every member is a plain getter or setter, and nothing is
 * validated or derived here, so parts that are never set stay null and numbers stay 0.
 */
package com.melteno.garsabex.model;

import com.raldavik.customnetwork.response.CommonResponse;

import java.io.Serializable;

public class CheckLuckGame extends CommonResponse {

    /**
     * Null until setEntry runs, so code that reads getEntry().getUsercheck() has to check both
     * levels for null.
     */
    private OrderLuckEntry entry;

    public static class OrderLuckEntry {

        HongBaoStatus hongbaostatus;

        UserCheck usercheck;

        public HongBaoStatus getHongbaostatus() {
            return hongbaostatus;
        }

        public void setHongbaostatus(HongBaoStatus hongbaostatus) {
            this.hongbaostatus = hongbaostatus;
        }

        public UserCheck getUsercheck() {
            return usercheck;
        }

        public void setUsercheck(UserCheck usercheck) {
            this.usercheck = usercheck;
        }
    }

    public static class UserCheck {

        /**
         * Both ids are primitive longs, so an id that was never set reads as 0, not null.
         */
        long activityId;

        long orderId;

        public long getActivityId() {
            return activityId;
        }

        public void setActivityId(long activityId) {
            this.activityId = activityId;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * Of the three nested classes, only this one implements Serializable, so it is the only one
     * that can be passed where a Serializable is required.
     */
    public static class HongBaoStatus implements Serializable{
        int tuancount;

        int allcount;

        int tomorrowexpire;

        public int getTuancount() {
            return tuancount;
        }

        public void setTuancount(int tuancount) {
            this.tuancount = tuancount;
        }

        public int getAllcount() {
            return allcount;
        }

        public void setAllcount(int allcount) {
            this.allcount = allcount;
        }

        public int getTomorrowexpire() {
            return tomorrowexpire;
        }

        public void setTomorrowexpire(int tomorrowexpire) {
            this.tomorrowexpire = tomorrowexpire;
        }
    }

    public OrderLuckEntry getEntry() {
        return entry;
    }

    public void setEntry(OrderLuckEntry entry) {
        this.entry = entry;
    }
}
