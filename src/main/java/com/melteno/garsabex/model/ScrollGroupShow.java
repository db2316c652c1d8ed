/*
 * Builds rows for the pintuanItemList key from a JSON object of integer-keyed rows. Rows with at
 * least four items are kept untrimmed, given their key, sorted with rowComparator and then given
 * this show as parent. updateHeadStyle can afterwards place one shared head before each row when
 * the style asks for a divider or a title.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScrollGroupShow extends MartShow{
    /**
     * Minimum item count for a row to be kept; since no resize runs here, a row with seven items
     * shows all seven.
     */
    private static final int COUNT_MIN_GROUP = 4;
    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollingGroupRow>>() {};

    @Override
    public String getJSONKey() {
        return "pintuanItemList";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try{
            Map<Integer, ScrollingGroupRow> map = (Map) JSON.parseObject(jsonString, typeReference);
            // The clear runs after the parse, so an exception from parsing leaves the old rows
            // untouched.
            contentRows.clear();
            Iterator<Map.Entry<Integer, ScrollingGroupRow>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, ScrollingGroupRow> entry = iter.next();
                ScrollingGroupRow item = entry.getValue();
                if(item != null && item.getItemList() != null && item.getItemList().size() >= COUNT_MIN_GROUP){
                    item.setSortedKey(entry.getKey());
                    contentRows.add(item);
                }
            }
            Collections.sort(contentRows, rowComparator);
            for(MartShowRow row:contentRows){
                row.setParent(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        // Skipped entirely for a null style, a hidden head or an empty row list, so head keeps its
        // previous value.
        if(style != null && showHead && !contentRows.isEmpty()){
            head = new MartShowHead();
            head.showDivider = TextUtils.equals(style.divider, "true");
            head.showTitle = TextUtils.equals(style.titleBar, "true");
            head.iconUrl = style.titleImage;
            head.titleText = style.titleName;
            head.buyTime = style.buyTime;
            head.showCountDown = !TextUtils.isEmpty(style.buyTime);
            // The same head object is inserted before each row, so two rows give four entries;
            // with both flags off, the new head is stored but not inserted.
            if(head.showDivider || head.showTitle) {
                List<MartShowRow> rows = new ArrayList<>();
                for (MartShowRow row : contentRows) {
                    rows.add(head);
                    rows.add(row);
                }
                contentRows.clear();
                contentRows.addAll(rows);
            }
        }
    }

    public static class ScrollingGroupRow extends ScrollingRow{

        /**
         * Returns the same view type constant as ScrollingPopularRow, so the two row types cannot
         * be told apart by view type.
         */
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_POPULAR;
        }

    }
}
