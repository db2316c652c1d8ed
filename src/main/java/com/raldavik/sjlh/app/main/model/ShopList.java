/*
 * Holds a list of shops parsed from a JSON array, merges more shops into it while skipping
 * duplicate ids, and splits it by business type into two derived lists. Only classifyShops
 * rebuilds the derived lists, so after fromJSONString, addShops or clearShops they stay stale
 * until it is called again. match returns true only when both lists share a landmark id and the
 * same shop ids.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopList extends BaseModel {

    /**
     * Primary list that every operation reads or changes. It is never reassigned, so the reference
     * getShops returns stays live.
     */
    List<Shop> shops = new ArrayList<>();
    List<Shop> oneHourShops = new ArrayList<>();
    List<Shop> globalShops = new ArrayList<>();
    String landmarkId;//定位地标ID

    @Override
    public void fromJSONString(String text) {
        try {
            // The list is cleared before parsing. Text that fails to parse, or parses to null,
            // leaves it empty instead of keeping the previous shops. landmarkId and the classified
            // lists are left as they were.
            shops.clear();
            List<Shop> data = JSON.parseArray(text, Shop.class);
            if (data != null) {
                shops.addAll(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Shop> getShops() {
        return shops;
    }

    /**
     * 添加shop
     * @param shopsList
     */
    public void addShops(List<Shop> shopsList) {
        if (shopsList == null) {
            return;
        }

        // Each incoming id is checked against shops as the list grows, so duplicates within one
        // call are dropped too. With existing ids [1, 2] and input [2, 3, 3], one shop 3 is added,
        // giving [1, 2, 3]. Null entries are skipped.
        for (Shop lShop : shopsList) {
            if (lShop == null) {
                continue;
            }
            boolean isContain = false;
            for (Shop rShop : shops) {
                if (rShop.getId() == lShop.getId()) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                this.shops.add(lShop);
            }
        }
    }

    /**
     * 将shops分成一小时达和全球购
     */
    public void classifyShops() {
        // Both lists are cleared first so repeated calls do not pile up. businessType 1 goes to
        // oneHourShops, 2 goes to globalShops, and any other value goes to neither.
        oneHourShops.clear();
        globalShops.clear();
        for (Shop shop : shops) {
            if (shop.getBusinessType() == 1) {
                oneHourShops.add(shop);
                continue;
            } else if (shop.getBusinessType() == 2) {
                globalShops.add(shop);
            }
        }
    }

    public List<Shop> getOneHourShops() {
        return oneHourShops;
    }

    public List<Shop> getGlobalShops() {
        return globalShops;
    }

    /**
     * 判断ShopList是不是相同
     *
     * @param other
     * @return
     */
    public boolean match(ShopList other) {
        // A null or empty other never matches, so two empty lists compare as different.
        if (other == null || other.getShops().size() < 1) {
            return false;
        }

        // TextUtils.equals treats two null landmark ids as equal.
        if (!TextUtils.equals(landmarkId, other.getLandmarkId())) {
            return false;
        }

        List<Shop> otherShops = other.getShops();
        if (shops.size() != otherShops.size()) {
            return false;
        }

        // Order is ignored. With equal sizes, each own id only has to appear somewhere in the
        // other list, so ids [1, 2] and [2, 1] match.
        for (Shop lShop : shops) {
            boolean isContain = false;
            for (Shop rShop : otherShops) {
                if (lShop.getId() == rShop.getId()) {
                    isContain = true;
                    break;
                }
            }

            if (!isContain) {
                return false;
            }
        }

        return true;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public void setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
    }

    /**
     * Only the primary list is cleared. oneHourShops and globalShops keep their contents until
     * classifyShops runs.
     */
    public void clearShops() {
        if (shops != null) {
            shops.clear();
        }
    }

    public static class Shop implements Serializable {

        private static final long serialVersionUID = 1L;
        private int id;
        private String name;
        private String lng;
        private String lat;
        private String address;
        private String city;
        private int tag;
        private int status;
        private int type;
        /**
         * classifyShops sorts on the values 1 and 2 and ignores the rest.
         */
        private int businessType;
        private int itemNum;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLng() {
            return lng;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLat() {
            return lat;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public int getTag() {
            return tag;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setItemNum(int itemNum) {
            this.itemNum = itemNum;
        }

        public int getItemNum() {
            return itemNum;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }
    }

    @Override
    public String getJSONKey() {
        return "shopList";
    }
}
