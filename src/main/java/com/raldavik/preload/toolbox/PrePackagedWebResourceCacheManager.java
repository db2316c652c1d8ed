/*
 * Keeps the preload info, built-in config text and config MD5 that callers set. prePackaged()
 * posts a task through Workshop that writes the config and MD5 to files and hands every listed
 * resource to PreLoadWebResourceCacheManager. The task reads the fields when it runs, so values
 * set before then are the ones used. While the preload info is null, nothing is written or
 * preloaded.
 */
package com.raldavik.preload.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.model.PreloadResInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 预置包资源信息
 */
public class PrePackagedWebResourceCacheManager {

    /**
     * Single instance made by the first getInstance call; it keeps that call's context, and
     * contexts passed in later calls are ignored.
     */
    private static PrePackagedWebResourceCacheManager mInstance;
    private PreloadInfo preloadInfo;
    private String config;
    private String configMd5;

    private PrePackagedWebResourceCacheManager(Context context) {
        ctx = context;
        // Boolean.FALSE unboxes to false, so the print never runs; only the reference to
        // AntilazyLoad stays.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static synchronized PrePackagedWebResourceCacheManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PrePackagedWebResourceCacheManager(context);
        }

        return mInstance;
    }

    /**
     * 设置预缓存信息
     */
    public void setPreloadInfo(PreloadInfo preloadInfo) {
        this.preloadInfo = preloadInfo;
    }

    /**
     * 设置md5信息
     */
    public void setConfigMd5(String md5) {
        this.configMd5 = md5;
    }

    /**
     * 设置内置config.json信息
     */
    public void setConfig(String config) {
        this.config = config;
        // The whole config text is logged at error level.
        Log.e("prePackaged", "config＝" + config);
    }

    private Context ctx;

    private int loadSuccessResCount = 0;

    private void stopTimer(Timer mTimer) {
        mTimer.cancel();
        mTimer.purge();
    }

    int count = 0;

    public void prePackaged() {
        Workshop.instance().postWorkerTask(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                Log.e("prePackaged", "prePackaged");
                if (preloadInfo != null) {
                    // A null or empty config or MD5 string skips its own file write, but the
                    // preload still goes ahead.
                    if (!TextUtils.isEmpty(config)) {
                        FileUtil.saveDataToSDOrMobile(ctx, "config", "config.json", config);
                    }
                    if (!TextUtils.isEmpty(configMd5)) {
                        FileUtil.saveDataToSDOrMobile(ctx, "config", "config-md5.json", configMd5);
                    }
                    // The preload manager receives the full info before preLoad is asked to fetch
                    // the list.
                    PreLoadWebResourceCacheManager.getInstance(ctx).setPreloadInfo(preloadInfo);
                    // Normal entries come first, then force-refresh ones; a null list is skipped
                    // and duplicates are kept, so 3 normal and 2 force-refresh entries give a list
                    // of 5.
                    List<PreloadResInfo> prePackageList = new ArrayList<PreloadResInfo>();

                    if (preloadInfo.getNormal() != null) {
                        prePackageList.addAll(preloadInfo.getNormal());
                    }
                    if (preloadInfo.getForceRefresh() != null) {
                        prePackageList.addAll(preloadInfo.getForceRefresh());
                    }
                    PreLoadWebResourceCacheManager.getInstance(ctx).preLoad(prePackageList,
                            preloadInfo.getResBase());
                }
            }
        });
    }

}
