/*
 * Parses the resizable-banner section of a JSON payload into display rows, one row per banner
 * cell. fromJSONString empties the inherited contentRows list, reads the text as a map from
 * integer key to ActionAdsCell, and wraps each map value in its own Popular.PopularRow whose
 * parent is this show. Header styling is handed straight to the inherited updateHeadStyle.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ActionAds extends MartShow {
    private List<ActionAdsCell> cells = new ArrayList<ActionAdsCell>();

    @Override
    public String getJSONKey() {
        return "resizableBanner";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Rows are cleared before parsing, so a parse failure leaves only the rows added
            // before the exception, or none at all.
            contentRows.clear();
            cells.clear();
            // Each map entry becomes one row holding exactly one cell, in the map's own iteration
            // order; there is no sort step here, unlike BottomAds.
            Map<Integer, ActionAdsCell> map = (Map) JSON.parseObject(jsonString,
                    typeReference);
            Iterator<Map.Entry<Integer, ActionAdsCell>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, ActionAdsCell> entry = iter.next();
                Popular.PopularRow row = new Popular.PopularRow();
                row.setParent(this);
                row.getMartShowCells().add(entry.getValue());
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
     * Type token that gives fastjson the generic Map<Integer, ActionAdsCell> target; as an
     * instance field it is set at construction, before any fromJSONString call can use it.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, ActionAdsCell>>() {
    };

    /**
     * One banner entry built from a JSON map value; imgHeight is kept as a String, so a numeric
     * size has to be parsed from it before use.
     */
    public static class ActionAdsCell extends MartShowCell {
        long workflowId;
        String imgUrl;
        String workflowName;
        String imgHeight;
        String resName;


        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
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
    }
}
