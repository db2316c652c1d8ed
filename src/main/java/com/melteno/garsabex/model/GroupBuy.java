/*
 * Turns a JSON object keyed by integers into group-buy cells and packs them into a single row of
 * this section. fromJSONString parses with the captured map type, gives each non-null cell its map
 * key as sort key, and fills contentCells. Once at least three cells exist, they are sorted by
 * that key through the inherited comparator and all of them go into one GroupBuyRow. contentRows
 * and contentCells are the lists inherited from MartShow and are rebuilt on every parse.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class GroupBuy extends MartShow {

    /**
     * Used only as the minimum number of cells needed before a row is built; the cells are not
     * split into rows of three.
     */
    private static final int GROUP_PER_ROW = 3;

    public GroupBuy() {
        // Boolean.FALSE unboxes to false, so the print never runs; the block only names the
        // AntilazyLoad class.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * One group-buy item, filled by fastjson from each map value; its sort key comes from
     * MartShowCell and is set from the map key during parsing.
     */
    public static class GroupBuyCell extends MartShowCell {
        private String imgUrl;
        private String itemHotIcon;
        private long    itemId;
        private float   itemPromotionPrice;
        private float   itemPrice;
        private String  itemName;
        private int     itemPeopleCount;

        public GroupBuyCell() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemHotIcon() {
            return itemHotIcon;
        }

        public void setItemHotIcon(String itemHotIcon) {
            this.itemHotIcon = itemHotIcon;
        }

        public long getItemId() {
            return itemId;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public float getItemPromotionPrice() {
            return itemPromotionPrice;
        }

        public void setItemPromotionPrice(float itemPromotionPrice) {
            this.itemPromotionPrice = itemPromotionPrice;
        }

        public float getItemPrice() {
            return itemPrice;
        }

        public void setItemPrice(float itemPrice) {
            this.itemPrice = itemPrice;
        }

        public int getItemPeopleCount() {
            return itemPeopleCount;
        }

        public void setItemPeopleCount(int itemPeopleCount) {
            this.itemPeopleCount = itemPeopleCount;
        }
    }

    public static class GroupBuyRow extends MartShowRow {

        public GroupBuyRow() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_GROUP_BUY;
        }
    }

    @Override
    public String getJSONKey() {
        return "sessionItem";
    }

    /**
     * The anonymous subclass keeps the generic type Map<Integer, GroupBuyCell> at runtime, so
     * fastjson builds typed cells with integer keys instead of plain JSON objects.
     */
    private TypeReference typeReference = new TypeReference<Map<Integer, GroupBuyCell>>() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    };

    @Override
    public void fromJSONString(String jsonString) {
        try {

            // Parsing happens before the lists are cleared, so a parse exception leaves the
            // previous rows and cells in place.
            Map<Integer, GroupBuyCell> map = (Map) JSON.parseObject(jsonString, typeReference);
            contentRows.clear();
            contentCells.clear();

            // If the parsed map is null, entrySet throws here after both lists were cleared; the
            // exception is caught below and the section stays empty.
            for (Iterator<Map.Entry<Integer, GroupBuyCell>> iter = map.entrySet().iterator(); iter
                    .hasNext();) {
                Map.Entry<Integer, GroupBuyCell> entry = iter.next();
                GroupBuyCell item = entry.getValue();
                if (item == null) {
                    continue;
                }
                item.setSortedKey(entry.getKey());
                this.contentCells.add(item);

            }

            // With the three entries {2: A, 0: B, 1: C}, sorting yields B, C, A in one row; with
            // only two cells no row is added and contentRows stays empty.
            if (contentCells.size() >= GROUP_PER_ROW) {
                Collections.sort(contentCells, cellComparator);
                GroupBuyRow row = new GroupBuyRow();
                for (MartShowCell cell : contentCells) {
                    row.setParent(this);
                    row.getMartShowCells().add(cell);
                }

                contentRows.add(row);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
