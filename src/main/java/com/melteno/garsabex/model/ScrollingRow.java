/*
 * Base row type for the shows in this package. It holds a list of item cells plus an image and a
 * content URL, and exposes the items as generic cells. Subclasses trim the list with resize and
 * supply their own view type.
 */
package com.melteno.garsabex.model;

import java.util.List;

public class ScrollingRow extends MartShowRow{
    protected List<ScrollMoreCell> itemList;
    protected String imgUrl;
    protected String contentUrl;

    @Override
    public List<MartShowCell> getMartShowCells() {
        // The inherited cells list is cleared and refilled on each call, so repeated calls never
        // duplicate items, and a null itemList gives an empty list. The returned list is the
        // shared cells field, so a later call changes it.
        cells.clear();
        if(itemList != null) {
            cells.addAll(itemList);
        }
        return cells;
    }

    @Override
    public void checkEmptyCell() {
        // Runs the base check first, then applies the inherited empty-cell removal to itemList.
        super.checkEmptyCell();
        removeEmptyCell(itemList);
    }

    @Override
    public int getViewType() {
        // The base returns -1; each subclass in this package overrides it with a MartShowFactory
        // view type.
        return -1;
    }

    public List<ScrollMoreCell> getItemList() {
        return itemList;
    }

    public void setItemList(List<ScrollMoreCell> itemList) {
        this.itemList = itemList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Removes items from the end until at most LINE_NUM remain, working backwards so that removals
     * do not shift indices still to visit. For example, size 5 with LINE_NUM 3 removes index 4 and
     * then index 3. A null list, or one already at or below the limit, is left alone.
     */
    protected void resize(int LINE_NUM){
        if(itemList != null){
            int size = itemList.size();
            for(int i=size-1; i>= LINE_NUM; --i){
                itemList.remove(i);
            }
        }
    }
    /**
     * Item cell used by these rows; it adds an ad text and a people count to the goods fields.
     */
    public static class ScrollMoreCell extends GoodsCell{
        String itemAdText;
        int itemPeopleCount;
        public String getItemAdText() {
            return itemAdText;
        }

        public void setItemAdText(String itemAdText) {
            this.itemAdText = itemAdText;
        }
        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
        public int getItemPeopleCount() {
            return itemPeopleCount;
        }

        public void setItemPeopleCount(int itemPeopleCount) {
            this.itemPeopleCount = itemPeopleCount;
        }
    }
}
