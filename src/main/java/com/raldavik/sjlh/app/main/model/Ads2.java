/*
 * Parses ads through the parent Ads, then rebuilds contentRows as a single AdsRow2 row. The row
 * holds every parsed AdsItem, sorted by the inherited cellComparator.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.model.Ads;
import com.melteno.garsabex.model.MartShowRow;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class Ads2 extends Ads {
    public Ads2() {
        super();
    }
    @Override
    public void fromJSONString(String jsonString) {
        super.fromJSONString(jsonString);
        try {
            contentRows.clear();
            // The inherited typeReference yields an Integer-keyed map of items. Each item's key is
            // stored as its sort key before sorting.
            Map resultMap = (Map) JSON.parseObject(jsonString, typeReference);
            Iterator<Map.Entry<Integer, AdsItem>> iterator = resultMap.entrySet().iterator();
            // An empty map leaves contentRows empty, because the clear has already run.
            if (!iterator.hasNext()) return;
            AdsRow2 row = new AdsRow2();
            row.setParent(this);
            while (iterator.hasNext()) {
                Map.Entry<Integer, AdsItem> entry = iterator.next();
                AdsItem cell = entry.getValue();
                cell.setSortedKey(entry.getKey());
                row.getMartShowCells().add(cell);
            }
            Collections.sort(row.getMartShowCells(), cellComparator);
            contentRows.add(row);
        } catch (Exception e) {
            // Any parse or cast failure is printed and swallowed, and contentRows may then be left
            // cleared or partly built.
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKey() {
        return "cyclePages2";
    }

    public static class AdsRow2 extends MartShowRow {
        @Override
        public int getViewType() {
            return 28;
        }
    }

}
