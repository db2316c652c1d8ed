/*
 * A single shared object that hands preload work to the two web resource cache managers. It passes
 * them the application context it keeps from its first getInstance call. preload and the URL-list
 * getters go to PreLoadWebResourceCacheManager, while prePackaged goes to
 * PrePackagedWebResourceCacheManager.
 */
package com.raldavik.preload;

import android.content.Context;

import com.raldavik.webviewcachesdk.listener.ForceRefreshNoticeListener;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.preload.toolbox.PrePackagedWebResourceCacheManager;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

public class PreloadController {

    private Context ctx;
    private static PreloadController mInstance;


    /**
     * Synchronized, so two threads calling at once still create only one instance. It keeps the
     * application context rather than the context passed in.
     */
    public synchronized static PreloadController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreloadController(context.getApplicationContext());
        }
        return mInstance;
    }

    private PreloadController(Context context) {
        ctx = context;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void preload(ForceRefreshNoticeListener l) {
        PreLoadWebResourceCacheManager.getInstance(ctx).forceRefreshAndPreload(l);
    }

    /**
     * Sets the MD5 and then the config on the manager before calling prePackaged(); each step
     * fetches the manager again through getInstance.
     */
    public void prePackaged(String configMd5, String config) {
        PrePackagedWebResourceCacheManager.getInstance(ctx).setConfigMd5(configMd5);
        PrePackagedWebResourceCacheManager.getInstance(ctx).setConfig(config);
        PrePackagedWebResourceCacheManager.getInstance(ctx).prePackaged();
    }

    public List<String> getUrlListFromConfig() {
        return PreLoadWebResourceCacheManager.getInstance(ctx).getUrlListFromConfig();
    }

    public List<String> getNeedLoadFromNetworkUrlList() {
        PreLoadWebResourceCacheManager preloadCacheManager = PreLoadWebResourceCacheManager.getInstance(ctx);
        return preloadCacheManager.getNeedLoadFromNetworkUrlList();
    }

}
