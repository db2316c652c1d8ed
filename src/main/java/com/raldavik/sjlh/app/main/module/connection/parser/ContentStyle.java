/*
 * Parses a content-style object whose keys are integers into HeadStyle cells ordered by those
 * keys. fromJSONString binds the JSON to an insertion-ordered map, stamps each cell with its key
 * and then sorts the list. setJSONKey picks which field name the parent reads this object from,
 * depending on the home position.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.app.main.model.HeadStyle;
import com.raldavik.sjlh.app.main.model.MartShow;
import com.raldavik.sjlh.app.main.model.MartShowCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内容型样式
 */
public class ContentStyle extends MartShow {

    private List<HeadStyle> cells = new ArrayList<HeadStyle>();
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, HeadStyle>>() {};
    private String key = "contentStyle";

    /**
     * Orders cells by ascending sorted key. When either side is null, it reports the two as equal.
     */
    private Comparator cellComparator = new Comparator<MartShowCell>() {

        public int compare(MartShowCell lhs, MartShowCell rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            return lhs.getSortedKey() < rhs.getSortedKey() ? -1 : 1;
        }
    };

    @Override
    public String getJSONKey() {
        return key;
    }

    @Override
    public void fromJSONString(String response) {
        try {
            // Cleared first so that each call replaces the previous cells instead of adding to
            // them.
            cells.clear();
            // For example, {"3":{},"1":{}} yields two cells stamped 3 and 1, which the sort puts
            // in the order 1 then 3.
            LinkedHashMap<Integer, HeadStyle> map = (LinkedHashMap<Integer, HeadStyle>) JSON.parseObject(response, typeReference);
            for (Map.Entry<Integer, HeadStyle> entry: map.entrySet()) {
                HeadStyle style = entry.getValue();
                style.setSortedKey(entry.getKey());
                cells.add(style);
            }
            Collections.sort(cells, cellComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<HeadStyle> getStyleCells() {
        return cells;
    }

    /**
     * Other positions, including POSITION_ALL, keep the current key, which starts as
     * "contentStyle".
     */
    public void setJSONKey(int index) {
        if (index == HomeBean.POSITION_ONE_HOUR) {
            key = Constants.getHomeContentStyleVersion();
        } else if (index == HomeBean.POSITION_GLOBAL_SALE) {
            key = "dayContentStyle";
        }
    }
}
