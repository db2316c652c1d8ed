/*
 * Tracks ReminderViews that show tab reminder dots. One view type is marked related; it is the tab
 * dot itself. syncVisibility applies a new visibility to views of a changed type, then shows the
 * related ImageView only when some other, non-single view is visible. All views share the single
 * instance.
 */
package com.melteno.garsabex.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melteno.garsabex.view.ReminderView;

import java.util.ArrayList;
import java.util.List;

/**
 * tab条 控制 点的显示
 */
public class ReminderViewController {
    private List<ReminderView> reminderViews = new ArrayList<>();
    /**
     * Type of the last registered view whose isRelatedView is true, found again by a full scan on
     * each add; removing views never clears it.
     */
    private String relatedViewType;
    private boolean tabPointVisible;

    /**
     * The instance is created when this holder class is first loaded, which the JVM makes
     * thread-safe.
     */
    private static class ReminderViewControllerHolder {
        private static ReminderViewController instance = new ReminderViewController();
    }

    public static ReminderViewController getInstance() {
        return ReminderViewControllerHolder.instance;
    }

    private ReminderViewController() {

    }

    /**
     * 添加子view，并记录关联view的类型
     *
     * @param reminderView
     */
    public void addReminderView(ReminderView reminderView) {
        if (null != reminderViews && null != reminderView && !reminderViews.contains(reminderView)) {
            reminderViews.add(reminderView);

            for (ReminderView reminderViewTemp : reminderViews) {
                if (reminderViewTemp.isRelatedView()) {
                    relatedViewType = reminderViewTemp.getViewType();
                }
            }
        }
    }

    public void removeReminderView(ReminderView reminderView) {
        if (null != reminderViews && null != reminderView && reminderViews.contains(reminderView)) {
            reminderViews.remove(reminderView);
        }
    }

    /**
     * 同步关联View的显示状态
     * @param viewType 发生变化的view类型
     * @param visibility 该类型view的显示状态
     */
    public void syncVisibility(String viewType, int visibility) {
        // Nothing happens until a related view has been registered.
        if (TextUtils.isEmpty(viewType) || TextUtils.isEmpty(relatedViewType)) {
            return;
        }

        boolean needShow = false;
        // A change reported for the related type itself only hides the dot below; the other views
        // are left unchanged.
        if (TextUtils.equals(viewType, relatedViewType)) {
            tabPointVisible = false;
        } else {
            for (ReminderView reminderView : reminderViews) {
                if (TextUtils.equals(viewType, reminderView.getViewType())) {
                    reminderView.setVisibility(visibility);
                }

                // Example: non-single views A (visible) and B, dot R; syncVisibility("B", GONE)
                // hides B, but A is still visible, so R is shown unless its isNeverShow is true.
                if (!reminderView.isSingleView() && !TextUtils.equals(reminderView.getViewType(), relatedViewType)) { // relatedView不参与关联View的显示状态
                    if (reminderView.getVisibility() == View.VISIBLE) {
                        needShow = true;
                        this.tabPointVisible = true;
                    }
                }
            }
        }

        // 关联view，进行隐藏或者显示
        for(ReminderView reminderView : reminderViews){
            // Only ImageView instances of the related type are shown or hidden here.
            if(reminderView instanceof ImageView && TextUtils.equals(reminderView.getViewType(), relatedViewType)){
                if (!tabPointVisible || !needShow || reminderView.isNeverShow()) { // 点消失
                    reminderView.setVisibility(View.GONE);
                } else {
                    reminderView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
