/*
 * Watches activity lifecycles to log page opens, time spent on a page, and foreground/background
 * switches. On resume, an activity implementing IPageTracker has its referrer id stamped with a
 * resume time and logged as opened, with the previous top page url as its source. On stop, the
 * elapsed seconds are logged as a leave event and both maps drop that page. isActive makes
 * ModuleManager.enterForeground and enterBackground fire once per switch. Resume and destroy are
 * also forwarded to the IAutoTrace module when one is registered.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.cornerstone.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * 自行监听activity生命周期调用
 *
 */
public class RuntimeActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Resume time in milliseconds per referrer id; an entry lives from resume until the matching
     * stop.
     */
    private Map<String, Long> mPageResumeTime = new HashMap<>();
    /**
     * Starts true, so the first resume after launch does not call enterForeground.
     */
    private boolean isActive = true;
    /**
     * Activity hashCode mapped to the referrer id it had at resume, so stop can still clean up if
     * the id has changed since.
     */
    private Map<Integer, String> mPageReferrerMap = new HashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        IAutoTrace autoTraceModule = ModuleManager.getModule(IAutoTrace.class);
        if (autoTraceModule != null)
            autoTraceModule.onActivityResume(activity);
        try {
            if (activity instanceof IPageTracker) {
                IPageTracker tracker = (IPageTracker) activity;
                String referrerId = tracker.getReferrerId();
                mPageResumeTime.put(referrerId, System.currentTimeMillis());
                mPageReferrerMap.put(activity.hashCode(), referrerId);
                // Reads the old top page url before the next line replaces it, so the open event
                // carries the page the user came from.
                AppTraceTool.traceOpenPage(referrerId, ModuleManager.getTopPageUrl());
                ModuleManager.setTopPageUrl(referrerId);
            } else {
                ModuleManager.setTopPageUrl("unknown");
            }
            if (!isActive) {
                isActive = true;
                ModuleManager.enterForeground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            if (activity instanceof IPageTracker) {
                IPageTracker tracker = (IPageTracker) activity;
                String referrerId = tracker.getReferrerId();
                Long startTime = mPageResumeTime.get(referrerId);
                String stayTime = "-1";
                if (startTime != null) {
                    long deltaTime = System.currentTimeMillis() - startTime;
                    // Example: 1500 ms elapsed gives "1.5"; "-1" is logged when no resume time was
                    // found.
                    stayTime = String.format("%.1f", ((float) deltaTime) / 1000);
                } else {
                    // No start time under the current id means the id changed after resume, so the
                    // stale entry kept under the old id is removed.
                    String oldReferrerId = mPageReferrerMap.get(activity.hashCode());
                    if (oldReferrerId != null && !TextUtils.equals(referrerId, oldReferrerId))
                        mPageResumeTime.remove(oldReferrerId);
                }
                mPageResumeTime.remove(referrerId);
                mPageReferrerMap.remove(activity.hashCode());
                AppTraceTool.traceLeavePage(referrerId, stayTime);
            }
            // Only when Utilities.isInBackground reports the app as backgrounded does isActive
            // flip and enterBackground fire.
            if (Utilities.isInBackground(activity)) {
                isActive = false;
                ModuleManager.enterBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        IAutoTrace autoTraceModule = ModuleManager.getModule(IAutoTrace.class);
        if (autoTraceModule != null) autoTraceModule.onActivityDestroy(activity);
    }
}
