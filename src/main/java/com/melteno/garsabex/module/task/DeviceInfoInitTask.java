/*
 * Does no background work and runs its setup when the result is posted. It creates the DeviceInfo
 * instance and tells the application's Director that the splash screen resumed. It then queues the
 * launch, config and statistics tasks, plus PatchTask only when the build supports patching.
 */
package com.melteno.garsabex.module.task;

import android.content.Context;

import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.provider.BuildConfigProvider;

/**
 * 获取device info 并初始化
 */
public class DeviceInfoInitTask extends Task {

    private Context ctx;

    public DeviceInfoInitTask(Context ctx) {
        // Keeps only the application context, so the queued tasks do not hold on to an activity.
        this.ctx = ctx.getApplicationContext();
    }

    @Override
    public Object performTask() {
        return null;
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
        DeviceInfo.instance(ctx);
        Director director = ((OneApplication) ctx.getApplicationContext()).getDirector();
        director.onSplashResume();

        TaskController.getInstance().addToTaskQueue(new LauchOtherTask(ctx));
        TaskController.getInstance().addToTaskQueue(new ConfigTask(ctx));
        TaskController.getInstance().addToTaskQueue(new StatisticsTask(ctx));
        if (BuildConfigProvider.isSupportPatch()) {
            TaskController.getInstance().addToTaskQueue(new PatchTask(ctx));
        }
    }
}
