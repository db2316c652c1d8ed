/*
 * Parses a load more page. From the outer object only the "entry" value is used. Entry reads the
 * commodity key from it and collects that commodity's content rows, and HomeMore appends those
 * rows to its own contentRows. setCommodityTag is called afterwards to stamp a page index on each
 * row whose parent is a Commodity.
 */
package com.melteno.garsabex.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.model.MartShowRow;

import java.util.Iterator;
import java.util.Map;

public class HomeMore extends ConnectionBean {

    /**
     * Neither this entry's rows nor contentRows are cleared while parsing, so each parse appends
     * to the rows that earlier parses added.
     */
    Entry commodityEntry = new Entry();

    /**
     * Starts at 1 and changes only through setHomeIndex.
     */
    private int homeIndex = 1;

    public HomeMore() {
        super();
    }

    @Override
    public void fromJSONString(String jsonString) {

        try {
            Map<String, String> maps = (Map) JSON.parseObject(jsonString, HomeBean.typeReference);
            Iterator it = maps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                String key = entry.getKey();
                if (key.equals(commodityEntry.getJSONKey())) {
                    String value = entry.getValue();
                    commodityEntry.fromJSONString(value);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs even after a parse failure and adds whatever rows Entry collected before it.
        contentRows.addAll(commodityEntry.contentRows);
    }

    /**
     * For example, setCommodityTag(3) sets page tag 3 on every row whose parent is a Commodity and
     * leaves all other rows untouched.
     */
    public void setCommodityTag(int index) {
        for (MartShowRow item : contentRows) {

            if (item.getParent() instanceof Commodity) {
                Commodity commodity = (Commodity) item.getParent();
                commodity.setPageTag(index);
            }
        }
    }

    public int getHomeIndex() {
        return homeIndex;
    }

    public void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
    }

    /**
     * Reads the "entry" object by looking up the commodity's key in it. It copies the commodity's
     * rows into its own list only when there are any.
     */
    private class Entry extends ConnectionBean {
        Commodity commodity = new Commodity();

        public Entry() {
        }

        @Override
        public String getJSONKey() {
            return "entry";
        }

        @Override
        public void fromJSONString(String jsonString) {

            try {
                Map<String, String> maps = (Map) JSON.parseObject(jsonString, HomeBean.typeReference);

                String commodityString = maps.get(commodity.getJSONKey());
                commodity.fromJSONString(commodityString);

                if (!commodity.getContentRows().isEmpty()) {
                    contentRows.addAll(commodity.getContentRows());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

}
