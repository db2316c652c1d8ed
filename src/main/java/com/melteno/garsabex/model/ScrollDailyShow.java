/*
 * Builds timed daily rows from a JSON object of integer-keyed rows. fromJSONString keeps rows with
 * at least four items without trimming them, sorts them with rowComparator and then sets each
 * row's parent. updateHeadStyle can later insert one shared head before every row. The row type
 * carries an activity name, start and end times and several display texts alongside its items.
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

public class ScrollDailyShow extends MartShow{
    /**
     * Minimum item count for a row to be kept; longer rows are kept whole, since no resize is
     * applied here.
     */
    private static final int COUNT_SCROLL_DAILY = 4;
    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollingDailyRow>>() {};
    @Override
    public String getJSONKey() {
        return "timeCountItemList";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollingDailyRow> map = (Map) JSON.parseObject(jsonString, typeReference);
            // Clearing comes after parsing, so a parse exception leaves the previous rows in
            // place, while a null result clears the list and then fails at entrySet.
            contentRows.clear();
            Iterator<Map.Entry<Integer, ScrollingDailyRow>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,ScrollingDailyRow> entry = iter.next();
                ScrollingDailyRow item = entry.getValue();
                // Example: a row with six items passes and keeps all six; a row with three items
                // is dropped.
                if(item != null && item.getItemList() != null && item.getItemList().size() >= COUNT_SCROLL_DAILY){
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
        // Runs only with a style, showHead switched on and at least one row; otherwise head keeps
        // its previous value.
        if(style != null && showHead && !contentRows.isEmpty()){
            head = new MartShowHead();
            // TextUtils.equals handles null, so a missing divider or titleBar value reads as
            // false; only the exact string "true" turns a flag on.
            head.showDivider = TextUtils.equals(style.divider, "true");
            head.showTitle = TextUtils.equals(style.titleBar, "true");
            head.iconUrl = style.titleImage;
            head.titleText = style.titleName;
            head.buyTime = style.buyTime;
            // The countdown flag is set for any non-null, non-empty buyTime, whatever the divider
            // and title flags are.
            head.showCountDown = !TextUtils.isEmpty(style.buyTime);
            // With divider or title on, the list is rebuilt with the same head instance before
            // each row, so [A, B, C] becomes [head, A, head, B, head, C]; if neither is on, the
            // rows stay unchanged.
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

    /**
     * Row type for this show. Besides the items from ScrollingRow, it holds the activity texts and
     * times as plain strings, which are not parsed here. Its own contentUrl field hides the
     * inherited one, and the overridden accessors read and write that field.
     */
    public static class ScrollingDailyRow extends ScrollingRow{
        private String actName;
        private String actStartTime;
        private String actEndTime;
        private String urlText;
        private String waitText;
        private String bugText;
        private String contentUrl;
        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_DAILY;
        }

        public String getBugText() {
            return bugText;
        }

        public void setBugText(String bugText) {
            this.bugText = bugText;
        }
        public String getWaitText() {
            return waitText;
        }

        public void setWaitText(String waitText) {
            this.waitText = waitText;
        }
        public String getActName() {
            return actName;
        }

        public void setActName(String actName) {
            this.actName = actName;
        }
        public String getActStartTime() {
            return actStartTime;
        }

        public void setActStartTime(String actStartTime) {
            this.actStartTime = actStartTime;
        }
        public String getActEndTime() {
            return actEndTime;
        }

        public void setActEndTime(String actEndTime) {
            this.actEndTime = actEndTime;
        }

        public String getUrlText() {
            return urlText;
        }

        public void setUrlText(String urlText) {
            this.urlText = urlText;
        }
        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
    }
}
