/*
 * Downloads a remote JSON config and pre-fetches every web resource it lists into the cache,
 * tracking progress with two shared counters. downloadAllPrePackagedRes enqueues the
 * config-checksum request and the config request. The config response is parsed on a worker thread
 * and stored in Config, and prePackage walks its normal and forceRefresh entries. A resource that
 * is already cached counts as done at once; any other is fetched by loadResFromNetwork, whose
 * callbacks bump the counters later. A once-per-second timer compares the counters with a total
 * derived from the config and stops itself when they meet it.
 */
package com.raldavik.webviewcachesdk.prepackaged;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.company.sdk.util.GsonUtil;
import com.google.gson.Gson;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkController;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.network.data.ByteArrayHeaderInfo;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CacheResRequest;
import com.raldavik.network.toolbox.req.CustomStringRequest;
import com.raldavik.statistics.util.JsonParserErrorStatisticsUtil;
import com.raldavik.webviewcachesdk.Config;
import com.raldavik.webviewcachesdk.data.CacheResJsonInfo;
import com.raldavik.webviewcachesdk.data.ConfigJsonInfo;
import com.raldavik.webviewcachesdk.preload.PreLoadWebResourceCacheManager;
import com.raldavik.webviewcachesdk.webcache.ConfigWebResourceCacheManager;
import com.raldavik.webviewcachesdk.webcache.common.Globals;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getInstance hands out one lazily created instance, and the progress counters live on it, so
 * every caller of that instance shares them.
 */
public class PrePackagedWebResourceCacheManager {
    /**
     * Counts a resource as done when it is already cached (in prePackage) or when its download
     * returns a non-null body (in loadResFromNetwork). The progress timer compares it, plus
     * loadFailedResCount, with the total computed from the config.
     */
    private volatile int loadSuccessResCount = 0;

    /**
     * Counts a resource whose download fails or returns a null body, and a null config entry.
     */
    private volatile int loadFailedResCount = 0;

    /**
     * synchronized makes the read-modify-write of ++ atomic, which volatile alone does not.
     * Increments come both from the worker thread running prePackage and from request callbacks.
     */
    private synchronized void addLoadSuccessResCount() {
        loadSuccessResCount++;
    }

    private synchronized void addLoadFailedResCount() {
        loadFailedResCount++;
    }

    /**
     * The holder class is initialized only when getInstance first touches it, and JVM class
     * initialization creates INSTANCE exactly once.
     */
    private static class SingletonHolder {
        static final PrePackagedWebResourceCacheManager INSTANCE = new PrePackagedWebResourceCacheManager();
    }

    public static PrePackagedWebResourceCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null for a null or empty string or when Gson throws. A failed parse is reported with
     * the raw text, the exception and the current server time, using the global context.
     */
    public ConfigJsonInfo getConfig(String str) {
        ConfigJsonInfo configInfo = null;
        if (str != null && !str.equals("")) {
            try {
                Gson gson = GsonUtil.getGsonInstance();
                configInfo = gson.fromJson(str,
                        ConfigJsonInfo.class);
            } catch (Exception e) {
                Context context = Globals.getGlobalContext();
                JsonParserErrorStatisticsUtil
                        .addJsonParserErrorStatistics(
                                context,
                                str,
                                e,
                                ServerTimeUtil
                                        .getCurServerTimeFromLocal(context));
            }
        }
        return configInfo;
    }


    int count = 0;
    /**
     * Called from inside the timer's own task: cancel lets the running task finish but schedules
     * no further runs, and purge drops the cancelled task from the timer's queue.
     */
    private void stopTimer(Timer timer) {
        timer.cancel();
        timer.purge();
    }

