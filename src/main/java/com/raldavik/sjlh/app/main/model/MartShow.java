/*
 * Serves as the base model for a displayable section: rows, cells, an optional head, and
 * comparators that order rows and cells by ascending sortedKey. updateHeadStyle builds a
 * MartShowHead from a HeadStyle. It inserts that head as the first content row only when a divider
 * or title is shown. getMartShowHead returns the head only while it is marked visible.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MartShow extends BaseModel {

    protected List<MartShowRow> contentRows = new ArrayList<MartShowRow>();

    protected List<MartShowCell> contentCells = new ArrayList<MartShowCell>();

    /**
     * With sort keys 3 and 5 this returns -1, so lower keys sort first; a null on either side
     * compares as equal.
     */
    protected Comparator cellComparator = new Comparator<MartShowCell>() {
        public int compare(MartShowCell rs, MartShowCell ls) {
            if (rs == null || ls == null) {
                return 0;
            }

            if (rs.getSortedKey() == ls.getSortedKey()) {
                return 0;
            }
            return rs.getSortedKey() < ls.getSortedKey() ? -1 : 1;
        }
    };
    protected Comparator rowComparator = new Comparator<MartShowRow>() {
        public int compare(MartShowRow rs, MartShowRow ls) {
            if (rs == null || ls == null) {
                return 0;
            }

            if (rs.getSortedKey() == ls.getSortedKey()) {
                return 0;
            }
            return rs.getSortedKey() < ls.getSortedKey() ? -1 : 1;
        }
    };

    protected boolean showHead = true;

    protected MartShowHead head;

    public MartShow () {

    }

    /**
     * Stores the given list directly; it must be non-null before updateHeadStyle, which calls
     * isEmpty on it.
     */
    public MartShow(MartShowHead head, List<MartShowRow> contentRows) {
        this.head = head;
        this.contentRows = contentRows;
    }

    public List<MartShowRow> getContentRows() {
        return contentRows;
    }

    public MartShowHead getMartShowHead() {
        // Returns null both when no head exists and when it is hidden.
        return (head != null && head.visible) ? head : null;
    }

    public void updateHeadStyle(HeadStyle headStyle) {
        // A head is built only from a non-null style, when showHead is true and at least one row
        // exists, so empty sections get no head.
        if (headStyle != null && showHead && !contentRows.isEmpty()) {
            head = new MartShowHead();
            // Only the exact string "true" enables these flags; "TRUE" or null leave them false.
            head.showDivider = TextUtils.equals(headStyle.divider, "true");
            head.showTitle = TextUtils.equals(headStyle.titleBar, "true");
            head.iconUrl = headStyle.titleImage;
            head.titleText = headStyle.titleName;
            head.subTitle = headStyle.subTitle;
            head.buyTime = headStyle.buyTime;
            // A countdown is shown whenever buyTime is non-empty.
            head.showCountDown = !TextUtils.isEmpty(head.buyTime);
            // Only layout "cyclePages2" turns off isShowBlank; other layouts keep MartShowHead's
            // default.
            if("cyclePages2".equals(headStyle.layoutStyle)){
                head.isShowBlank = false;
            }

            // The head is inserted at index 0 only if it draws something. Calling this again
            // inserts another head, because the earlier one is not removed.
            if (head.showDivider || head.showTitle) {
                contentRows.add(0, head);
            }
        }
    }
}
