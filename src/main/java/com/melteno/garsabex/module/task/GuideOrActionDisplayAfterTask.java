/*
 * Runs the startup work queued once the guide or action screen is showing. postTaskResult
 * initializes DeviceInfo and calls the Director's onSplashResume. It then enqueues the statistics,
 * other-launch and config tasks in that order.
 */
package com.melteno.garsabex.module.task;

import android.content.Context;

import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.module.connection.Director;

public class GuideOrActionDisplayAfterTask extends Task {
    
    private Context ctx;
    
    public GuideOrActionDisplayAfterTask(Context context) {
        this.ctx = context.getApplicationContext();
    }
    
    @Override
    public Object performTask() {
        return null;
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
        
        // 初始化设备信息
        DeviceInfo.instance(ctx);
        // The cast requires the application object to be a OneApplication.
        Director director = ((OneApplication)this.ctx.getApplicationContext()).getDirector();
        director.onSplashResume();
        
        // 加入用户行为信息采集统计
        TaskController.getInstance().addToTaskQueue(new StatisticsTask(ctx)); 
        
        // 其它的启动初始化            
        TaskController.getInstance().addToTaskQueue(new LauchOtherTask(ctx));   
        
        // 处理配置
        TaskController.getInstance().addToTaskQueue(new ConfigTask(ctx));
    }

}
