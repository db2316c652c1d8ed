/*
 * Turns the recommendation array into fixed rows of three cells. fromJSONString clears the rows,
 * parses the array into RecommendCell beans and drops null entries. It then slices the remaining
 * list into consecutive groups of three, each wrapped in a RecommendRow with the commodity view
 * type. Rows live in the inherited contentRows list and are rebuilt in full on each non-empty
 * call.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended goods. The JSON value is an array of RecommendCell, shown like the category goods in
 * full rows of three (view type 5, GridWorkshop). HomeListAdapter finds these rows by their parent.
 */
public class Recommend extends MartShow {

    /**
     * Cells per row, also used as the loop stride, so changing it changes both the row width and
     * how many trailing cells are dropped.
     */
    private static final int RECOMMEND_PER_ROW = 3;

    @Override
    public String getJSONKey() {
        return "recommendItems";
    }

    /**
     * A null or empty string keeps the previous rows. Cells past the last full row are not shown.
     */
    @Override
    public void fromJSONString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            // Cleared inside the try and before parsing, so text that fails to parse or yields
            // null leaves no rows, whereas an empty string keeps the old ones.
            contentRows.clear();
            List<RecommendCell> cells = JSON.parseArray(jsonString, RecommendCell.class);
            // A null parse result returns here with the rows already cleared.
            if (cells == null) {
                return;
            }
            // Null array entries are dropped first, so they neither take a slot nor leave a row
            // with a gap.
            List<RecommendCell> shown = new ArrayList<RecommendCell>();
            for (RecommendCell cell : cells) {
                if (cell != null) {
                    shown.add(cell);
                }
            }
            // Only whole groups are taken. With 7 cells, i runs 0 and 3 giving two rows; then 6 +
            // 3 = 9 exceeds 7, so the seventh cell is left out. Fewer than 3 cells gives no row.
            for (int i = 0; i + RECOMMEND_PER_ROW <= shown.size(); i += RECOMMEND_PER_ROW) {
                RecommendRow row = new RecommendRow();
                row.setParent(this);
                // j walks the slice from i to i + 2, which the loop condition keeps inside the
                // list.
                for (int j = 0; j < RECOMMEND_PER_ROW; j++) {
                    row.getMartShowCells().add(shown.get(i + j));
                }
                contentRows.add(row);
            }
        } catch (Exception e) {
            // The error is printed and swallowed, leaving contentRows as cleared.
            e.printStackTrace();
        }
    }

    public static class RecommendRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_COMMODITY;
        }
    }

    /**
     * Prices are in cents. promotionStatus 1 shows the promotion price next to the price, and a
     * quantity of 0 shows the goods as sold out. buylimit 0 means no limit.
     */
    public static class RecommendCell extends MartShowCell {

        private String bigPicUrl;

        private String brand;

        private int buylimit;

        private String detailUrl;

        private String itemName;

        /**
         * An int in cents, e.g. 1250 for 12.50; promotionPrice uses the same unit.
         */
        private int price;

        private int promotionPrice;

        private int promotionStatus;

        private String property;

        private int quantity;

        private long shopId;

        private String unit;

        public String getBigPicUrl() {
            return bigPicUrl;
        }

        public void setBigPicUrl(String bigPicUrl) {
            this.bigPicUrl = bigPicUrl;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public int getBuylimit() {
            return buylimit;
        }

        public void setBuylimit(int buylimit) {
            this.buylimit = buylimit;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(int promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public int getPromotionStatus() {
            return promotionStatus;
        }

        public void setPromotionStatus(int promotionStatus) {
            this.promotionStatus = promotionStatus;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public long getShopId() {
            return shopId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
