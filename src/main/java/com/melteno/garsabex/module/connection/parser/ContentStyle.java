/*
 * Parses an object with integer keys and HeadStyle values into a list sorted by key. Entries are
 * read into a LinkedHashMap, each key is stored on its cell through setSortedKey, and the cells
 * are then sorted by that stored key. setJSONKey switches the key this part answers to among three
 * names.
 */
package com.melteno.garsabex.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.model.HeadStyle;
import com.melteno.garsabex.model.MartShow;
import com.melteno.garsabex.model.MartShowCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentStyle extends MartShow {

    private List<HeadStyle> cells = new ArrayList<HeadStyle>();
    /**
     * Keeps the generic types at runtime so that fastjson turns the keys into Integer and the
     * values into HeadStyle.
     */
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, HeadStyle>>() {
    };

    private String key = "contentStyle";

    public ContentStyle() {
        super();
    }

    @Override
    public String getJSONKey() {
        return key;
    }

    @Override
    public void fromJSONString(String jsonString) {

        try {
            // The list is cleared before parsing, so a parse that throws leaves it empty.
            cells.clear();
            Map<Integer, HeadStyle> maps = (Map) JSON.parseObject(jsonString, typeReference);
            Iterator<Map.Entry<Integer, HeadStyle>> entries = maps.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, HeadStyle> entry = entries.next();
                HeadStyle styleCell = entry.getValue();
                if (styleCell == null) {
                    // Null values are skipped and never reach the sort.
                    continue;
                }
                styleCell.setSortedKey(entry.getKey());
                cells.add(styleCell);

            }

            // For example, {"3":{...},"1":{...}} ends up with the key 1 cell first and the key 3
            // cell second.
            Collections.sort(cells, cellComparator);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sorts in ascending order of sortedKey, and a null on either side compares as equal.
     */
    private Comparator cellComparator = new Comparator<MartShowCell>() {
        @Override
        public int compare(MartShowCell lhs, MartShowCell rhs) {
            if (lhs == null || rhs == null)
                return 0;
            else {
                return lhs.getSortedKey() < rhs.getSortedKey() ? -1 : 1;
            }
        }
    };

    public List<HeadStyle> getStyleCells() {
        return cells;
    }

    /**
     * An index of 1 selects "zxContentStyle" and 2 selects "dayContentStyle". Any other value,
     * including -1, keeps the current key, which starts as "contentStyle".
     */
    public void setJSONKey(int index) {
        if (index == 1) {
            key = "zxContentStyle";
        } else if (index == 2) {
            key = "dayContentStyle";
        }
    }
}
