/*
 * Parses a JSON object of integer-keyed banner cells into this section and gives each cell its own
 * row. fromJSONString stamps every non-null cell with its JSON key and with the home index set
 * beforehand. It then sorts the cells with the inherited comparator and wraps each one in a
 * Popular.PopularRow in that order. setHomeIndex therefore has to run before parsing for the cells
 * to carry the index.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

// 大图“出屏”显示
public class NoPaddingBanner extends MartShow {

    private TypeReference typeReference = new TypeReference<Map<Integer, NoPaddingBannerCell>>(){
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    };

    /**
     * Starts at -1, which is the value cells receive if setHomeIndex is never called before
     * parsing.
     */
    private int homeIndex = -1;

    public NoPaddingBanner() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    @Override
    public String getJSONKey() {
        return "bottomButton";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Parsing runs before the lists are cleared, so a parse exception leaves the previous
            // cells and rows in place; a null map instead fails after the clear and leaves both
            // lists empty.
            Map<Integer, NoPaddingBannerCell> map = (Map) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            contentCells.clear();
            Iterator<Map.Entry<Integer, NoPaddingBannerCell>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,NoPaddingBannerCell> entry = iter.next();
                NoPaddingBannerCell item = entry.getValue();
                if (item == null) {
                    continue;
                }
                item.setSortedKey(entry.getKey());
                // The index is copied by value, so a later setHomeIndex call does not change cells
                // that were already parsed.
                item.setHomePageIndex(homeIndex);
                contentCells.add(item);
            }

            Collections.sort(contentCells, cellComparator);

            // One row per cell: three sorted cells give three rows of one cell each, in the same
            // order.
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

    /**
     * Only affects cells created by the next fromJSONString call.
     */
    public void setHomeIndex(int index) {
        this.homeIndex = index;
    }


    /**
     * Bean for one banner entry, whose setters let the JSON parser fill it; getId and setId
     * override the base cell's id accessors and use this class's own field.
     */
    public static class NoPaddingBannerCell extends MartShowCell {

        private String imgUrl;
        /**
         * Start and end times are kept as raw strings; nothing here parses or checks them.
         */
        private String startTime;

        private String endTime;
        private long id;
        private String workflowName;
        private int weight;
        private String deliveryType;
        private long workflowId;
        private boolean preheat;
        private String resName;
        private String targetCity;
        private int contentType;


        /**
         * Overwritten with the owning banner's homeIndex during parsing, so any value the JSON
         * gave is replaced.
         */
        private int homePageIndex;

        public NoPaddingBannerCell() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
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

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void setId(long id) {
            this.id = id;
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

        public boolean isPreheat() {
            return preheat;
        }

        public void setPreheat(boolean preheat) {
            this.preheat = preheat;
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

        public int getHomePageIndex() {
            return homePageIndex;
        }

        public void setHomePageIndex(int homeIndex) {
            this.homePageIndex = homeIndex;
        }
    }
}
