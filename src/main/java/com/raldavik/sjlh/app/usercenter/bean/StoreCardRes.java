/*
 * Holds a stored-value card response: the CommonResponse fields plus an entry with two int
 * balances, an open flag and a status string, behind plain getters and setters. Unlike
 * IdCardProfile, neither class here implements Serializable. getEntry returns null until an entry
 * is set.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

public class StoreCardRes extends CommonResponse {

    private StoreCard entry;

    public static class StoreCard {
        private int allBalance;
        private int availableBalance;
        private boolean isOpen;
        private String status;

        public int getAllBalance() {
            return allBalance;
        }

        public void setAllBalance(int allBalance) {
            this.allBalance = allBalance;
        }

        public int getAvailableBalance() {
            return availableBalance;
        }

        public void setAvailableBalance(int availableBalance) {
            this.availableBalance = availableBalance;
        }

        public boolean isOpen() {
            return isOpen;
        }

        /**
         * The isOpen field is exposed as the property open, through setOpen and isOpen rather than
         * setIsOpen.
         */
        public void setOpen(boolean open) {
            isOpen = open;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public StoreCard getEntry() {
        return entry;
    }

    public void setEntry(StoreCard entry) {
        this.entry = entry;
    }
}
