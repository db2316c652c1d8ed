/*
 * Builds the largeBanner section from a JSON object whose integer keys map to CooperationCell
 * values. fromJSONString clears the inherited rows and cells and stores each key on its cell with
 * setSortedKey. It then sorts the cells with the inherited cellComparator and wraps each cell in
 * its own Popular.PopularRow. The constructor gives the section a head with a fixed title image.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class Cooperation extends MartShow {

    /**
     * The anonymous subclass keeps the generic type Map<Integer, CooperationCell>, so fastjson
     * produces Integer keys and CooperationCell values instead of plain JSON objects.
     */
    TypeReference typeReference = new TypeReference<Map<Integer, CooperationCell>>() {
    };


    public Cooperation() {
        head = new MartShowHead();
        head.titleImage = R.drawable.title_image_cooperation;

    }

    @Override
    public String getJSONKey() {
        return "largeBanner";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {

            // Both lists are cleared before parsing. Bad or null input therefore leaves the
            // section empty, or holding only the cells added before the failure, once the
            // exception is caught below.
            contentRows.clear();
            contentCells.clear();

            Map<Integer, CooperationCell> map = (Map) JSON.parseObject(jsonString, typeReference);
            Iterator<Map.Entry<Integer, CooperationCell>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, CooperationCell> entry = iter.next();
                CooperationCell cell = entry.getValue();
                // Null values in the map are dropped rather than added.
                if (cell == null) {
                    continue;
                }
                cell.setSortedKey(entry.getKey());
                contentCells.add(cell);
            }
            // Sorting here sets the display order, whatever order the map iterates in.
            Collections.sort(contentCells, cellComparator);

            // Each banner gets a row of its own; three cells, for example, give three one-cell
            // rows, built as Popular.PopularRow rather than a type of their own.
            for (MartShowCell cell : contentCells) {
                Popular.PopularRow row = new Popular.PopularRow();
                CooperationCell cooperationCell = (CooperationCell) cell;
                row.getMartShowCells().add(cooperationCell);
                contentRows.add(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        // contentCells is filled only by fromJSONString, so calling this before a parse, or after
        // one that produced no cells, skips the parent styling and leaves the head as the
        // constructor set it.
        if (!contentCells.isEmpty()) {
            super.updateHeadStyle(style);
        }

    }

    /**
     * One banner entry taken from the map values; fastjson sets its fields from the JSON, and they
     * are read through plain getters.
     */
    public static class CooperationCell extends MartShowCell {

        String countPoint;
        String deliveryType;
        String endTime;
        String imgUrl;
        String resName;
        String startTime;
        String targetCity;
        int contentType;
        long workflowId;
        String workflowName;

        int weight;
        String brand_shopId_list;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }


        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getBrand_shopId_list() {
            return brand_shopId_list;
        }

        public void setBrand_shopId_list(String brand_shopId_list) {
            this.brand_shopId_list = brand_shopId_list;
        }

        public String getDeliveryType() {
            return deliveryType;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getCountPoint() {
            return countPoint;
        }

        public void setCountPoint(String countPoint) {
            this.countPoint = countPoint;
        }


        boolean preheat;

        public boolean isPreheat() {
            return preheat;
        }

        public void setPreheat(boolean preheat) {
            this.preheat = preheat;
        }

        public String getTargetCity() {
            return targetCity;
        }

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        public String getResName() {
            return resName;
        }

        public void setResName(String resName) {
            this.resName = resName;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }


    }

}
