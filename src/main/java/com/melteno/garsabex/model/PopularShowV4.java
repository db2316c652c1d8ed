/*
 * Builds popular-item rows from a JSON object whose integer keys map to rows. It keeps only rows
 * with at least three items and trims each kept row to exactly three. fromJSONString fills the
 * inherited contentRows, orders them with rowComparator and points each row back to this show.
 * updateHeadStyle does nothing while contentRows is empty, so it has an effect only after the list
 * has been filled.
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

public class PopularShowV4 extends MartShow{
    public static final int COUNT_PER_ROW = 3;
    /**
     * fastjson needs this anonymous subclass to keep the generic Map<Integer, PopularRowV4> type
     * at run time; without it the map values would not be built as PopularRowV4.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, PopularRowV4>>() {};
    @Override
    public String getJSONKey() {
        return "activityItemList";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Parsing comes before the clear, so a parse exception leaves the previous rows in
            // place, while a null result clears the list and then fails at entrySet.
            Map<Integer, PopularRowV4> map = (Map) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            Iterator<Map.Entry<Integer, PopularRowV4>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,PopularRowV4> entry = iter.next();
                PopularRowV4 item = entry.getValue();
                // Example: a row with five items passes and is cut to three by resize; a row with
                // two items, a null row, or a row with no item list is dropped.
                if(item != null && item.getItemList() != null && item.getItemList().size() >= COUNT_PER_ROW){
                    item.setSortedKey(entry.getKey());
                    item.resize(COUNT_PER_ROW);
                    contentRows.add(item);
                }
            }
            Collections.sort(contentRows, rowComparator);
            for(MartShowRow row:contentRows){
                row.setParent(this);
            }
        }catch (Exception e){
            // Failures are only printed, so contentRows can be left cleared or partly filled.
            e.printStackTrace();
        }
    }

    public static class PopularRowV4 extends ScrollingRow{

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_POPULAR_V4;
        }

    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        if(style != null && showHead && !contentRows.isEmpty()){
            head = new MartShowHead();
            head.showDivider = TextUtils.equals(style.divider, "true");
            head.showTitle = TextUtils.equals(style.titleBar, "true");
            head.iconUrl = style.titleImage;
            head.titleText = style.titleName;
            head.buyTime = style.buyTime;
            head.showCountDown = !TextUtils.isEmpty(style.buyTime);
            // When a divider or title bar is on, the same head object is put before every row, so
            // [A, B] becomes [head, A, head, B]; otherwise head is built but the list stays as it
            // was.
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
}
