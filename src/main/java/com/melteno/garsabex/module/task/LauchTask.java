/*
 * Decides at startup whether to show the guide pages, then queues the next task. performTask reads
 * the stored show-guide flag and forces it on when the installed version code is higher than the
 * stored one. postTaskResult then queues either a GuideTask, which also gets the ViewPager and
 * indicator, or an ActionTask; both carry the same activity and parameters.
 */
package com.melteno.garsabex.module.task;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

public class LauchTask extends Task{
    private Activity activity;
    private EnterMainTask.MainParam enterMainTaskParam;
    private ViewPager guideContainer;
    private LinearLayout indicator;
    private ActionTask.ActionParam actionParam;

    public LauchTask(Activity activity, EnterMainTask.MainParam param, ViewPager guideContainer, LinearLayout indicator, ActionTask.ActionParam actionParam){
        this.activity = activity;
        this.enterMainTaskParam = param;
        this.guideContainer = guideContainer;
        this.indicator = indicator;
        this.actionParam = actionParam;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public Object performTask() {
        return showGuidePage();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        boolean shouldShowGuidePage = true;
        // Any result that is not a Boolean, null included, keeps the default of true, so the guide
        // is shown.
        if(taskResult instanceof Boolean) {
            shouldShowGuidePage = (Boolean) taskResult;
        }
        if(shouldShowGuidePage){
            GuideTask guideTask = new GuideTask(activity, enterMainTaskParam, guideContainer, indicator, actionParam);
            TaskController.getInstance().addToTaskQueue(guideTask, true);
        }else{
            ActionTask actionTask = new ActionTask(activity, enterMainTaskParam, actionParam);
            TaskController.getInstance().addToTaskQueue(actionTask, true);
        }
        super.postTaskResult(taskResult);
    }

    private boolean showGuidePage() {
        Context appContext = activity.getApplicationContext();
        boolean shouldShowGuidePage = PreferenceProvider.instance(appContext).isShowGuidePage();
        int oldVersionCode = PreferenceProvider.instance(appContext).getVersionCode();
        int versionCode = Utilities.getVersionCode(appContext);
        // An upgrade forces the guide: stored 5 and installed 6 give true even when the flag is
        // false, while equal codes keep the flag's value. Nothing here writes the new version code
        // back.
        if (versionCode > oldVersionCode) {
            shouldShowGuidePage = true;
        }
        return shouldShowGuidePage;
    }
}
