/*
 * Hands out one shared factory that builds the reminder badge views, and each produce method
 * returns a new ReminderView subclass. Every view built this way uses the Context passed to the
 * first getInstance call, because later calls ignore their argument once the instance exists.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;

import com.melteno.garsabex.view.NewCouponPoint;
import com.melteno.garsabex.view.NewMessagePoint;
import com.melteno.garsabex.view.ReminderView;
import com.melteno.garsabex.view.SettingPoint;
import com.melteno.garsabex.view.TabPoint;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ReminderViewFactory {
    private static ReminderViewFactory instance;
    private Context context;

    private ReminderViewFactory(Context context) {
        this.context = context;
        // Boolean.FALSE unboxes to false, so this block never runs; it only references the
        // AntilazyLoad class.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Synchronized so two threads that both see a null instance cannot each construct their own
     * factory.
     */
    public static synchronized ReminderViewFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderViewFactory(context);
        }
        return instance;
    }

    public ReminderView produceNewMessagePoint() {
        return new NewMessagePoint(context);
    }

    public ReminderView produceNewCouponPoint() {
        return new NewCouponPoint(context);
    }

    public ReminderView produceNewTabPoint() {
        return new TabPoint(context);
    }

    public ReminderView produceSettingPoint() {
        return new SettingPoint(context);
    }
}