    /**
     * Issues a GET to the config URL, and the success path moves onto a Workshop worker thread so
     * that parsing, counting and file writing happen there. On error nothing runs, so the
     * counters, Config and the saved file are left as they were.
     */
    public void getConfigFromNetwork() {
        CustomStringRequest request = new CustomStringRequest(
                Globals.getGlobalContext(), Request.Method.GET,
                Globals.getConfigUrl(), new ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                Workshop.instance()
                        .postWorkerTask(new Runnable() {
                            @Override
                            public void run() {
                                ConfigJsonInfo configInfo = getConfig(response);
                                if (configInfo == null) {
                                    return;
                                }
                                // The parsed config is installed, and its derived values are reset
                                // and then set again, before any resource is requested.
                                Config.getInstance().setConfigInfo(configInfo);
                                Config.getInstance().varReset();
                                Config.getInstance().varSet();
                                // The counters are zeroed before prePackage enqueues requests, so
                                // the callbacks of this round count from zero.
                                loadSuccessResCount = 0;
                                loadFailedResCount = 0;
                                // Each entry counts one for its main page plus one per includeRes
                                // item, which matches what prePackage records. For example, normal
                                // entries with 3 items and with null includeRes give 4 + 1 = 5,
                                // and one forceRefresh entry with 2 items gives 3, so totalReses
                                // is 8. A null entry counts 1, matching the single failure
                                // prePackage adds for it.
                                int normalCount = 0;
                                int forceRefreshCount = 0;
                                List<CacheResJsonInfo> normalList = configInfo.getCacheConfig().getNormal();
                                for (int i = 0; i < normalList.size(); i++) {
                                    normalCount += 1;
                                    if(normalList.get(i)!=null && normalList.get(i).getIncludeRes()!=null){
                                        normalCount += normalList.get(i).getIncludeRes().size();
                                    }
                                }
                                List<CacheResJsonInfo> forceRefreshList = configInfo.getCacheConfig().getForceRefresh();
                                for (int i = 0; i < forceRefreshList.size(); i++) {
                                    forceRefreshCount += 1;
                                    if(forceRefreshList.get(i)!=null && forceRefreshList.get(i).getIncludeRes()!=null){
                                        forceRefreshCount += forceRefreshList.get(i).getIncludeRes().size();
                                    }
                                }
                                // This call returns once the requests are enqueued, but the
                                // downloads finish later, so the counters keep moving after it
                                // returns.
                                prePackage(configInfo.getCacheConfig().getNormal(), configInfo.getCacheConfig().getForceRefresh(),
                                        configInfo.getCacheConfig().getResBase());
                                final int totalReses = normalCount + forceRefreshCount;


                                // Polls every 1000 ms, starting at once, and logs progress.
                                // stopTimer is the only thing that cancels it, so it runs until
                                // the done and failed counts together reach totalReses.
                                final Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        SLog.e("--------预打包完成数量", "" + loadSuccessResCount);
                                        SLog.e("--------预打包完成总数量", "" + totalReses);
                                        if (loadSuccessResCount + loadFailedResCount >= totalReses) {
                                            SLog.e("--------预打包完成", "预打包完成");
                                            stopTimer(timer);
                                        }
                                    }
                                };
                                timer.schedule(task, 0, 1000);

                                // The raw response text, not the parsed object, is written to
                                // config/config.json, and only when parsing succeeded.
                                FileUtil.saveDataToSDOrMobile(Globals.getGlobalContext(),
                                        "config", "config.json", response);
                            }
                        });
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        NetworkController.getInstance().addToRequestQueue(
                Globals.getGlobalContext(), request);
    }

    /**
     * Fetches the config checksum and writes the raw body to config/config-md5.json on a worker
     * thread. Errors are ignored, and the result is not compared with anything here.
     */
    public void getConfigMD5FromNetwork() {
        CustomStringRequest request = new CustomStringRequest(
                Globals.getGlobalContext(), Request.Method.GET,
                Globals.getConfigMD5Url(), new ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                Workshop.instance()
                        .postWorkerTask(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.saveDataToSDOrMobile(
                                        Globals.getGlobalContext(),
                                        "config", "config-md5.json", response);
                                SLog.e("--------md5获取完成", "-md5获取完成");
                            }
                        });
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        NetworkController.getInstance().addToRequestQueue(
                Globals.getGlobalContext(), request);
    }

    /**
     * The two requests are enqueued independently. Their responses may arrive in either order, and
     * neither one waits for the other.
     */
    public void downloadAllPrePackagedRes() {
        getConfigMD5FromNetwork();
        getConfigFromNetwork();
    }

    /**
     * A success is counted only when the response body is non-null. Null bodies and errors are
     * logged and counted as failures. The cache valid period is looked up
     * per URL.
     */
    private void loadResFromNetwork(final String url, Request.Priority priority) {
        CacheResRequest resRequest;
        resRequest = new CacheResRequest(Globals.getGlobalContext(),
                Request.Method.GET, url,
                new ResponseListener<ByteArrayHeaderInfo>() {
                    @Override
                    public void onResponse(ByteArrayHeaderInfo byteArrayHeaderInfo) {
                        if(byteArrayHeaderInfo != null){
                            SLog.e("预打包－url", "" + url);
                            addLoadSuccessResCount();
                        }else{
                            SLog.e("预打包-失败－url", "" + url);
                            addLoadFailedResCount();
                        }
                    }
                }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                addLoadFailedResCount();
                // A failure is counted for every error, but the status code is logged only when
                // the error carries a network response.
                if(error != null && error.networkResponse != null){
                    SLog.e("预打包-失败－url", "" + url + "statusCode=" + error.networkResponse.statusCode);
                }
            }
        });
        resRequest.setValidPeriod(ConfigWebResourceCacheManager.getInstance()
                .getCacheValidPeriod(url));
        // The priority comes from the caller; both callers in this class pass NORMAL.
        resRequest.setPriority(priority);
        SLog.e("-------预打包add_url", url);
        NetworkController.getInstance().addToRequestQueue(
                Globals.getGlobalContext(), resRequest);
    }

    /**
     * 预打包网络资源
     */
    public void prePackage(List<CacheResJsonInfo> normal, List<CacheResJsonInfo> forceRefresh, String resBase) {
        PreLoadWebResourceCacheManager preLoadWebResourceCacheManager = PreLoadWebResourceCacheManager.getInstance();
        // Null lists are skipped. Normal entries are processed before forceRefresh ones, each with
        // the same resBase.
        if (normal != null) {
            for (int i = 0; i < normal.size(); i++) {
                prePackage(preLoadWebResourceCacheManager, normal.get(i), resBase);
            }
        }
        if (forceRefresh != null) {
            for (int i = 0; i < forceRefresh.size(); i++) {
                prePackage(preLoadWebResourceCacheManager, forceRefresh.get(i), resBase);
            }
        }
    }

    public void prePackage(PreLoadWebResourceCacheManager preLoadWebResourceCacheManager, CacheResJsonInfo resInfo, String resBase) {
        // A null entry records exactly one failure, which fills the one slot the total gives it.
        if (resInfo == null) {
            addLoadFailedResCount();
            return;
        }
        List<String> includeReses = resInfo.getIncludeRes();
        // A resource that judgeNeedFromNetworkLoadRes says needs no download counts as done at
        // once. Each remaining resource has its URL rebuilt against resBase and is downloaded.
        if (includeReses != null && includeReses.size() > 0) {
            for (int j = 0; j < includeReses.size(); j++) {
                boolean isNeedFromNetworkLoadRes = preLoadWebResourceCacheManager
                        .judgeNeedFromNetworkLoadRes(includeReses.get(j), resBase);
                if (!isNeedFromNetworkLoadRes) {
                    addLoadSuccessResCount();
                    continue;
                }
                String url = preLoadWebResourceCacheManager.reconsitutionUrl(includeReses.get(j), resBase);
                loadResFromNetwork(url, Request.Priority.NORMAL);
            }
        }
        // The main page is checked against its verify value, and when no download is needed it
        // counts as done. Either way, each non-null entry adds exactly one count for its main
        // page.
        if (preLoadWebResourceCacheManager.judgeNeedFromNetworkLoadMainPage(resInfo.getMainUrl(), resInfo.getVerify())) {
            loadResFromNetwork(resInfo.getMainUrl(), Request.Priority.NORMAL);
        } else {
            addLoadSuccessResCount();
        }
    }
}
