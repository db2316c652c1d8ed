/*
 * Builds rows for the specialActivity key from a JSON object of integer-keyed rows, each carrying
 * two heading strings and a promotion type. A row is kept when it has at least
 * ScrollEventRow.LINE_NUM items; it is then trimmed to COUNT_PER_ROW, given its key and parent,
 * and the kept rows are sorted with rowComparator.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ScrollEventShow extends  MartShow{
    /**
     * Upper bound on items per row after trimming; the lower bound for keeping a row is the
     * separate LINE_NUM of ScrollEventRow.
     */
    private static final int COUNT_PER_ROW = 8;
    private TypeReference typeReference = new TypeReference<Map<Integer, ScrollEventRow>>() {};


    @Override
    public String getJSONKey() {
        return "specialActivity";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            Map<Integer, ScrollEventRow> map = (Map) JSON.parseObject(jsonString, typeReference);
            // Clearing follows the parse, so a parse exception keeps the earlier rows, while a
            // null map clears them and then fails at entrySet.
            contentRows.clear();
            Iterator<Map.Entry<Integer, ScrollEventRow>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,ScrollEventRow> entry = iter.next();
                ScrollingRow item = entry.getValue();
                // The two limits differ: a row with four items is kept as it is, a row with ten is
                // cut to eight, and a row with three is dropped.
                if(item != null && item.getItemList() != null && item.getItemList().size() >= ScrollEventRow.LINE_NUM){
                    item.setSortedKey(entry.getKey());
                    item.resize(COUNT_PER_ROW);
                    item.setParent(this);
                    contentRows.add(item);
                }
            }
            Collections.sort(contentRows, rowComparator);
        }catch (Exception e){
            // Errors are only printed, and rows collected before the failure stay in contentRows.
            e.printStackTrace();
        }
    }


    /**
     * Row type whose h1, h2 and promotionType are plain strings that fastjson fills through the
     * setters; getViewType gives the factory's event view type.
     */
    public static class ScrollEventRow extends ScrollingRow {
        public static final int LINE_NUM = 4;
        private String h1;
        private String h2;
        private String promotionType;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_SCROLL_EVENT;
        }

        public String getH1() {
            return h1;
        }
        public void setH1(String h1) {
            this.h1 = h1;
        }
        public String getH2() {
            return h2;
        }
        public void setH2(String h2) {
            this.h2 = h2;
        }
        public String getPromotionType() {
            return promotionType;
        }

        public void setPromotionType(String promotionType) {
            this.promotionType = promotionType;
        }
    }
    private void addTitle(ScrollEventRow row){
        row.setH1("特色活动 鲜果缤纷");
        row.setH2("满38减5");
    }
    private void addtest(ScrollingRow.ScrollMoreCell cell,int i){
        if(cell!=null) {
            cell.setShopId(i+1);
            cell.setItemId(i+1);
            cell.setItemBrand("士力架");
            cell.setItemName("巧克力");
            cell.setItemPrice(900.0f);
            cell.setPromotionType("满减");
            cell.setProperty("500/包");
            cell.setStock(4);
            cell.setLimit(true);
            cell.setLimitNum(3);
            cell.setDiscount(true);
            cell.setImgUrl("http://images.example/img/n/09/06/1473149853713_6088.jpg");
            cell.setItemPromotionPrice(124720);
        }
    }
}
