/*
 * Parses the focusPage block, a JSON object keyed by integers whose values are focus-image cells,
 * into a single FocusCell held by the show. Each cell taken from the map is stamped with the day
 * it was parsed, so callers can compare that day with a later date.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 焦点图
 */

public class FocusShow extends MartShow{
    private FocusCell focusCell;
    /**
     * Tells fastjson to read object keys as Integer and values as FocusCell.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, FocusCell>>() {};

    @Override
    public String getJSONKey() {
        return "focusPage";
    }

    /**
     * Only the last non-null cell iterated from the map is kept; earlier ones are overwritten. A
     * failed parse is logged, and focusCell keeps whatever it held before.
     */
    @Override
    public void fromJSONString(String jsonString) {
        try {
            // The stamp is today's date in the default time zone, written as a four-digit year,
            // month and day joined by hyphens.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = simpleDateFormat.format(new Date());

            Map<Integer, FocusCell> focusCellMap =
                    (Map) JSON.parseObject(jsonString, typeReference);

            Iterator<Map.Entry<Integer, FocusCell>> iter = focusCellMap.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<Integer, FocusCell> entry = iter.next();
                if (entry.getValue() == null) {
                    continue;
                }
                focusCell = entry.getValue();
                focusCell.setLastShowData(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FocusCell getFocusCell() {
        return focusCell;
    }

    public void setFocusCell(FocusCell focusCell) {
        this.focusCell = focusCell;
    }

    public static class FocusCell extends MartShowCell {
        String imgUrl;
        /**
         * The parse day as yyyy-MM-dd text, set by FocusShow.fromJSONString.
         */
        String lastShowData;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLastShowData() {
            return lastShowData;
        }

        public void setLastShowData(String lastShowData) {
            this.lastShowData = lastShowData;
        }
    }

}
