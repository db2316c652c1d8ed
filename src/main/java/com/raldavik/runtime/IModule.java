package com.raldavik.runtime;

import android.content.Context;

/**
 * 模块基类：由 ModuleManager 创建（无参构造）并持有，mContext 为 application context。
 * ModuleManager 在创建后调用 onCreate，并转发 appLaunch / enterForeground / enterBackground。
 */
public abstract class IModule {

    protected Context mContext;

    final void attach(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void onCreate();

    /**
     * 模块名，默认为类名
     */
    public String getName() {
        return getClass().getName();
    }

    protected abstract void appLaunch();

    protected abstract void enterForeground();

    protected abstract void enterBackground();
}
