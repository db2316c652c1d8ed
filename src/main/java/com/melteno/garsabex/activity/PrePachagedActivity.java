/*
 * Shows a full-screen white text view whose tap starts a download of preload resources. On each
 * tap, ConfigController is asked to fetch the config from the network when needed. A non-null
 * config is then processed on a Workshop worker task. That task converts the config into a
 * web-cache rule and installs it in WebCacheController. When the config also carries a cache
 * section, the task builds preload info for PrePackagedWebResourceCacheManager and then starts
 * PreloadController's pre-packaging. During creation the cache directory is also logged and
 * DeviceInfo is set up with this activity.
 */
package com.melteno.garsabex.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.raldavik.cache.CacheController;
import com.raldavik.config.ConfigController;
import com.raldavik.config.listener.ConfigResponseListener;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.preload.PreloadController;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.toolbox.PrePackagedWebResourceCacheManager;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webcache.model.WebCacheRuleInfo;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.provider.ConversionProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

public class PrePachagedActivity extends BaseFragmentActivity{

    /**
     * Boolean.FALSE unboxes to false, so the print never runs; the block only makes this class
     * refer to AntilazyLoad, and each anonymous class below repeats it.
     */
    public PrePachagedActivity() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        TextView tv = new TextView(this);
        tv.setBackgroundColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setText("下载预加载资源");

        SLog.e("缓存路径", CacheController.getInstance(getApplicationContext()).getCacheDir());
        DeviceInfo.instance(this);

        tv.setOnClickListener(new OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View view) {
                // Kept as the application context so the worker task does not depend on this
                // activity's context.
                final Context ctx = getApplicationContext();
                ConfigController.getInstance(getApplicationContext()).getConfigFromNetworkIfNeed(new ConfigResponseListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void onResponse(final ConfigJsonInfo config) {
                        // A null config ends the tap with nothing installed and no retry; the user
                        // has to tap again.
                        if(config != null){
                            // Conversion and cache setup run as a Workshop worker task rather than
                            // inside the config callback.
                            Workshop.instance().postWorkerTask(new Runnable() {
                                {
                                    if (Boolean.FALSE) {
                                        System.out.println(AntilazyLoad.class);
                                    }
                                }

                                @Override
                                public void run() {
                                    WebCacheRuleInfo webCacheRule = ConversionProvider.configToWebCacheRule(getApplicationContext(), config);
                                    WebCacheController.getInstance(ctx).setWebCacheRule(webCacheRule);

                                    // The web-cache rule above is installed for every non-null
                                    // config, but preloading happens only when a cache section
                                    // exists.
                                    if(config.getCacheConfig() != null){
                                        //生成预加载信息
                                        PreloadInfo preload = ConversionProvider.configToProloadInfo(config);
                                        // Preload info is handed to the manager first, then
                                        // pre-packaging starts with the MD5 and raw config text
                                        // that ConfigController holds at that moment.
                                        PrePackagedWebResourceCacheManager.getInstance(ctx).setPreloadInfo(preload);
                                        PreloadController.getInstance(ctx).prePackaged(ConfigController.getInstance(ctx).getConfigMd5Str(), ConfigController.getInstance(ctx).getConfigStr());
                                    }
                                }
                            });
                        }

                    }
                });
            }
        });

        setContentView(tv);
        super.onCreate(savedInstanceState);
    }


}
