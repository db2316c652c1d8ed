/*
 * Builds the popular banner section from a JSON object whose keys are integers and whose values
 * are cells. fromJSONString rebuilds the inherited contentCells and contentRows lists and gives
 * each cell its own PopularRow. The head is restyled only once rows exist.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class Popular extends MartShow {

    /**
     * Creates the head with divider and title shown, and links it back to this section.
     */
    public Popular() {
        head = new MartShowHead();
        head.setParent(this);
        head.showDivider = true;
        head.showTitle = true;
    }

    @Override
    public String getJSONKey() {
        return "normalBanner";
    }

    /**
     * Kept as a field so parsing yields a map of Integer keys to PopularCell values rather than
     * untyped JSON objects.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, PopularCell>>() {
    };

    /**
     * Parsing runs before the lists are cleared, so a parse failure keeps the previous rows, while
     * a failure after clearing can leave them partly rebuilt. For example, {"2": A, "1": B, "3":
     * null} yields cells A and B with sort keys 2 and 1, skips the null, and then builds two
     * one-cell rows in cellComparator order.
     */
    @Override
    public void fromJSONString(String jsonString) {
        try {

            Map<Integer, PopularCell> map = (Map) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            contentCells.clear();

            Iterator<Map.Entry<Integer, PopularCell>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, PopularCell> entry = iter.next();
                PopularCell item = entry.getValue();
                if (item == null) {
                    continue;
                }
                // The JSON key becomes the cell's sort key, so it has to be set before the sort
                // below.
                item.setSortedKey(entry.getKey());
                contentCells.add(item);
            }

            Collections.sort(contentCells, cellComparator);

            // One row per cell, so n cells give n rows.
            for (MartShowCell cell : contentCells) {
                MartShowRow row = new PopularRow();
                row.setParent(this);
                row.getMartShowCells().add(cell);
                contentRows.add(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the head unstyled while the section has no rows, so an empty parse result skips the
     * parent update.
     */
    @Override
    public void updateHeadStyle(HeadStyle cell) {
        if (!contentRows.isEmpty())
            super.updateHeadStyle(cell);
    }

    /**
     * Row type reported to the view factory for this section.
     */
    public static class PopularRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_POPULAR;
        }

    }

    /**
     * One banner entry, whose members are filled from the JSON fields of the same name.
     */
    public static class PopularCell extends MartShowCell {
        int weight;//weight:权重，有权重的可以调到首页发布信息位置
        int contentType;//contentType:内容类型 1.工作流类型 2.h5
        long workflowId;//类型为工作流的，返回id
        boolean preheat;//preHead:是否预热页，true为预热页，false为非预热页 只有工作流有这个字段
        String targetCity;//targetCity；目标投放城市，没值的话，则不投放
        String resName;//名称 如果是工作流投放，那就是专区名称；如果是h5投放，那就是h5资源名称
        String countdownUrl;//倒计时图片；最大尺寸要求1920*1080
        String endTime;
        String startTime;//开始时间
        String smallImgUrl;//小图链接,最大尺寸要求1920*1080
        String itemListUrl;//商品列表；h5链接；工作流投放：预热页跳转地址；h5投放：默认是空值
        String workflowName;//工作流名称，如果是h5资源投放，则为空

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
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

        public String getCountdownUrl() {
            return countdownUrl;
        }

        public void setCountdownUrl(String countdownUrl) {
            this.countdownUrl = countdownUrl;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getSmallImgUrl() {
            return smallImgUrl;
        }

        public void setSmallImgUrl(String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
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
    }
}
