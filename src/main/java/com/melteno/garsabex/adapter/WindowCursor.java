/*
 * Tracks one contiguous window of loaded commodity cells, keyed by absolute list position, with
 * top and bottom as its inclusive bounds. addPage grows the window when a page lies just above or
 * just below it. Otherwise it discards the old window and starts over at the new page. contain,
 * below and upper tell where a position lies relative to the window, and each returns false while
 * the window is empty.
 */
package com.melteno.garsabex.adapter;

import com.melteno.garsabex.model.Commodity;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.List;

/**
 * 窗口游标 根据头部和尾部的position判断数据是在窗口里还是在窗口外
 * 
 */
public class WindowCursor {

    private static final int windowSize = 50;// 默认窗口大小

    private int top;
    private int bottom;

    private HashMap<Integer, Commodity.CommodityCell> commodityHashMap = new HashMap<Integer, Commodity.CommodityCell>();

    public WindowCursor() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Cells are taken as sorted by position, since only the first and last set the bounds. From a
     * window of [35,69], page 0..34 gives [0,69] and page 70..104 gives [35,104]. An overlapping
     * page such as 50..84, or a distant one such as 100..134, clears the window down to just that
     * page.
     */
    public void addPage(List<Commodity.CommodityCell> cells) {
	if(cells == null || cells.isEmpty()) {
	    return;
	}
        int firstItem = cells.get(0).getCatListPosition();
        int lastItem = cells.get(cells.size() - 1).getCatListPosition();
        if (commodityHashMap.isEmpty()) {
            top = firstItem;
            bottom = lastItem;
        } else {
            if (top == lastItem + 1) {
                top = firstItem;
            } else if (bottom == firstItem - 1) {
                bottom = lastItem;
            } else {
                this.commodityHashMap.clear();
                top = firstItem;
                bottom = lastItem;
            }
        }
        for (Commodity.CommodityCell cell : cells) {
            commodityHashMap.put(cell.getCatListPosition(), cell);
        }
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean contain(int position) {
        return !isEmpty() && top <= position && position <= bottom;
    }

    /**
     * True when the position lies before top.
     */
    public boolean below(int position) {
        return !isEmpty() && top > position;
    }

    /**
     * True when the position lies after bottom.
     */
    public boolean upper(int position) {
        return !isEmpty() && bottom < position;
    }

    public boolean isEmpty() {
        // The cursor is empty while it holds no page, including a new cursor and one after clear().
        return commodityHashMap.isEmpty();
    }

    public Commodity.CommodityCell getCommodity(int position) {
        return commodityHashMap.get(position);
    }

    public void clear() {
        commodityHashMap.clear();
        // The bounds go to -1, but isEmpty, not the bounds, marks the cleared state.
        top = -1;
        bottom = -1;
    }

    @Override
    public String toString() {
        return "[" + top + "," + bottom + "]" + ",size:" + commodityHashMap.size();
    }

}
