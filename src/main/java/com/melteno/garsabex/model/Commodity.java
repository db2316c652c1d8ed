/*
 * Turns category-item JSON into display rows for a MartShow section. fromJSONString parses a JSON
 * array into CommodityItem objects. It then uses row() to cut each category's CommodityCell list
 * into CommodityRow groups of three, and appends a MartShowHead for the category, followed by that
 * category's rows, to the inherited contentRows. setPageTag then stamps every entry of contentRows
 * with a page number, heads included. Cate, CommodityItem and CommodityCell are plain data
 * holders, and CommodityRow only supplies the view type.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Commodity extends MartShow {

    /**
     * Categories from the latest parse; each parse of non-empty input replaces this list with the
     * one fastjson returns.
     */
    private List<CommodityItem> allCats = new ArrayList<>();

    /**
     * Row width for row(). A category with 5 items gives one row of 3 and its last 2 items are not
     * shown. A category with 2 items gets no head and no rows.
     */
    private static final int COMMODITY_PER_ROW = 3;

    /**
     * Key paired with this section; fromJSONString parses the text as a JSON array of
     * CommodityItem objects.
     */
    @Override
    public String getJSONKey() {
        return "secondCatItems";
    }

    @Override
    public void fromJSONString(String jsonString) {
        // Null or empty input returns at once and keeps the rows from the previous parse.
        // Malformed JSON is not caught here, so its exception reaches the caller after allCats and
        // contentRows have already been cleared.
        if (!TextUtils.isEmpty(jsonString)){
            allCats.clear();
            contentRows.clear();
            allCats = JSON.parseArray(jsonString, CommodityItem.class);
            for (CommodityItem cate:allCats) {
                // row() returns null when the category's item list is null or has fewer than three
                // items, so that category is skipped and gets no head.
                List<MartShowRow> rows = row(cate.getItemList(),COMMODITY_PER_ROW);
                if ( rows != null && rows.size() > 0) {
                    // A head is added only when at least one full row exists, so a heading never
                    // appears without items under it.
                    MartShowHead head = new MartShowHead(cate.cat);

                    head.setParent(this);

                    head.moreUrl = cate.cat.catUrl;

                    contentRows.add(head);

                    // Rows follow their head directly, so contentRows reads head, rows, head,
                    // rows, in the order the categories were parsed.
                    for (MartShowRow row : rows) {
                        contentRows.add(row);
                    }
                }

            }
        }
    }


    /**
     * Tags only the entries now in contentRows, heads included. Rows added by a later
     * fromJSONString are not tagged, so call this after parsing.
     */
    public void setPageTag(int page){

        for (MartShowRow row : contentRows) {
            row.pageTag = page;
        }
    }

    // Groups the cells into full rows of itemPerRow; returns null if there are fewer cells than one row.
    protected List<MartShowRow> row(List<CommodityCell> allCells,int itemPerRow){
        // Example with 7 cells and itemPerRow 3: i=0 takes cells 0-2, i=3 takes cells 3-5, and i=6
        // stops because 6+3 exceeds 7, so cell 6 is left out. The loop test keeps i+j inside the
        // list. itemPerRow has to be positive, and this class passes 3.
        if (allCells != null && allCells.size() >= itemPerRow) {
            List<MartShowRow> result = new ArrayList<>();
            for (int i = 0; i + itemPerRow <= allCells.size(); i += itemPerRow) {
                CommodityRow row = new CommodityRow();
                // Each row points back to this Commodity as its parent.
                row.setParent(this);
                for (int j = 0; j < itemPerRow; j++) {
                    row.getMartShowCells().add(allCells.get(i+j));
                }
                result.add(row);
            }
            return result;
        }
        else
            return null;
    }

    /**
     * Category data from the JSON. fromJSONString passes the whole object to the MartShowHead
     * constructor and reads catUrl for the head's link.
     */
    public static class Cate implements Serializable {
        long id;

        long parentId;

        int isShow;

        int itemCount;

        int sort;

        String name;

        String iconUrl;

        String catUrl;

        public String getCatUrl() {
            return catUrl;
        }

        public void setCatUrl(String catUrl) {
            this.catUrl = catUrl;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getParentId() {
            return parentId;
        }

        public void setParentId(long parentId) {
            this.parentId = parentId;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }
    }

    /**
     * One category and its items as parsed from the array. If itemList is null or holds fewer than
     * three items, fromJSONString shows nothing for this category.
     */
    public static class CommodityItem implements Serializable{
        Cate cat;
        List<CommodityCell> itemList;

        public Cate getCat() {
            return cat;
        }

        public void setCat(Cate cat) {
            this.cat = cat;
        }

        public List<CommodityCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<CommodityCell> itemList) {
            this.itemList = itemList;
        }
    }

    /**
     * Data for one product tile, filled by fastjson from an itemList entry and later placed in a
     * CommodityRow.
     */
    public static class CommodityCell extends MartShowCell {

        int activityTags;
        int buylimit;
        int isDeleted;
        int itemStatus;
        int price;
        int promotionStatus;
        int promotionType;
        int quantity;
        int promotionPrice;

        int catListPosition;

        boolean shopInterSell;

        String cornerMarkImgUrl;


        long level;
        long catId;
        long shopId;
        long spuId;

        String barcode;
        String bigPicUrl;
        String brand;
        String feature;
        String fullReduceDesc;
        String itemName;
        String promotionEndTime;
        String promotionStartTime;
        String property;
        String shopName;
        String unit;
        String detailUrl;

        List<Long> firstFrontCatId;
        List<Long> secondFrontCatId;
        List<String> tagNames;

        boolean precheckToServer;

       public static final int TYPE_PANIC_BUY = 1;
        public static final int TYPE_PROMOTION = 2;

        /**
         * True only when promotionStatus is exactly 1; any other value, including the default 0,
         * counts as not on promotion.
         */
        public boolean isPromotionGoods(){
            return promotionStatus == 1;
        }

        public boolean isShopInterSell() {
            return shopInterSell;
        }

        public void setShopInterSell(boolean shopInterSell) {
            this.shopInterSell = shopInterSell;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public int getActivityTags() {
            return activityTags;
        }

        public void setActivityTags(int activityTags) {
            this.activityTags = activityTags;
        }

        public int getBuylimit() {
            return buylimit;
        }

        public void setBuylimit(int buylimit) {
            this.buylimit = buylimit;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public int getItemStatus() {
            return itemStatus;
        }

        public void setItemStatus(int itemStatus) {
            this.itemStatus = itemStatus;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getPromotionStatus() {
            return promotionStatus;
        }

        public void setPromotionStatus(int promotionStatus) {
            this.promotionStatus = promotionStatus;
        }

        public int getPromotionType() {
            return promotionType;
        }

        public void setPromotionType(int promotionType) {
            this.promotionType = promotionType;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getPromotionPrice() {
            return promotionPrice;
        }

        public void setPromotionPrice(int promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public long getLevel() {
            return level;
        }

        public void setLevel(long level) {
            this.level = level;
        }

        public long getCatId() {
            return catId;
        }

        public void setCatId(long catId) {
            this.catId = catId;
        }

        /**
         * These use an id field this class does not declare, so they act on the inherited one.
         */
        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
        }

        public long getShopId() {
            return shopId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        public long getSpuId() {
            return spuId;
        }

        public void setSpuId(long spuId) {
            this.spuId = spuId;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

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

        public String getFeature() {
            return feature;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public String getFullReduceDesc() {
            return fullReduceDesc;
        }

        public void setFullReduceDesc(String fullReduceDesc) {
            this.fullReduceDesc = fullReduceDesc;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getPromotionEndTime() {
            return promotionEndTime;
        }

        public void setPromotionEndTime(String promotionEndTime) {
            this.promotionEndTime = promotionEndTime;
        }

        public String getPromotionStartTime() {
            return promotionStartTime;
        }

        public void setPromotionStartTime(String promotionStartTime) {
            this.promotionStartTime = promotionStartTime;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public List<Long> getFirstFrontCatId() {
            return firstFrontCatId;
        }

        public void setFirstFrontCatId(List<Long> firstFrontCatId) {
            this.firstFrontCatId = firstFrontCatId;
        }

        public List<Long> getSecondFrontCatId() {
            return secondFrontCatId;
        }

        public void setSecondFrontCatId(List<Long> secondFrontCatId) {
            this.secondFrontCatId = secondFrontCatId;
        }

        public List<String> getTagNames() {
            return tagNames;
        }

        public void setTagNames(List<String> tagNames) {
            this.tagNames = tagNames;
        }

        public int getCatListPosition() {
            return catListPosition;
        }

        public void setCatListPosition(int catListPosition) {
            this.catListPosition = catListPosition;
        }

        public String getCornerMarkImgUrl() {
            return cornerMarkImgUrl;
        }

        public void setCornerMarkImgUrl(String cornerMarkImgUrl) {
            this.cornerMarkImgUrl = cornerMarkImgUrl;
        }

        public boolean isPrecheckToServer() {
            return precheckToServer;
        }

        public void setPrecheckToServer(boolean precheckToServer) {
            this.precheckToServer = precheckToServer;
        }
    }

    /**
     * Every row made by row() is of this type, so every item row in the section reports
     * VIEW_TYPE_COMMODITY, while the category heads are MartShowHead objects.
     */
    public static class CommodityRow extends MartShowRow{

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_COMMODITY;
        }
    }
}
