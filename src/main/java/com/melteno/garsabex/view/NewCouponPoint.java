/*
 * Reminder view that reports the type "NewCouponPoint" and returns false from both isRelatedView
 * and isSingleView. It keeps its never-show flag in its own field, which setNeverShow writes and
 * isNeverShow reads.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;

import io.github.galvodex.droidfix.AntilazyLoad;

public class NewCouponPoint extends ReminderView {

    private static String viewType = "NewCouponPoint";

    /**
     * Starts false and changes only through setNeverShow.
     */
    private boolean neverShow;

    public NewCouponPoint(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public NewCouponPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public String getViewType() {
        return viewType;
    }

    @Override
    public boolean isRelatedView() {
        return false;
    }

    @Override
    public boolean isSingleView() {
        return false;
    }

    @Override
    public void setNeverShow(boolean neverShow) {
        this.neverShow = neverShow;
    }

    @Override
    public boolean isNeverShow() {
        return neverShow;
    }

}
