/*
 * Background launch chores: performTask saves device information and requests the server time from
 * the server-time URL, while postTaskResult only defers to the base Task.
 */
package com.melteno.garsabex.module.task;

import android.content.Context;

import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.taskmanager.Task;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.provider.UrlProvider;

public class LauchOtherTask extends Task {

    //上下文，需得使用ApplicationContext
    private Context ctx;
    
    public LauchOtherTask(Context context) {
        // Only the application context is kept, not the caller's context.
        this.ctx = context.getApplicationContext();
    }
    
    @Override
    public Object performTask() {
        //保存设备信息
        DeviceInfo.instance(ctx).saveDeviceInfo();
        
        // 服务器时间校验  
        ServerTimeUtil.getServerTimeFromNetwork(ctx.getApplicationContext(), 
                UrlProvider.getServerTimeUrl());
        
        return super.performTask();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
    }
    
}
