package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melteno.garsabex.controller.ReminderViewController;

/**
 * A red reminder dot. Every dot joins ReminderViewController when it is made, so that the
 * controller can keep the related dot (the tab's) in step with the others, and leaves it with
 * removeReminderView.
 */
public abstract class ReminderView extends ImageView implements ReminderViewProperty {

    public ReminderView(Context context) {
        super(context);
        ReminderViewController.getInstance().addReminderView(this);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ReminderViewController.getInstance().addReminderView(this);
    }

    /**
     * Call when the dot's screen goes away, so the controller no longer holds it.
     */
    public void removeReminderView() {
        ReminderViewController.getInstance().removeReminderView(this);
    }
}
