/*
 * Expands each integer-keyed happy-life block from JSON into a header row followed by one row per
 * goods item. For each entry with at least one goods entry, fromJSONString adds a HeadRowV4_5
 * carrying the top texts and content URL. It then adds single-item HappyLifeRow instances whose
 * sort key is the map key times 100 plus the item index. Afterwards the rows are sorted by sort
 * key, and every row, header included, gets this section as parent.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HappyLifeShow extends MartShow {

    /**
     * Captures Map<Integer, HappyLifeRow> so fastjson builds typed rows, including their goods
     * lists, from each map value.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, HappyLifeRow>>() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    };

    public HappyLifeShow() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public String getJSONKey() {
        return "happyLife";

    }

    public static class HappyLifeRow extends MartShowRow {
        /**
         * Minimum goods count an entry needs before any rows are built from it.
         */
        public static final int LINE_NUM = 1;
        private String topLeftText;
        private String topRightText;
        private String bottomText;
        private String contentUrl;
        private List<GoodsCell> itemList = new ArrayList<GoodsCell>();

        public HappyLifeRow() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_HAPPY_LIFE;
        }

        @Override
        public List<MartShowCell> getMartShowCells() {
            // cells is refilled from itemList on every call, so the returned list, which is the
            // shared cells field, mirrors the current itemList; a null itemList yields an empty
            // list.
            cells.clear();
            if (itemList != null) {
                cells.addAll(itemList);
            }
            return cells;
        }
        
        @Override
        public void checkEmptyCell() {
            // The inherited step strips nulls from cells; itemList needs its own pass because
            // getMartShowCells rebuilds cells from it.
            super.checkEmptyCell();
            removeEmptyCell(itemList);
        }

        public String getTopLeftText() {
            return topLeftText;
        }

        public void setTopLeftText(String topLeftText) {
            this.topLeftText = topLeftText;
        }

        public String getTopRightText() {
            return topRightText;
        }

        public void setTopRightText(String topRightText) {
            this.topRightText = topRightText;
        }

        public String getBottomText() {
            return bottomText;
        }

        public void setBottomText(String bottomText) {
            this.bottomText = bottomText;
        }

        public List<GoodsCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<GoodsCell> itemList) {
            this.itemList = itemList;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

    }

    @Override
    public void fromJSONString(String jsonString) {
        try {

            // Only contentRows is cleared here; contentCells keeps whatever it held before.
            Map<Integer, HappyLifeRow> map = (Map) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();

            for (Iterator<Map.Entry<Integer, HappyLifeRow>> iter = map.entrySet().iterator(); iter
                    .hasNext();) {
                Map.Entry<Integer, HappyLifeRow> entry = iter.next();
                HappyLifeRow item = entry.getValue();

                // Entries that are null or have a null or empty goods list are skipped and add no
                // header.
                if (item != null && item.getItemList() != null && item.getItemList().size() >= HappyLifeRow.LINE_NUM) {
                    HeadRowV4_5 rowHead = new HeadRowV4_5();
                    rowHead.setLeftText(item.getTopLeftText());
                    rowHead.setRightText(item.getTopRightText());
                    rowHead.setContentUrl(item.getContentUrl());
                    this.contentRows.add(rowHead);

                    // one row per goods item; the last one carries the bottom text
                    for (int i = 0; i < item.getItemList().size(); i++) {
                        HappyLifeRow newRow = new HappyLifeRow();
                        newRow.setParent(this);
                        if (i == item.getItemList().size() - 1) {
                            newRow.setBottomText(item.getBottomText());
                            newRow.setContentUrl(item.getContentUrl());
                        }

                        if (item.getItemList().get(i) != null) {
                            newRow.getItemList().add(item.getItemList().get(i));
                            // Example: map key 2 with three goods gives keys 200, 201 and 202;
                            // keys from different entries stay apart while an entry has fewer than
                            // 100 goods.
                            newRow.setSortedKey(entry.getKey() * 100 + i);
                            this.contentRows.add(newRow);
                        }
                    }
                }
            }

            Collections.sort(contentRows, rowComparator);
            
            // The header rows got no parent when they were created, so this loop is what links
            // them, along with every item row, to this section.
            for (MartShowRow row : contentRows) {
                row.setParent(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
