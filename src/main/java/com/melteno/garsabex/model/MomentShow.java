package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 饭点模块: meal-time cards shown in a pager (view type 4, ScrollBrandWorkshop). The JSON value is a
 * map keyed by sort order; all items go into one row. MomentShowV4 reuses MomentShowItem for its
 * three-image row.
 */
public class MomentShow extends MartShow {

    protected TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, MomentShow.MomentShowItem>>() {
    };

    @Override
    public String getJSONKey() {
        return "momentPage";
    }

    /**
     * Each parse replaces the rows. An empty map leaves no row; a parse error is printed and leaves
     * the rows empty.
     */
    @Override
    public void fromJSONString(String jsonString) {
        try {
            contentRows.clear();
            Map<Integer, MomentShowItem> resultMap = (Map) JSON.parseObject(jsonString, typeReference);
            if (resultMap == null || resultMap.isEmpty()) {
                return;
            }
            MomentShowRow row = new MomentShowRow();
            row.setParent(this);
            Iterator<Map.Entry<Integer, MomentShowItem>> iterator = resultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, MomentShowItem> entry = iterator.next();
                MomentShowItem cell = entry.getValue();
                if (cell != null) {
                    cell.setSortedKey(entry.getKey());
                    row.getMartShowCells().add(cell);
                }
            }
            Collections.sort(row.getMartShowCells(), cellComparator);
            if (!row.getMartShowCells().isEmpty()) {
                contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MomentShowRow extends MartShowRow {

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_MOMENT_SHOW;
        }
    }

    public static class MomentShowItem extends MartShowCell {

        String img;

        String title;

        /**
         * City name used with workflowTheme to look up the meal's end time in MomentCity.
         */
        String targetCity;

        /**
         * Meal name, e.g. "早餐", "下午茶", "夜宵".
         */
        String workflowTheme;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTargetCity() {
            return targetCity;
        }

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        public String getWorkflowTheme() {
            return workflowTheme;
        }

        public void setWorkflowTheme(String workflowTheme) {
            this.workflowTheme = workflowTheme;
        }
    }
}
