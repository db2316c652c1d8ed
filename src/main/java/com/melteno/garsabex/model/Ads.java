/*
 * Turns a JSON object of carousel ad entries with integer keys into one content row of ad cells
 * for this module. fromJSONString clears contentRows, parses through the LinkedHashMap type
 * reference, stamps each non-null item with its integer key as its sorted key, sorts the cells
 * with the inherited cellComparator, and adds the row. AdsRow takes its view type from
 * MartShowFactory and carries an integer tag. AdsItem holds each ad's fields behind getters and
 * setters. getJSONKey returns the fixed key "cyclePage", which fromJSONString also compares
 * against.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 轮播图模块
 */
public class Ads extends MartShow {
    private static final int MIN_SIZE = 1;

    /**
     * Parses the JSON object into a map with integer keys. LinkedHashMap keeps the items in the
     * order they appear in the JSON.
     */
    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, Ads.AdsItem>>() {
    };

    /**
     * Clears the old rows first, so each parse replaces the content. An empty JSON object leaves
     * no row. Any exception is caught and printed, and because the row is added last, contentRows
     * then stays empty.
     */
    @Override
    public void fromJSONString(String jsonString) {
        try {
            contentRows.clear();
            Map resultMap = (Map) JSON.parseObject(jsonString, typeReference);
            // The raw Map from the parse is iterated as Integer-to-AdsItem entries, which depends
            // on typeReference producing exactly those key and value types.
            Iterator<Map.Entry<Integer, Ads.AdsItem>> iterator = resultMap.entrySet().iterator();
            if (!iterator.hasNext()) return;
            if (resultMap.size() < MIN_SIZE && "cyclePage".equals(getJSONKey())) {
                return;
            }
            // All items go into a single row, each keeping its JSON key as its sorted key before
            // the cellComparator sort.
            Ads.AdsRow row = new Ads.AdsRow();
            // The row is linked back to this module before any cell is added, so the row always
            // knows the module that owns it.
            row.setParent(this);
            while (iterator.hasNext()) {
                Map.Entry<Integer, Ads.AdsItem> entry = iterator.next();
                Ads.AdsItem cell = entry.getValue();
                // A null value, such as "3": null in the JSON, is skipped, so it gets no sorted
                // key and no place in the row.
                if (cell == null) {
                    continue;
                }
                // The key must be set before the sort below so cellComparator can use it. For
                // example, {"5": A, "2": B} gives A the sorted key 5 and B the sorted key 2.
                cell.setSortedKey(entry.getKey());
                row.getMartShowCells().add(cell);
            }
            // The sort runs once, after every cell is in the list, and reorders the row's own cell
            // list in place.
            Collections.sort(row.getMartShowCells(), cellComparator);
            contentRows.add(row);
        } catch (Exception e) {
            // The exception is only printed and not rethrown, so a caller cannot tell a failed
            // parse from an empty input.
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the superclass, so head-style handling is the same as in MartShow.
     */
    @Override
    public void updateHeadStyle(HeadStyle headStyle) {
        super.updateHeadStyle(headStyle);
    }

    /**
     * Row shown with view type 0, the same value getViewType1() returns.
     */
    public static class AdsRow extends MartShowRow {
        /**
         * Starts at 0. This class only stores and returns it.
         */
        private int tag = 0;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_ADS;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }
    }

    public static class AdsItem extends MartShowCell {
        /**
         * Fields are package-private and are reached from outside through the public accessors
         * below. The start and end times are kept as plain strings and are never parsed here.
         */
        String resName;
        String contentUrl;
        String itemListUrl;
        String endTime;
        String startTime;
        /**
         * workflowId, contentType and weight are primitive longs, so an item that never has them
         * set reads 0 rather than null.
         */
        long workflowId;

        String workflowName;
        String imgUrl;
        long contentType;
        /**
         * As a primitive boolean, preheat reads false until it is set.
         */
        boolean preheat;   // 预热状态

        String targetCity;

        String preheatUrl; // 预热地址

        long weight;

        public long getWeight() {
            return weight;
        }

        public void setWeight(long weight) {
            this.weight = weight;
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public long getContentType() {
            return contentType;
        }

        public void setContentType(long contentType) {
            this.contentType = contentType;
        }

        public boolean isPreheat() {
            return preheat;
        }

        public void setPreheat(boolean preheat) {
            this.preheat = preheat;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getItemListUrl() {
            return itemListUrl;
        }

        public void setItemListUrl(String itemListUrl) {
            this.itemListUrl = itemListUrl;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        /**
         * Overrides MartShowCell's accessor so it reads and writes this class's own contentUrl
         * field.
         */
        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getResName() {
            return resName;
        }

        public void setResName(String resName) {
            this.resName = resName;
        }

        public String getTargetCity() {
            return targetCity;
        }

        /**
         * Stores the given city code as targetCity.
         */
        public void setTargetCity(String cityCode) {
            this.targetCity = cityCode;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getPreheatUrl() {
            return preheatUrl;
        }

        public void setPreheatUrl(String preheatUrl) {
            this.preheatUrl = preheatUrl;
        }
    }

    /**
     * Static copy of AdsRow's view type, 0.
     */
    public static int getViewType1() {
        return 0;
    }

    @Override
    public String getJSONKey() {
        // This same constant is the value the size check in fromJSONString compares against.
        return "cyclePage";
    }
}
