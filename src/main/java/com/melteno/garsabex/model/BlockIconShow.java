/*
 * Turns the block-icon section of a JSON payload into rows of four icon cells each. fromJSONString
 * parses an integer-keyed map, drops null values, stamps each cell with its key, sorts the cells
 * with the inherited comparator and slices them into rows. updateHeadStyle only touches rows that
 * already exist, so it has an effect only after parsing has filled contentRows.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BlockIconShow extends MartShow {

    /**
     * Row width and also the step of the slicing loop, so changing it changes how many cells each
     * BlockIconRow holds.
     */
    public static final int BLOCK_PER_ROW = 4;
    /**
     * Public list filled in sorted order, which also keeps the cells that did not fit into a full
     * row.
     */
    public List<BlockIconCell> categoryCells = new ArrayList<BlockIconCell>();

    @Override
    public String getJSONKey() {
        return "blockIcon";
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            contentRows.clear();
            categoryCells.clear();
            // The LinkedHashMap keeps the JSON entry order, though the sort below settles the
            // final order.
            Map<Integer, BlockIconCell> map = JSON.parseObject(jsonString,
                    new TypeReference<LinkedHashMap<Integer, BlockIconCell>>() {
                    });
            Iterator<Map.Entry<Integer, BlockIconCell>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BlockIconCell> entry = iter.next();
                BlockIconCell item = entry.getValue();
                if (item == null) {
                    continue;
                }
                // The map key is copied onto the cell so it is still available after the map is
                // discarded.
                item.setSortedKey(entry.getKey());
                categoryCells.add(item);
            }
            Collections.sort(categoryCells, cellComparator);

            // group the sorted cells into full rows of BLOCK_PER_ROW cells
            for (int i = 0; i + BLOCK_PER_ROW <= categoryCells.size(); i += BLOCK_PER_ROW) {
                // Each pass builds one row from cells i to i+3; with 10 cells the loop runs for i
                // = 0 and 4 and stops at 8 because 8 + 4 > 10, so the last two cells get no row.
                BlockIconRow row = new BlockIconRow();
                row.setParent(this);
                // During parsing only the first row is marked to carry the internal header;
                // updateHeadStyle can later switch it off.
                row.setShowInternalHead(i == 0);
                for (int j = 0; j < BLOCK_PER_ROW; j++) {
                    BlockIconCell item = categoryCells.get(i + j);
                    row.getMartShowCells().add(item);
                }
                contentRows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle style) {
        // With no style, or with the inherited showHead flag off, the flags set during parsing
        // stay as they are.
        if (style == null || !showHead)
            return;
        try {
            MartShowHead head = new MartShowHead();
            // Style flags arrive as strings and count as set only when exactly equal to "true";
            // any other text, or null, means off.
            head.showDivider = TextUtils.equals(style.divider, "true");
            head.showTitle = TextUtils.equals(style.titleBar, "true");
            head.iconUrl = style.titleImage;
            head.titleText = style.titleName;
            head.buyTime = style.buyTime;
            head.showCountDown = !TextUtils.isEmpty(style.buyTime);
            // Row 0 shows the internal header only if the style asks for a divider or a title bar,
            // and every other row is switched off; the cast expects rows built by fromJSONString,
            // and a ClassCastException would be caught and printed below.
            for (int i = 0; i < contentRows.size(); i++)  {
                BlockIconRow row = (BlockIconRow)contentRows.get(i);
                row.setShowInternalHead(i == 0 &&
                        (head.showDivider || head.showTitle));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row type that holds four icon cells and reports the block-icon view type from
     * MartShowFactory.
     */
    public static class BlockIconRow extends MartShowRow {

        // indicate whether this row show the internal title head.
        private boolean showInternalHead = false;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_BLOCK_ICON;
        }

        public boolean isShowInternalHead() {
            return showInternalHead;
        }

        public void setShowInternalHead(boolean showInternalHead) {
            this.showInternalHead = showInternalHead;
        }
    }

    /**
     * One icon entry whose fields come from the JSON map value and whose sort key comes from the
     * map key.
     */
    public static class BlockIconCell extends MartShowCell {
        /**
         * 分类名称
         */
        private String catName;
        /**
         * 分类图标链接
         */
        private String imgUrl;
        /**
         * 分类链接
         */
        private String catUrl;

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getCatUrl() {
            return catUrl;
        }

        public void setCatUrl(String catUrl) {
            this.catUrl = catUrl;
        }
    }
}
