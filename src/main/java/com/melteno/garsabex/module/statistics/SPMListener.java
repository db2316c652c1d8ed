/*
 * Base click listener that carries statistics tags and several ways to open a page. Subclasses
 * supply onClick and may override getSPM and getReferrerId. The URL overloads pass the referrer to
 * NewPageGenerator, while the Class and for-result overloads also report a click through STAgent
 * with both tags.
 */
package com.melteno.garsabex.module.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;

import io.github.galvodex.droidfix.AntilazyLoad;

public abstract class SPMListener implements IStatistics, View.OnClickListener {
    public SPMListener() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getMainPageReferrer();
    }

    @Override
    public String getSPM() {
        // Fixed default tag; a subclass overrides it to report its own clicks.
        return "a_garsabex.b_index";
    }

    public void startActivity(Context context, String url) {
        // Does nothing for a null context or a null or empty URL.
        if (context != null && !TextUtils.isEmpty(url)) {
            NewPageGenerator.startNewPage(context, url, getReferrerId());
        }
    }

    public void startActivity(Context context, Intent intent) {
        if (context != null && intent != null) {
            // A failure to start, such as no matching activity, is printed and swallowed, and this
            // overload reports no click.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startActivity(Activity activity, Class clazz, Bundle extras) {
        if (activity != null && clazz != null) {
            try {
                Intent intent = new Intent(activity, clazz);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sits outside the try, so the click is reported even when starting the activity
            // threw.
            STAgent.onClickEvent(activity, getSPM(), getReferrerId());
        }
    }

    public void startActivity(Context context, String url, int requestCode) {
        if (context != null && !TextUtils.isEmpty(url)) {
            NewPageGenerator.startNewPage(context, url, getReferrerId(), requestCode);
        }
    }

    /**
     * Unlike the overloads above, neither for-result overload checks for null, so callers must
     * pass a non-null host and intent.
     */
    public void startActivityForResult(Fragment context, Intent intent, int requestCode) {
        context.startActivityForResult(intent, requestCode);
        STAgent.onClickEvent(context.getActivity(), getSPM(), getReferrerId());
    }

    public void startActivityForResult(Activity context, Intent intent, int requestCode) {
        context.startActivityForResult(intent, requestCode);
        STAgent.onClickEvent(context, getSPM(), getReferrerId());
    }
}
