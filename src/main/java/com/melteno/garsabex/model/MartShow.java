/*
 * Base for a display section made of rows and cells, each carrying an integer sort key. Subclasses
 * fill contentRows and contentCells and sort them with the shared comparators, which order by
 * sortedKey ascending and treat a null on either side as equal. updateHeadStyle may then prepend a
 * head row built from a HeadStyle, so it must run after the rows exist.
 */
package com.melteno.garsabex.model;

import android.text.TextUtils;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MartShow extends BaseModel {

    protected List<MartShowRow>  contentRows = new ArrayList<MartShowRow>();
    protected List<MartShowCell> contentCells = new ArrayList<MartShowCell>();
    protected Comparator cellComparator = new Comparator<MartShowCell>() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public int compare(MartShowCell lhs, MartShowCell rhs) {
            // Keys are compared with < and > rather than by subtraction, so widely spread int keys
            // cannot overflow the result.
            if (lhs != null && rhs != null) {
                if (lhs.getSortedKey() < rhs.getSortedKey()) {
                    return -1;
                } else if (lhs.getSortedKey() > rhs.getSortedKey()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    };

    protected Comparator rowComparator = new Comparator<MartShowRow>() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public int compare(MartShowRow lhs, MartShowRow rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.getSortedKey() < rhs.getSortedKey()) {
                    return -1;
                } else if (lhs.getSortedKey() > rhs.getSortedKey()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    };

    protected boolean showHead = true;
    protected MartShowHead head;

    public MartShow() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Stores the given list itself, so later changes made through either reference affect both.
     */
    public MartShow(MartShowHead head, List<MartShowRow> rows) {
        this.head = head;
        this.contentRows = rows;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public List<MartShowRow> getContentRows() {
        return contentRows;
    }

    public MartShowHead getMartShowHead() {
        // The head may be stored even when it was not inserted into the rows; this getter hides it
        // only when visible is false.
        return head != null && head.visible ? head : null;
    }
    
    public void updateHeadStyle(HeadStyle style) {
        // Nothing happens for a null style, a hidden head or an empty row list; each call that
        // passes these checks builds a new head.
        if (style != null && showHead && !contentRows.isEmpty()) {
            head = new MartShowHead();
            // A flag is set only by the exact string "true"; "TRUE" or "1" leaves it false.
            head.showDivider = TextUtils.equals(style.divider, "true"); //$NON-NLS-1$
            head.showTitle = TextUtils.equals(style.titleBar, "true"); //$NON-NLS-1$
            head.iconUrl = style.titleImage;
            head.titleText = style.titleName;
            head.buyTime = style.buyTime;
            head.showCountDown = !TextUtils.isEmpty(style.buyTime);
            
            // Example: titleBar "true" and divider "false" insert the head at position 0; with
            // both "false" the head is stored but no row is added.
            if (head.showDivider || head.showTitle) {
                contentRows.add(0, head);
            }
        }
    }
}
