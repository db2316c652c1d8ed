/*
 * Configures the statistics uploader with this device's user agent and UDID from DeviceInfo,
 * starts it, and returns whatever the base Task returns. Only the application context is kept, so
 * the task holds no reference to a caller's activity.
 */
package com.melteno.garsabex.module.task;

import android.content.Context;

import com.raldavik.statistics.StatisticsUploader;
import com.raldavik.taskmanager.Task;
import com.melteno.garsabex.model.DeviceInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

public class StatisticsTask extends Task {
    private Context ctx;

    public StatisticsTask(Context ctx){
        this.ctx = ctx.getApplicationContext();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public Object performTask() {
        String ua = DeviceInfo.instance(ctx).getUserAgent();
        String udid = DeviceInfo.instance(ctx).getUDID();

        StatisticsUploader.getInstance(ctx)
                .setUA(ua)
                .setUdid(udid)
                .setDuration(20000)
                .startUploadTask();
        return super.performTask();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
    }
}
