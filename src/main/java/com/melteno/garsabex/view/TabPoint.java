/*
 * Defines a ReminderView kind that reports the type "TabPoint" and declares itself a related
 * rather than a single view. It keeps the never-show flag per instance, false until setNeverShow
 * changes it.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;

import io.github.galvodex.droidfix.AntilazyLoad;

public class TabPoint extends ReminderView {
    private static String viewType = "TabPoint";
    private boolean neverShow;

    public TabPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Boolean.FALSE unboxes to false, so this print never runs; the branch only names
        // AntilazyLoad.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public TabPoint(Context context) {
        super(context);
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
        return true;
    }

    @Override
    public boolean isSingleView() {
        return false;
    }

    @Override
    public void setNeverShow(boolean neverShow) {
        this.neverShow=neverShow;
    }

    @Override
    public boolean isNeverShow() {
        return neverShow;
    }
}
