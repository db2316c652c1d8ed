/*
 * Fetches the remote configuration and applies it. The constructor keeps the application context
 * and sets the config and MD5 URLs in ConfigGlobals. performTask then asks ConfigController to
 * fetch from the network if needed. A non-null response is handled on a Workshop worker, which
 * sets config-dependent globals and, when a cache config is present, converts it into PreloadInfo
 * for the web resource preload cache. ForceUpdateListener reacts to a forced-refresh notice by
 * queuing a trigger task that opens UpdateDialogActivity.
 */
package com.melteno.garsabex.module.task;

import android.content.Context;
import android.content.Intent;

import com.raldavik.config.ConfigController;
import com.raldavik.config.ConfigGlobals;
import com.raldavik.config.listener.ConfigResponseListener;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.webviewcachesdk.listener.ForceRefreshNoticeListener;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.activity.UpdateDialogActivity;
import com.melteno.garsabex.config.ConfigUtil;
import com.melteno.garsabex.provider.ConversionProvider;
import com.melteno.garsabex.provider.UrlProvider;

public class ConfigTask extends Task {

    // 上下文，需得使用ApplicationContext
    private Context ctx;

    public ConfigTask(Context context) {
        // Only the application context is kept, so the task does not hold on to a caller's
        // activity.
        this.ctx = context.getApplicationContext();

        // Both URLs are set here, before performTask runs the fetch.
        ConfigGlobals.setConfigMD5Url(UrlProvider.getWebViewConfigMD5Url());
        ConfigGlobals.setConfigUrl(UrlProvider.getWebViewConfigUrl());
    }

    @Override
    public Object performTask() {
        ConfigController.getInstance(ctx).getConfigFromNetworkIfNeed(new ConfigResponseListener() {

            @Override
            public void onResponse(final ConfigJsonInfo config) {
                // A null response leaves the globals and the preload list untouched.
                if (config != null) {
                    //需要在worker中去做：设置依赖配置的全局变量，有预加载资源配置时更新预加载列表
                    Workshop.instance().postWorkerTask(new Runnable() {

                        @Override
                        public void run() {
                            // 检查设置依赖于配置的全局变量
                            ConfigUtil.setVariableDependOnConfig(ctx, config);

                            // set PreloadInfo
                            if (config.getCacheConfig() != null) {
                                // Preload info is replaced only when the config carries a cache
                                // config.
                                PreloadInfo preloadInfo = ConversionProvider
                                        .configToProloadInfo(config);
                                PreLoadWebResourceCacheManager.getInstance(ctx).setPreloadInfo(
                                        preloadInfo);
                            }
                        }

                    });
                }
            }
        });
        // The config is not returned here; it reaches this code only through the listener above.
        return super.performTask();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
    }

    private class ForceUpdateListener implements ForceRefreshNoticeListener {

        @Override
        public void needForceRefresh(final boolean isNeed) {
            if (isNeed) {
                // The dialog is launched from the queued task's postTaskResult, not directly from
                // this callback.
                TaskController.getInstance().addToTaskQueueByTrigger(new Task() {
                    @Override
                    public Object performTask() {
                        return super.performTask();
                    }

                    @Override
                    public void postTaskResult(Object taskResult) {
                        super.postTaskResult(taskResult);

                        if (ctx != null) {
                            Intent i = new Intent(ctx, UpdateDialogActivity.class);
                            // NEW_TASK is required because ctx is an application context, not an
                            // activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Always true here, since this code runs only inside the isNeed
                            // branch.
                            i.putExtra("isNeedClick", isNeed);
                            ctx.startActivity(i);
                        }

                    }
                });

            }
        }
    }
}
