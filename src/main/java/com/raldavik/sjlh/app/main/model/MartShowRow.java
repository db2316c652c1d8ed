/*
 * Defines an abstract row that owns its cells plus an optional head, a parent section, a sort key
 * and layout details. Subclasses supply the view type through ViewType. Cells are added with
 * duplicate checks, and null cells can be stripped with a logged warning. pageTag and layoutIndex
 * use -1 as their unset value.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MartShowRow extends BaseModel implements ViewType {

    protected List<MartShowCell> cells = new ArrayList<MartShowCell>();

    protected MartShowHead head;

    protected MartShow parent;

    /**
     * No setter exists in this class; it stays -1 unless a subclass assigns it.
     */
    protected int pageTag = -1;

    /**
     * Read by MartShow's row comparator to order rows ascending.
     */
    protected int sortedKey;

    private String layoutName;//布局样式

    private int layoutIndex = -1;

    /**
     * Processes each passed list in turn, but stops entirely at the first null or empty list, so
     * later lists are skipped.
     */
    public void removeEmptyCell(List... list) {
        for (List cells : list) {
            if (cells == null || cells.size() == 0) {
                return;
            }
            // Walks backwards so removing index i does not shift elements still to be visited.
            for (int i = cells.size() - 1; i >= 0; i--) {
                if (cells.get(i) == null) {
                    cells.remove(i);
                    // Logs one warning per removed null, naming the concrete row class.
                    SLog.w("nyb", "注意这里有个空数据, 在<"
                            + getClass().getSimpleName() + ">里面");
                }
            }
        }
    }

    public void checkEmptyCell() {
        removeEmptyCell(cells);
    }

    public List<MartShowCell> getMartShowCells() {
        return cells;
    }

    /**
     * Recreates the list if it was set to null. contains() uses equals, so a cell equal to an
     * existing one is not added twice.
     */
    public void addMartShowCell(MartShowCell martShowCell) {
        if (cells == null) {
            cells = new ArrayList<MartShowCell>();
        }
        if (!cells.contains(martShowCell)) {
            cells.add(martShowCell);
        }
    }

    public MartShowHead getMartShowHead() {
        return (head != null && head.visible) ? head : null;
    }

    public MartShow getParent() {
        return parent;
    }

    public void setParent(MartShow parent) {
        this.parent = parent;
    }

    public int getPageTag() {
        return pageTag;
    }

    public int getSortedKey() {
        return sortedKey;
    }

    public void setSortedKey(int sortedKey) {
        this.sortedKey = sortedKey;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }
}
