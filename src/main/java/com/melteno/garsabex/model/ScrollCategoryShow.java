/*
 * Turns the chosenCategory JSON, an object of integer-keyed rows, into category rows of exactly
 * eight items each, sorted with the inherited rowComparator. Each kept row gets its key, is
 * trimmed and has its parent set inside the loop, so no second pass over the rows is needed after
 * sorting.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ScrollCategoryShow extends MartShow{

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollCategoryRow>>() {};

    @Override
    public String getJSONKey() {
        return "chosenCategory";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            contentRows.clear();
            Map<Integer, ScrollCategoryRow> map = (Map) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            Iterator<Map.Entry<Integer, ScrollCategoryRow>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,ScrollCategoryRow> entry = iter.next();
                ScrollingRow item = entry.getValue();
                // A row needs at least LINE_NUM (8) items: a row with twelve items is trimmed to
                // eight, and a row with seven items is dropped whole.
                if(item != null && item.getItemList() != null && item.getItemList().size() >= ScrollCategoryRow.LINE_NUM){
                    item.setSortedKey(entry.getKey());
                    item.resize(ScrollCategoryRow.LINE_NUM);
                    item.setParent(this);
                    contentRows.add(item);
                }
            }
            Collections.sort(contentRows, rowComparator);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Row type for this show; its private imgUrl hides the field inherited from ScrollingRow, and
     * the overridden accessors keep reads and writes on this field.
     */
    public static class ScrollCategoryRow extends ScrollingRow {
        public static final int LINE_NUM = 8;
        private String imgUrl;
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_CATEGORY;
        }

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
    private void addtest(ScrollingRow.ScrollMoreCell cell,int i){
        if(cell!=null) {
            cell.setShopId(i+1);
            cell.setItemId(i+1);
            cell.setItemBrand("士力架");
            cell.setItemName("巧克力");
            cell.setItemPrice(900.0f);
            cell.setStock(4);
            cell.setLimit(true);
            cell.setLimitNum(3);
            cell.setProperty("500g/包");
            cell.setDiscount(true);
            cell.setImgUrl("http://images.example/img/n/09/06/1473149853713_6088.jpg");
            cell.setItemPromotionPrice(400.0f);
            cell.setPromotionType("满减");
        }
    }
}
