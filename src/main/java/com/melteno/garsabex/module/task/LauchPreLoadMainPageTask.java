/*
 * Task with no work of its own; both overrides only defer to the base Task.
 */
package com.melteno.garsabex.module.task;

import com.raldavik.taskmanager.Task;

public class LauchPreLoadMainPageTask extends Task {
    
    public LauchPreLoadMainPageTask() {
    }
    
    @Override
    public Object performTask() { 
        return super.performTask();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
    }
}
