/*
 * Tracks whether the app is in the foreground across all activities, through one lazily created
 * shared instance. onResume records the most recently resumed activity and, if the app had been
 * marked inactive, marks it active again and tells Director to resume from background. onStop acts
 * only when the stopping activity is that most recent one and the app is in the background. It
 * then marks the app inactive, notifies Director, saves pending data right away, and ends the
 * process if the activity is SplashActivity.
 */
package com.raldavik.sjlh.app.main.activity.base;

import android.app.Activity;

import com.raldavik.sjlh.app.main.activity.SplashActivity;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.utils.Utilities;

public class BaseImpl implements IBase {

    private static BaseImpl mInstance;
    protected boolean isActive = true;
    /**
     * Holds the hashCode of the last activity passed to onResume; onStop compares against it.
     */
    private int newestActivity;

    public BaseImpl() {
    }

    public static BaseImpl getInstance() {
        if (mInstance == null) {
            mInstance = new BaseImpl();
        }
        return mInstance;
    }

    @Override
    public void onStop(Activity activity, String simpleName) {
        // Matching the most recently resumed activity means that stopping an older activity behind
        // a newer one never marks the app inactive.
        if (newestActivity == activity.hashCode()
                && Utilities.isInBackground(activity.getApplicationContext())) {
            isActive = false;
            Director.getInstance(activity).setActive(isActive);
            DataProcess.getInstance().immediatelySaveToDao(activity.getApplicationContext());
            if (activity instanceof SplashActivity) {
                //SplashActivity退出时杀死应用
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        newestActivity = activity.hashCode();
        // Only a transition from inactive triggers resumeFromBackground, so resuming between
        // activities inside the app does not.
        if (!isActive) {
            isActive = true;
            Director.getInstance(activity).resumeFromBackground();
        }
    }
}
