/*
 * Parses a JSON object of integer-keyed moment items into this section's cells and builds at most
 * one display row of three. fromJSONString clears the inherited cell and row lists, tags each
 * non-null item with its key and sorts the cells with the inherited comparator. It then copies the
 * first COUNT_MOMENT sorted cells into a single MomentShowRowV4, whose view type selects the
 * factory's moment layout.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class MomentShowV4 extends MartShow {

    public static final int COUNT_MOMENT = 3;

    private TypeReference typeReference = new TypeReference<Map<Integer, MomentShow.MomentShowItem>>(){
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    };

    public MomentShowV4() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    @Override
    public String getJSONKey() {
        return "triangleBanner";
    }


    @Override
    public void fromJSONString(String jsonString) {
        try {
            // Both lists are cleared before parsing, so a parse failure leaves this section empty
            // rather than holding stale content.
            contentCells.clear();
            contentRows.clear();

            Map<Integer, MomentShow.MomentShowItem> map = (Map) JSON.parseObject(jsonString, typeReference);
            Iterator<Map.Entry<Integer, MomentShow.MomentShowItem>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,MomentShow.MomentShowItem> entry = iter.next();
                MomentShow.MomentShowItem item = entry.getValue();
                if (item == null) {
                    continue;
                }
                // The JSON key is kept on the item as its sorted key for the comparator below.
                item.setSortedKey(entry.getKey());
                contentCells.add(item);
            }

            Collections.sort(contentCells, cellComparator);

            // only a full set of the first sorted items forms the row
            if (contentCells.size() >= COUNT_MOMENT) {
                MomentShowRowV4 row = new MomentShowRowV4();
                row.setParent(this);
                contentRows.add(row);
                // With five sorted cells, the row gets the first three; the other two stay in
                // contentCells but belong to no row.
                for (int i=0; i<COUNT_MOMENT; i+=1) {
                    row.getMartShowCells().add(contentCells.get(i));
                }

            }

        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers see whatever the lists held when
            // the failure happened.
            e.printStackTrace();
        }
    }


    public static class MomentShowRowV4 extends MartShowRow {

        public MomentShowRowV4() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_MOMENT_V4;
        }
    }
}
