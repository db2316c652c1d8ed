/*
 * Parses the "chosenCategory" JSON, a map from integer key to row, into rows that can scroll
 * sideways. It keeps only rows with at least LINE_NUM items, trims and tags each one, and sorts
 * them with the parent's rowComparator. When the new head has showTitle set, that same head object
 * is inserted between consecutive rows. contentRows, head and rowComparator come from MartShow.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScrollCategoryShow extends MartShow {

    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollCategoryRow>>(){};

    @Override
    public void fromJSONString(String s) {
        try{
            // The list is cleared before parsing, so a parse failure or a null result leaves it
            // empty. The null case throws at entrySet, and the catch below prints it.
            contentRows.clear();
            Map<Integer, ScrollingRow> content = (Map<Integer, ScrollingRow>) JSON.parseObject(s, typeReference);
            contentRows.clear();
            Set<Map.Entry<Integer, ScrollingRow>> contentSet = content.entrySet();

            for (Map.Entry<Integer, ScrollingRow> entry : contentSet) {
                ScrollingRow row = entry.getValue();
                // 只保留商品数不少于一行的分类
                if(row == null || row.getItemList() == null || row.getItemList().size() < ScrollCategoryRow.LINE_NUM) {
                    continue;
                }
                // The map key serves both as the sort key and as the layout index, so
                // rowComparator orders rows by whatever sortedKey it reads.
                row.setSortedKey(entry.getKey());
                row.resize(ScrollCategoryRow.LINE_NUM);
                row.setParent(this);
                row.setLayoutIndex(entry.getKey());
                contentRows.add(row);
            }
            Collections.sort(contentRows, rowComparator);
            head = new MartShowHead();
            head.showDivider = true;

            // 需要展示标题时，在各行之间插入分隔头
            if (head.showTitle && contentRows != null && !contentRows.isEmpty()) {
                List tempRows = new ArrayList<>();
                for (int i = 0; i < contentRows.size(); i++) {
                    if (i > 0) {
                        tempRows.add(head);
                    }
                    tempRows.add(contentRows.get(i));
                }
                contentRows = tempRows;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fills a cell with fixed sample values. Both shop id and item id are set to i + 1.
     */
    private void addtest( ScrollingRow.ScrollMoreCell cell,int i){
        if(cell == null){
            return ;
        }

        long id = i + 1;
        cell.setShopId(id);
        cell.setItemId(id);
        cell.setItemBrand("士力架");
        cell.setItemName("巧克力");
        cell.setItemPrice(900.0F);
        cell.setStock(4);
        cell.setLimit(true);
        cell.setLimitNum(3);
        cell.setProperty("500g/包");
        cell.setDiscount(true);
        cell.setImgUrl("http://img.example/img/n/09/06/1473149853713_6088.jpg");

        cell.setItemPromotionPrice(400.0F);
        cell.setPromotionType("满减");
    }

    public static class ScrollCategoryRow extends ScrollingRow{
        private String imgUrl;
        /**
         * Minimum number of items a row needs to be kept, and the size passed to resize.
         */
        public static final int LINE_NUM = 8;

        @Override
        public int getViewType(){
            return 17;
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


    @Override
    public String getJSONKey() {
        return "chosenCategory";
    }
}
