/*
 * Parses the recommendFavorite block, a JSON object keyed by integers whose values are goods
 * groups, and flattens it into display rows. Each group with at least two goods yields a header
 * row followed by rows of exactly two goods. The new rows get sort keys derived from the group
 * key, the list is sorted with rowComparator, and then every row is pointed back at this show.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 猜你喜欢模块
 */

public class FavoriteShow extends MartShow{
    /**
     * Tells fastjson to read object keys as Integer and values as FavoriteRow.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, FavoriteRow>>() {};

    @Override
    public String getJSONKey() {
        return "recommendFavorite";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, FavoriteRow> favoriteRowMap =
                    (Map) JSON.parseObject(jsonString, typeReference);

            // Cleared only after a successful parse, so a malformed string leaves the earlier rows
            // in place.
            contentRows.clear();

            Iterator<Map.Entry<Integer, FavoriteRow>> iter = favoriteRowMap.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<Integer, FavoriteRow> entry = iter.next();
                FavoriteRow item = entry.getValue();
                // A group that is null or has fewer than LINE_NUM goods produces neither a header
                // nor rows.
                if(item != null && item.getItemList() != null && item.getItemList().size() >= FavoriteRow.LINE_NUM){

                    // Header.
                    FavoriteHeaderShow header = new FavoriteHeaderShow(item);
                    header.setTitle(item.getTopText());
                    contentRows.add(header);

                    // 需要拆分
                    if(item.getItemList().size() % FavoriteRow.LINE_NUM != 0) { // 最后一行不全
                        item.getItemList().remove(item.getItemList().size()-1);
                    }
                    for (int i = 0; i< item.getItemList().size(); i+=FavoriteRow.LINE_NUM){
                        FavoriteRow row = new FavoriteRow();
                        row.setParent(this);
                        for(int j = 0; j < FavoriteRow.LINE_NUM; j++) {
                            row.getItemList().add(item.getItemList().get(i+j));
                        }
                        // Keeps a group's rows together and in order: group 3 with 4 goods gives
                        // keys 300 and 302, and groups stay apart while each has at most 100
                        // goods.
                        row.setSortedKey(entry.getKey() * 100 + i);
                        contentRows.add(row);
                    }
                }
            }

            Collections.sort(contentRows, rowComparator);
            for(MartShowRow row : contentRows) {
                row.setParent(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class FavoriteRow extends MartShowRow {
        public static final int LINE_NUM = 2;
        private String topText;
        private List<GoodsCell> itemList = new ArrayList<GoodsCell>();

        @Override
        public List<MartShowCell> getMartShowCells() {
            // Rebuilds the inherited cells list from itemList on each call, so changes to itemList
            // show up on the next call.
            cells.clear();

            if (itemList != null) {
                cells.addAll(itemList);
            }

            return cells;
        }

        @Override
        public void checkEmptyCell() {
            super.checkEmptyCell();
            // Also strips empty cells from itemList, the list that getMartShowCells copies from.
            removeEmptyCell(itemList);
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_FAVORITE;
        }

        public String getTopText() {
            return topText;
        }

        public void setTopText(String topText) {
            this.topText = topText;
        }

        public List<GoodsCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<GoodsCell> itemList) {
            this.itemList = itemList;
        }
    }
}
