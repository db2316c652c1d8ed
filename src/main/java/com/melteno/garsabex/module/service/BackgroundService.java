/*
 * Runs a one-off background pass each time it is started. On a new thread it uploads statistics,
 * fetches server time, clears expired cache entries, derives preload and web-cache rules from the
 * stored config, then queues one network request per URL still to preload. Every request callback
 * bumps a shared counter, and once that counter reaches the number of URLs the service stops
 * itself. The total has to be set before any request is queued.
 */
package com.melteno.garsabex.module.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raldavik.cache.CacheController;
import com.raldavik.config.ConfigController;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.preload.PreloadController;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.statistics.StatisticsUploader;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webcache.model.WebCacheRuleInfo;
import com.melteno.garsabex.provider.ConversionProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.umeng.analytics.MobclickAgent;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;
import java.util.Map;

public class BackgroundService extends Service {

    /**
     * Number of URLs queued in the current pass; callbacks compare the finished count against it.
     */
    private int totalPreLoadCount;
    /**
     * Finished requests so far, reset to 0 each pass; a successful response counts only when it is
     * non-null and carries data.
     */
    private int curPreLoadCount;

    private boolean isStop = false;

    /**
     * Read by stop(); when true, the analytics agent is told the process is about to be killed.
     */
    public static boolean needKillProcess = true;

    public BackgroundService() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Matches this pid against the running app processes and returns that process's name, or null
     * if none matches; only the log line below uses it.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            backgroundProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT makes the system restart the service and redeliver the last
        // intent if the process dies before stopSelf, so the whole pass runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Each call starts a separate thread, so repeated start commands run overlapping passes that
     * share the two counter fields.
     */
    private void backgroundProcess() {
        new Thread(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                final Context ctx = getApplicationContext();
                SLog.d("onStop", "BackgroundService doInBackground");
                SLog.d("onStop", "BackgroundService pName 1=", getCurProcessName(ctx));
                SLog.e("linwb", "BackgroundService started...");
                // Statistics upload, server-time fetch and expired-cache cleanup run first, on
                // this worker thread, before any preload work.
                StatisticsUploader.getInstance(BackgroundService.this).upload();
                ServerTimeUtil.getServerTimeFromNetwork(ctx, UrlProvider.getServerTimeUrl());

                CacheController.getInstance(ctx).clearExpire();

                // 读取config，生成预加载信息和网页缓存规则
                ConfigJsonInfo configJsonInfo = ConfigController.getInstance(ctx).getConfig();
                PreloadInfo preloadInfo = null;
                if(configJsonInfo!=null) {
                    preloadInfo = ConversionProvider.configToProloadInfo(configJsonInfo);
                }

                // Called even when configJsonInfo is null, unlike the preload conversion above.
                WebCacheRuleInfo webCacheRuleInfo = ConversionProvider.configToWebCacheRule(ctx,configJsonInfo);
                WebCacheController.getInstance(ctx).setWebCacheRule(webCacheRuleInfo);

                PreLoadWebResourceCacheManager psm = PreLoadWebResourceCacheManager.getInstance(ctx);
                PreloadInfo localPreloadInfo = psm.getPreloadInfo();
                // Config-derived preload info is stored only when none is saved locally, so an
                // existing local copy is kept.
                if(localPreloadInfo==null && preloadInfo!=null) {
                    psm.setPreloadInfo(preloadInfo);
                }


                List<String> preloadUrls = PreloadController.getInstance(ctx).getNeedLoadFromNetworkUrlList();


                // 每个预加载请求完成（成功或失败）都计数，全部完成后停止服务
                NetworkResponseListener listener = new NetworkResponseListener<ByteArrayResponseInfo>() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void onResponse(ByteArrayResponseInfo response) {
                        if(response!=null&&response.getData()!=null) {
                            // Only URLs the web-cache rules mark as cacheable are saved, using the
                            // validity period those rules give for that URL; the count still
                            // advances for the rest.
                            if(response.getUrl()!=null&& WebCacheController.getInstance(ctx).isNeedCache(response.getUrl())) {
                                String responseUrl = response.getUrl();
                                byte[] responseData = response.getData();
                                Map<String, String> responseHeaders = response.getResponseHeaders();
                                long cacheValidPeroid = WebCacheController.getInstance(ctx).getCacheValidPeriod(responseUrl);
                                WebCacheController.getInstance(ctx).saveWebCacheEntry(responseUrl, responseData, responseHeaders, cacheValidPeroid);
                            }

                            curPreLoadCount++;
                            // With 3 URLs the total is 3: the third finished callback, success or
                            // error, lifts the count to 3 and calls stop().
                            if (curPreLoadCount >= totalPreLoadCount) stop();
                        }
                    }

                    @Override
                    public void onErrorResponse(RaldavikNetworkError error) {
                        curPreLoadCount++;
                        // Errors count as finished too, so failed URLs don't keep the service
                        // running.
                        if (curPreLoadCount >= totalPreLoadCount) stop();

                    }
                };

                // Set before any request is queued, so even an early callback compares against the
                // right total.
                totalPreLoadCount = preloadUrls.size();
                curPreLoadCount = 0;

                // With no URLs the loop sends nothing, so the service stops here, whatever the network.
                if (totalPreLoadCount == 0) {
                    stop();
                } else {
                    for (int i = 0; i < preloadUrls.size(); i++) {
                        CustomResRequest request = new CustomResRequest(ctx, preloadUrls.get(i),listener);
                        NetworkController.getInstance().addToRequestQueue(ctx, request);
                    }
                }
            }
        }).start();
    }

    /**
     * stopSelf runs first; the analytics notice only runs when needKillProcess is set, and any
     * exception it throws is printed and ignored.
     */
    private void stop() {
        this.stopSelf();
        int curPid = android.os.Process.myPid();
        SLog.d("进程", "needKillProcess＝", needKillProcess);
        SLog.d("进程", "curPid＝", curPid);
        if (needKillProcess) {
            SLog.d("进程", "杀死进程");
            try {
                MobclickAgent.onKillProcess(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
