/*
 * Converts the bottom-banner section of a JSON payload into single-cell rows. fromJSONString
 * clears the inherited contentCells and contentRows, parses an integer-keyed map of BottomAdsCell,
 * skips null values, records each key on its cell and sorts the cells with the inherited
 * comparator. Each sorted cell then gets its own Popular.PopularRow parented to this show, so the
 * cell list and the row list hold the same cells in the same order.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class BottomAds extends MartShow {

    @Override
    public String getJSONKey() {
        return "bottomBanner";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Both lists are emptied first, so a parse failure leaves only what was added before
            // the exception.
            contentRows.clear();
            contentCells.clear();
            Map<Integer, BottomAdsCell> map = (Map) JSON.parseObject(jsonString,
                    typeReference);
            Iterator<Map.Entry<Integer, BottomAdsCell>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BottomAdsCell> entry = iter.next();
                BottomAdsCell cell = entry.getValue();
                // A JSON entry whose value is null gets no cell and no row.
                if (cell == null) {
                    continue;
                }
                // The integer key is copied onto the cell before sorting, while the map entry is
                // still at hand.
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }

            // Rows are built only after this sort, so row order follows the sorted contentCells
            // rather than the map's iteration order.
            Collections.sort(contentCells, cellComparator);

            // One row per cell: three non-null entries give three rows of one cell each.
            for (MartShowCell cell : contentCells) {
                Popular.PopularRow row = new Popular.PopularRow();
                row.setParent(this);
                row.getMartShowCells().add(cell);
                contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle cell) {
        super.updateHeadStyle(cell);
    }

    /**
     * Type token for the generic map target, set at construction, before any parse call can use
     * it.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, BottomAdsCell>>() {
    };

    /**
     * Bean for one bottom banner; nothing in this class checks weight or content type, and it
     * compares no values.
     */
    public static class BottomAdsCell extends MartShowCell {
        long workflowId;
        int contentType;
        int weight;
        boolean preheat;
        String imgUrl;
        String countPoint;
        /**
         * 内容名称
         */
        String workflowName;
        String imgHeight;
        /**
         * 素材名称
         */
        String resName;
        /**
         * Target city and start and end times stay strings exactly as parsed; this class neither
         * parses nor compares them.
         */
        String targetCity;
        String startTime;
        String endTime;

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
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

        public String getCountPoint() {
            return countPoint;
        }

        public void setCountPoint(String countPoint) {
            this.countPoint = countPoint;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getImgHeight() {
            return imgHeight;
        }

        public void setImgHeight(String imgHeight) {
            this.imgHeight = imgHeight;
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

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
