/*
 * Abstract row of a section, holding a sort key used by MartShow's comparators, a parent section,
 * an optional head and a list of cells. Subclasses supply the view type and may clean further
 * lists of null entries by overriding checkEmptyCell.
 */
package com.melteno.garsabex.model;

import com.raldavik.cornerstone.utils.SLog;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public abstract class MartShowRow extends BaseModel implements ViewType {
    protected int          sortedKey;
    protected MartShow     parent;
    protected MartShowHead head;
    /**
     * Starts at -1, and this class offers only a getter for it.
     */
    protected int          pageTag  = -1;
    protected List<MartShowCell> cells            = new ArrayList<MartShowCell>();
    
    /**
     * 移除空的行单元
     */
    public void removeEmptyCell(List ...lists){
        // Null or empty lists are skipped; each list is walked from the end, so removing an entry
        // does not shift indices still to be visited.
        for(List list : lists){
            if (list == null || list.size() == 0) {
                continue;
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                Object model = list.get(i);
                if (model == null) {
                    // Example: [a, null, b, null] loses index 3, then index 1, and ends as [a, b],
                    // with one warning per removal.
                    list.remove(i);
                    SLog.w("nyb","注意这里有个空数据, 在<" + this.getClass().getSimpleName() + ">"+"里面");
                }
            }
        }
      
    }
    
    /**
     * 在子类按实际业务需求筛选要删除的list数据
     */
    public void checkEmptyCell(){
        removeEmptyCell((List) cells);
     
    }
    
    public MartShowRow() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public List<MartShowCell> getMartShowCells() {
        return cells;
    }
    public MartShowHead getMartShowHead() {
        return head != null && head.visible ? head : null;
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
}
