/*
 * Holds one product for list cells: identity, image, brand, name, prices, limit, stock and shop. A
 * cell can be filled through setters, by JSON parsing (FavoriteShow reads lists of these), or by
 * copying from a Commodity.CommodityCell. getCanBuyNum combines stock with the per-buyer limit to
 * give how many units can still be bought.
 */
package com.melteno.garsabex.model;

/**
 * 通用的商品Cell
 */

public class GoodsCell extends MartShowCell {
    long itemId;      // 商品ID
    String imgUrl;    // 商品图片地址
    String itemBrand; // 商品品牌
    String itemName; // 商品名称
    String property; // 商品属性
    String itemHotIcon; // 商品标签图片

    float itemPrice;    // 价格
    float itemPromotionPrice;   // 促销价格
    boolean isLimit;    //是否限购
    boolean discount;   //是否打折

    int limitNum; //限购数量
    int buyCount; //已经购买数量
    int stock;// 库存数量

    long shopId;
    String promotionType;

    /**
     * Reports itemId as the cell's id.
     */
    @Override
    public long getId() {
        return itemId;
    }

    public GoodsCell() {
    }

    public GoodsCell(Commodity.CommodityCell commodityCell) {
        // A null source leaves a cell with default values: zero ids and prices, null text and
        // false flags.
        if (commodityCell == null)
        {
            return;
        }

        this.imgUrl = commodityCell.getDetailUrl();
        this.itemBrand = commodityCell.getBrand();
        this.itemHotIcon = commodityCell.getCornerMarkImgUrl();
        this.itemName = commodityCell.getItemName();
        this.itemPrice = commodityCell.getPrice();
        this.itemPromotionPrice = commodityCell.getPromotionPrice();
        this.itemId = commodityCell.getId();
        this.property = commodityCell.getProperty();
        // discount and isLimit come from the promotion and precheck flags; limitNum, buyCount and
        // promotionType are not copied and stay 0 or null.
        this.discount = commodityCell.isPromotionGoods();
        this.isLimit = commodityCell.isPrecheckToServer();
        this.stock = commodityCell.getQuantity();
        this.shopId = commodityCell.getShopId();
        this.goodsCount = commodityCell.getGoodsCount();

    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getItemBrand() {
        return itemBrand;
    }

    public void setItemBrand(String itemBrand) {
        this.itemBrand = itemBrand;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public float getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(float itemPrice) {
        this.itemPrice = itemPrice;
    }

    public float getItemPromotionPrice() {
        return itemPromotionPrice;
    }

    public void setItemPromotionPrice(float itemPromotionPrice) {
        this.itemPromotionPrice = itemPromotionPrice;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isDiscount() {
        // Derived from the promotion price, not from the discount field: 0 gives false, while 9.9
        // gives true.
        return itemPromotionPrice != 0;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean limit) {
        isLimit = limit;
    }

    public String getItemHotIcon() {
        return itemHotIcon;
    }

    public void setItemHotIcon(String itemHotIcon) {
        this.itemHotIcon = itemHotIcon;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    /**
     * 表示可购买的数目
     * @return
     */
    public int getCanBuyNum(){
        // Goods without a limit can be bought up to the stock; limited goods up to the smaller of
        // the stock and the remaining allowance.
        if(!isLimit){
            return stock;
        }else{
            // Stock 10, limitNum 3 and buyCount 1 give 2, and stock 1 gives 1; a buyCount above
            // limitNum gives a negative number, and a limited cell built from a CommodityCell
            // gives 0 for any stock of 0 or more.
            return (stock > (limitNum - buyCount))? (limitNum - buyCount): stock;
        }
    }
}
