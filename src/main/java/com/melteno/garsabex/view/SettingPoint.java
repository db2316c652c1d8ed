/*
 * Defines a ReminderView kind that reports the type "settingPoint" and declares itself a single,
 * unrelated view. It keeps the never-show flag in an instance field that starts false and changes
 * only through setNeverShow.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;

import io.github.galvodex.droidfix.AntilazyLoad;

public class SettingPoint extends ReminderView {
    /**
     * Static, so every instance reports the same type string.
     */
    private static String viewType = "settingPoint";
    private boolean neverShow;

    public SettingPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public SettingPoint(Context context) {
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
        return false;
    }

    @Override
    public boolean isSingleView() {
        return true;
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
