/*
 * Builds the mosaicPage section from a JSON object of integer keys to DailySaleCell values.
 * fromJSONString collects the non-null cells. Only when there are at least SCALE_PER_ROW of them
 * does it set showHead, sort them and put them all into a single DailyScaleRow; otherwise it
 * clears showHead and adds no row. updateHeadStyle runs after the parent's styling and, when
 * contentRows holds a second entry, moves the head title into that row as an internal heading.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class DailySale extends MartShow {

    /**
     * A minimum cell count, not a row width: 3 cells clear showHead and add no row, while 6 cells
     * all go into one row.
     */
    public static final int SCALE_PER_ROW = 4;


    /**
     * Keeps the generic type Map<Integer, DailySaleCell> so fastjson produces Integer keys and
     * DailySaleCell values.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, DailySaleCell>>() {
    };

    @Override
    public String getJSONKey() {
        return "mosaicPage";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Parsing runs before the lists are cleared, so an exception from the parse is caught
            // below and leaves the previous rows and cells in place. A null map instead fails
            // after the clear and leaves both lists empty.
            Map<Integer, DailySaleCell> map = (Map) JSON.parseObject(jsonString, typeReference);

            contentRows.clear();
            contentCells.clear();

            Iterator<Map.Entry<Integer, DailySaleCell>> iter = map.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Integer, DailySaleCell> entry = iter.next();
                DailySaleCell item = entry.getValue();
                if (item == null) {
                    continue;
                }
                // The map key is stored on the cell through setSortedKey before the sort below.
                item.setSortedKey(entry.getKey());
                contentCells.add(item);

            }


            // Cells under the threshold stay in contentCells even though no row is built from
            // them.
            if (contentCells.size() < SCALE_PER_ROW)
                showHead = false;
            else {
                showHead = true;

                Collections.sort(contentCells, cellComparator);

                // One row takes every sorted cell, however many there are.
                DailyScaleRow row = new DailyScaleRow();
                for (MartShowCell cell : contentCells) {
                    row.setParent(this);
                    row.getMartShowCells().add(cell);
                }
                contentRows.add(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        // The parent styling runs first, and the steps below adjust the head it leaves.
        super.updateHeadStyle(style);
        try {
            if (head != null && contentRows != null) {

                // This reads index 1, so it needs at least two entries in contentRows. An entry
                // there that is not a DailyScaleRow throws ClassCastException, which the catch
                // below prints.
                if (head.showTitle && contentRows.size() > 1) {
                    DailyScaleRow row = (DailyScaleRow) contentRows.get(1);
                    // The title moves into the row and the head's own title is turned off. With a
                    // null or empty titleText the internal heading stays hidden as well, so no
                    // title shows anywhere.
                    row.internalHeadText = head.titleText;
                    row.showInternalHead = !TextUtils.isEmpty(head.titleText);
                    head.showTitle = false;
                } else if (!head.showTitle && contentRows.size() > 1) {
                    DailyScaleRow row = (DailyScaleRow) contentRows.get(1);
                    row.showInternalHead = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One mosaic tile. It declares its own private id, so getId and setId here read and write that
     * field and not any field of the same name in MartShowCell.
     */
    public static class DailySaleCell extends MartShowCell {

        private int contentType;
        private String deliveryType;
        private String endTime;
        private long id;
        private String imgUrl;
        private String itemListUrl;
        private String resName;
        private String setId;
        private String startTime;
        private String targetCity;
        private long workflowId;
        private String workflowName;
        private boolean tpsbar;
        private boolean preheat;

        private int weight;

        public boolean isTpsbar() {
            return tpsbar;
        }

        public void setTpsbar(boolean tpsbar) {
            this.tpsbar = tpsbar;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getDeliveryType() {
            return deliveryType;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }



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

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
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

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getSetId() {
            return setId;
        }

        public void setSetId(String setId) {
            this.setId = setId;
        }
    }


    /**
     * The only row type DailySale builds. internalHeadText starts null and showInternalHead false
     * until updateHeadStyle sets them.
     */
    public static class DailyScaleRow extends MartShowRow{

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_DAILY_SALE;
        }

        public boolean isShowInternalHead() {
            return showInternalHead;
        }

        public void setShowInternalHead(boolean showInternalHead) {
            this.showInternalHead = showInternalHead;
        }

        public String getInternalHeadText() {
            return internalHeadText;
        }

        public void setInternalHeadText(String internalHeadText) {
            this.internalHeadText = internalHeadText;
        }

        private String internalHeadText;

        private boolean showInternalHead = false;

    }

}
