/*
 * Decides from the stored cache configuration whether pages and resources must be fetched again,
 * downloads them, and passes the outcome to listeners. forceRefreshAndPreload reads the config,
 * fills verifyMap with each main page's expected digest, posts a need or no-need notice, and hands
 * normal entries to low-priority preloading. startForceRefresh then runs on a worker thread,
 * counts every page and resource, and issues tagged network requests; items that need no download
 * count as done at once. Progress, finish and failure are tracked in counters guarded by mLock and
 * posted to a main-looper handler, which calls the listeners and records timing statistics.
 */
package com.raldavik.webviewcachesdk.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkController;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.network.WaitingRequestController;
import com.raldavik.network.data.ByteArrayHeaderInfo;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CacheResRequest;
import com.raldavik.network.util.Md5Util;
import com.raldavik.statistics.Statistics;
import com.raldavik.statistics.util.ForceRefreshStatisticsUtil;
import com.raldavik.webviewcachesdk.data.CacheConfigJsonInfo;
import com.raldavik.webviewcachesdk.data.CacheResJsonInfo;
import com.raldavik.webviewcachesdk.listener.ForceRefreshListener;
import com.raldavik.webviewcachesdk.listener.ForceRefreshNoticeListener;
import com.raldavik.webviewcachesdk.storage.util.ConfigUtil;
import com.raldavik.webviewcachesdk.webcache.ConfigWebResourceCacheManager;
import com.raldavik.webviewcachesdk.webcache.common.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class PreLoadWebResourceCacheManager {

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs that
     * initialization once, so there is one lazily created shared instance.
     */
    private static class SingletonHolder {
        static final PreLoadWebResourceCacheManager INSTANCE = new PreLoadWebResourceCacheManager();
    }

    /**
     * Returns the live map, not a copy; each forceRefreshAndPreload call clears and refills it.
     */
    public HashMap<String,String> getVerifyMap(){
        return verifyMap;
    }
    /**
     * startTime is set when the START message is handled and endTime when FINISH or FAIL is
     * handled; both happen on the main thread, so the difference is the run's elapsed time in
     * milliseconds.
     */
    private long startTime;
    private long endTime;

    public static PreLoadWebResourceCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 通知是否需要强制刷新的监听，
     */
    private ForceRefreshNoticeListener noticeListener;
    // 强刷监听器
    private ForceRefreshListener forceRefreshListener;

    /**
     * Message codes for the handler; each switch case in handleMessage turns one code into one
     * listener call, so the values only need to be distinct.
     */
    public final static int NO_NEED_FORCE_REFRESH = 6;
    public final static int FORCE_REFRESH_NOTICE_WHAT = 5;
    public final static int FORCE_REFRESH_START_WHAT = 1;
    public final static int FORCE_REFRESH_FINISH_WHAT = 2;
    public final static int FORCE_REFRESH_FAIL_WHAT = 3;
    public final static int FORCE_REFRESH_PROGRESS_CHANGED_WHAT = 4;

    // 当前强刷进行的进度
    private int curForceRefreshCount = 0;
    /**
     * Set by the first failed item of a run so FAIL is posted at most once; forceRefresh resets it
     * together with the counter.
     */
    private boolean forceRefreshFailed = false;
    /**
     * Attached to every force-refresh request so that a failure can cancel the ones still pending
     * by this tag.
     */
    private String forceRefreshTag = new String("force-refresh-tag");

    /**
     * Guards curForceRefreshCount and forceRefreshFailed, which are updated from the worker thread
     * in forceRefresh and from request callbacks.
     */
    private final Object mLock = new Object();

    /**
     * Bound to the main looper, so every listener call below runs on the main thread whatever
     * thread posted the message. START is posted before forceRefresh starts, so it is queued ahead
     * of that run's other messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Context ctx;
            try {
                ctx = Globals.getGlobalContext();
                switch (msg.what) {

                    // The notice codes carry no arguments and differ only in the boolean passed; a
                    // null noticeListener drops the notice.
                    case FORCE_REFRESH_NOTICE_WHAT:
                        if (noticeListener != null) {
                            noticeListener.needForceRefresh(true);
                        }
                        break;
                    case NO_NEED_FORCE_REFRESH:
                        if (noticeListener != null) {
                            noticeListener.needForceRefresh(false);
                        }
                        break;
                    case FORCE_REFRESH_START_WHAT: {

                        // 记录强制更新持续的时间
                        startTime = SystemClock.elapsedRealtime();

                        // 通知开始重刷
                        if (forceRefreshListener != null) {
                            // 强制更新
                            SLog.e("强制更新", "开始");
                            // arg2 holds the total item count computed in startForceRefresh.
                            forceRefreshListener.onStarted(msg.arg2);
                        }
                        break;
                    }
                    // 强制更新成功回调
                    case FORCE_REFRESH_FINISH_WHAT: {
                        // 上报服务器结束时间，统计强制更新成功和时间
                        endTime = SystemClock.elapsedRealtime();
                        // Records the run's duration with outcome 1 for success; the duration uses
                        // the startTime set by this run's START message.
                        ForceRefreshStatisticsUtil.addForceRefreshDelayStatistics(ctx,
                                (endTime - startTime), 1,
                                ServerTimeUtil.getCurServerTimeFromLocal(ctx));

                        // 通知重刷完毕
                        if (forceRefreshListener != null) {
                            SLog.e("强制更新", "成功");
                            forceRefreshListener.onFinished(msg.arg2);
                        }

                        break;
                    }
                    // 强制更新失败回调
                    case FORCE_REFRESH_FAIL_WHAT: {
                        // 上报服务器结束时间，统计强制更新失败和时间
                        endTime = SystemClock.elapsedRealtime();
                        // The same statistic with outcome 0; arg1 is the count reached when the
                        // first failure happened and arg2 the total.
                        ForceRefreshStatisticsUtil.addForceRefreshDelayStatistics(ctx,
                                (endTime - startTime), 0,
                                ServerTimeUtil.getCurServerTimeFromLocal(ctx));

                        // 通知重刷失败
                        if (forceRefreshListener != null) {
                            SLog.e("强制更新", "失败");
                            forceRefreshListener.onFailed(msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    // 强更新进度变化回调
                    case FORCE_REFRESH_PROGRESS_CHANGED_WHAT: {

                        if (forceRefreshListener != null) {
                            if (msg != null) {
                                SLog.e("强制更新", "进度-arg1＝" + msg.arg1);
                                SLog.e("强制更新", "进度-arg2＝" + msg.arg2);
                                // The percentage is only logged; for example arg1 2 and arg2 5
                                // give 2*100/5 = 40. The listener still receives the raw counts.
                                int progress = msg.arg1 * 100 / msg.arg2;
                                SLog.e("强制更新", "进度＝" + progress);
                            }
                            forceRefreshListener.onProgressChanged(msg.arg1, msg.arg2);
                        }

                        break;
                    }
                }

            } catch (Exception e) {
                // Any exception from a case, including one thrown by a listener, is reported to
                // statistics and does not propagate out of the main looper.
                ctx = Globals.getGlobalContext();
                Statistics.getInstance(Globals.getGlobalContext()).addExceptionStatistics(e,
                        ServerTimeUtil.getCurServerTimeFromLocal(ctx));
            }
        }

    };

    /**
     * Maps each configured main page, keyed by NetworkGlobals.getUrl(mainUrl), to the verify
     * digest given for it in the config.
     */
    private HashMap<String, String> verifyMap = new HashMap<String, String>();

    // 先执行强制刷新，然后在执行预加载
    public void forceRefreshAndPreload(ForceRefreshNoticeListener noticeListener) {
        try {
            // Stored for the handler, which calls it on the main thread once the notice message is
            // processed.
            this.noticeListener = noticeListener;
            // 1.读取config.json的信息
            // 清空验证表
            verifyMap.clear();
            CacheConfigJsonInfo cacheConfigJson = new ConfigUtil().getCacheConfigJson();
            if (cacheConfigJson != null) {
                List<CacheResJsonInfo> forceRefershJson = cacheConfigJson.getForceRefresh();
                List<CacheResJsonInfo> normalJson = cacheConfigJson.getNormal();

                // 2.若config.json中存在强制刷新的信息，判断是否需要从网络加载信息
                // 如果主页面需要从网络加载，就强制刷新主页面和资源
                // 如果某个资源需要从网络加载，就强制刷新主页面和资源
                // 3.将普通配置赋给预加载模块，并开始预加载
                if (forceRefershJson != null && forceRefershJson.size() > 0) {
                    // The outer loop stops at the first force entry whose main page or any of
                    // whose resources needs the network, so verifyMap then holds only the entries
                    // up to that one. The main-page check also deletes a cached page whose digest
                    // differs.
                    boolean isNeedForceRefresh = false;
                    for (int i = 0; i < forceRefershJson.size(); i++) {
                        String mainUrl = forceRefershJson.get(i).getMainUrl();
                        String verify = forceRefershJson.get(i).getVerify();
                        verifyMap.put(NetworkGlobals.getUrl(mainUrl), verify);
                        // 判断主页面是否需要从网络加载
                        if (getInstance().judgeNeedFromNetworkLoadMainPage(mainUrl, verify)) {
                            // 如果主页面需要从网络加载，就跳出循环，不需要判断资源部分了
                            isNeedForceRefresh = true;
                            SLog.e("主页面需要强制更新", "主页面需要强制更新");
                            break;
                        } else {
                            // 如果主页面不需要从网络加载，就判断资源部分是否需要
                            List<String> includeRes = forceRefershJson.get(i).getIncludeRes();

                            // 若存在需要缓存的资源，就判断该资源是否需要从网络加载
                            if (includeRes != null && includeRes.size() > 0) {
                                // resBase is needed because resource paths may be relative; see
                                // reconsitutionUrl.
                                String resBase = cacheConfigJson.getResBase();
                                for (int j = 0; j < includeRes.size(); j++) {
                                    String includeResUrl = includeRes.get(j);
                                    // A resource needs the network only when it matches a cache
                                    // rule and has no cached copy; its content is not checked
                                    // against any digest.
                                    if (getInstance().judgeNeedFromNetworkLoadRes(includeResUrl,
                                            resBase)) {
                                        isNeedForceRefresh = true;
                                        SLog.e("资源需要强制更新", "资源需要强制更新");
                                        break;
                                    }
                                }
                            }
                        }
                        // The inner break leaves only the resource loop; this one also leaves the
                        // entry loop.
                        if (isNeedForceRefresh) {
                            break;
                        }
                    }


                    SLog.e("是否需要强制更新——0", "" + isNeedForceRefresh);
                    // Exactly one of the two notices is posted whenever the force list is
                    // non-empty; a missing or empty force list posts neither.
                    if (isNeedForceRefresh) {
                        // 通知需要强制刷新
                        Message msg = handler.obtainMessage();
                        msg.what = FORCE_REFRESH_NOTICE_WHAT;
                        handler.sendMessage(msg);
                    } else {
                        //不需要强制刷新
                        Message msg = handler.obtainMessage();
                        msg.what = NO_NEED_FORCE_REFRESH;
                        handler.sendMessage(msg);
                    }

                }
                // Normal entries only add to verifyMap here; whether they need loading is decided
                // in preLoad, which runs right after without waiting for any force refresh.
                if (normalJson != null && normalJson.size() > 0) {
                    for (int i = 0; i < normalJson.size(); i++) {
                        String mainUrl = normalJson.get(i).getMainUrl();
                        String verify = normalJson.get(i).getVerify();
                        verifyMap.put(NetworkGlobals.getUrl(mainUrl), verify);
                    }
                }
                // 预加载
                startPreLoad(normalJson, cacheConfigJson.getResBase());
            }
        } catch (Exception e) {
            // Errors such as a failed config read are reported to statistics and not rethrown, so
            // the caller gets no notice in that case.
            Context ctx = Globals.getGlobalContext();
            Statistics.getInstance(Globals.getGlobalContext()).addExceptionStatistics(e,
                    ServerTimeUtil.getCurServerTimeFromLocal(ctx));
        }
    }

    private void stopTimer(Timer timer) {
        timer.cancel();
        timer.purge();
    }

    /**
     * Wraps preLoad so that any exception, including the one preLoad throws at size() for a null
     * list, is reported to statistics instead of reaching the caller.
     */
    public void startPreLoad(List<CacheResJsonInfo> normalJson, String resBase) {
        try {
            preLoad(normalJson, resBase);
        } catch (Exception e) {
            Context ctx = Globals.getGlobalContext();
            Statistics.getInstance(Globals.getGlobalContext()).addExceptionStatistics(e,
                    ServerTimeUtil.getCurServerTimeFromLocal(ctx));
        }
    }

    // 开始强刷
    public void startForceRefresh(ForceRefreshListener forceRefreshListener) {
        try {
            // Stored for the handler; setting a new listener while a run is in progress sends that
            // run's remaining callbacks to the new listener.
            this.forceRefreshListener = forceRefreshListener;

            // Config reading and cache checks run off the calling thread; results come back only
            // through handler messages.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    CacheConfigJsonInfo cacheConfigJson = new ConfigUtil().getCacheConfigJson();
                    // Nothing is posted when there is no config or no force list, so the listener
                    // then gets no start callback.
                    if (cacheConfigJson == null || cacheConfigJson.getForceRefresh() == null) {
                        return;
                    }
                    List<CacheResJsonInfo> forceRefersh = cacheConfigJson.getForceRefresh();
                    String resBase = cacheConfigJson.getResBase();
                    // 统计强刷总数：资源数加主页面
                    int forceRefreshTotalCount = 0;
                    // The total is one for each non-null entry plus its resources; for example one
                    // entry with 3 resources and one with none give 1+3+1 = 5. forceRefresh must
                    // report this many done items before FINISH is posted.
                    for (int i = 0; i < forceRefersh.size(); i++) {
                        if (forceRefersh.get(i) != null) {
                            forceRefreshTotalCount += 1;
                            if (forceRefersh.get(i).getIncludeRes() != null) {
                                forceRefreshTotalCount += forceRefersh.get(i).getIncludeRes().size();
                            }
                        }
                    }


                    // START is posted before any request is made, so its handler sets startTime
                    // before the run's other messages are handled.
                    Message msg = handler.obtainMessage();
                    msg.what = FORCE_REFRESH_START_WHAT;
                    msg.arg2 = forceRefreshTotalCount;
                    handler.sendMessage(msg);

                    // Runs on this worker thread; items that need no download complete right here,
                    // while downloaded items complete in request callbacks.
                    forceRefresh(forceRefreshTotalCount, forceRefersh, resBase);

                }
            }).start();

        } catch (Exception e) {
            Context ctx = Globals.getGlobalContext();
            Statistics.getInstance(Globals.getGlobalContext()).addExceptionStatistics(e,
                    ServerTimeUtil.getCurServerTimeFromLocal(ctx));
        }
    }

    /**
     * Returns true when the page matches a cache rule and either has no cached entry or its cached
     * bytes hash to an MD5 that differs from verify, ignoring case. On a mismatch it also deletes
     * the cached entry, so a later call for the same page finds no cache and still returns true.
     * Pages outside the cache rules never need the network.
     */
    public boolean judgeNeedFromNetworkLoadMainPage(String mainUrl, String verify) {
        if (ConfigWebResourceCacheManager.getInstance().isNeedCache(mainUrl)) {
            // 1.判断是否有缓存，若没有缓存，就要从网络加载，不需要判断md5了
            // 2.判断是否md5是否一致，若一致，不需要从网络加载
            // 3.若md5不一致，就从网络加载

            // 判断是否有缓存
            Cache.Entry cache = ConfigWebResourceCacheManager.getInstance().getCacheEntry(mainUrl);
            if (cache != null) {
                // 判断md5是否一致
                String oldMd5 = Md5Util.stringMD5(cache.data);

                if (!oldMd5.equalsIgnoreCase(verify)) {
                    SLog.e("------verify", "" + verify);
                    SLog.e("------oldMd5", "" + oldMd5);
                    SLog.e("------md5校验不通过", "" + mainUrl);

                    ConfigWebResourceCacheManager.getInstance().delete(mainUrl);
                    return true;
                } else {
                    return false;
                }

            } else {
                return true;
            }
        } else {
            SLog.e("------不需要从网络加载", "" + mainUrl);
            return false;
        }
    }

    /**
     * Unlike main pages, resources get no digest check: a URL that matches a cache rule needs the
     * network only if isHasCache reports no copy. Relative paths are prefixed with resBase first.
     */
    public boolean judgeNeedFromNetworkLoadRes(String resUrl, String resBase) {
        String url = reconsitutionUrl(resUrl, resBase);
        if (
                url.contains(
                        "http://imgsize.shop.example/img/n/10/29/385211663856319ca21f24d5aa8149eeac85e47893e2b9fb90b71c5.jpg?native_cache=86400")
                ) {
            SLog.e("", "");
        }
        if (ConfigWebResourceCacheManager.getInstance().isNeedCache(url)) {
            // 1.判断是否有缓存，若没有缓存，就要从网络加载
            // 2.若有缓存，不需要从网络加载
            boolean isHasCache = ConfigWebResourceCacheManager.getInstance().isHasCache(url);
            if (isHasCache) {
                return false;
            } else {
                return true;
            }
        } else {
            SLog.e("------不需要从网络加载,不符合缓存规则", "" + url);
            return false;
        }
    }

    /**
     * Reports one item's download outcome, stamped with the server-adjusted current time.
     */
    private void addForceRefreshStatistics(String verify, String url, boolean isSuccess) {
        // 上报服务器一次组件下载的情况
        Context ctx = Globals.getGlobalContext();
        ForceRefreshStatisticsUtil.addForceRefreshStatistics(ctx, verify, isSuccess, url,
                ServerTimeUtil.getCurServerTimeFromLocal(ctx));
    }

    /**
     * Counts one completed item under mLock. The message is FINISH when the count reaches
     * totalCount and PROGRESS otherwise; with a total of 5, the first four calls post PROGRESS 1
     * to 4 and the fifth posts FINISH with arg1 5.
     */
    private void onForceRefreshItemDone(int totalCount) {
        synchronized (mLock) {
            curForceRefreshCount++;
            SLog.e("curForceRefreshCount", "" + curForceRefreshCount);
            SLog.e("totalCount", "" + totalCount);

            // 全部完成时通知结束，否则通知进度
            Message msg = handler.obtainMessage();
            msg.what = curForceRefreshCount == totalCount ? FORCE_REFRESH_FINISH_WHAT
                    : FORCE_REFRESH_PROGRESS_CHANGED_WHAT;
            msg.arg1 = curForceRefreshCount;
            msg.arg2 = totalCount;
            handler.sendMessage(msg);
        }
    }

    /**
     * A failure also advances the counter but posts no progress. Only the first failure of a run
     * posts FAIL, and every failure cancels requests still pending under forceRefreshTag; items
     * already finished are not affected.
     */
    private void onForceRefreshItemFailed(int totalCount, String url) {
        synchronized (mLock) {
            curForceRefreshCount++;
            addForceRefreshStatistics("", url, false);
            if (!forceRefreshFailed) {
                forceRefreshFailed = true;
                Message msg = handler.obtainMessage();
                msg.what = FORCE_REFRESH_FAIL_WHAT;
                msg.arg1 = curForceRefreshCount;
                msg.arg2 = totalCount;
                handler.sendMessage(msg);
            }

            // 如果强刷失败，就取消所有未完成的强刷，但是已经执行完的不接受此监听
            NetworkController.getInstance().cancelPendingRequests(forceRefreshTag);
        }
    }

    /**
     * Issues a tagged GET request. A response with data counts the item as done, while an empty
     * response or an error counts it as failed; each callback reports one of these outcomes.
     */
    private void forceRefreshLoadResFromNetwork(final int totalCount, final String verify,
                                                final String url, Request.Priority priority) {


        CacheResRequest req = new CacheResRequest(Globals.getGlobalContext(), Request.Method.GET,
                url, new ResponseListener<ByteArrayHeaderInfo>() {
            @Override
            public void onResponse(ByteArrayHeaderInfo resp) {
                // A response without data is handled the same way as a network error.
                if (resp != null && resp.getData() != null) {
                    SLog.e("强制更新-成功，url", "" + url);
                    addForceRefreshStatistics("", url, true);
                    onForceRefreshItemDone(totalCount);
                } else {
                    SLog.e("强制更新-失败，url-1", "" + url);
                    onForceRefreshItemFailed(totalCount, url);
                }
            }

        },

                new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SLog.e("强制更新-失败，url-2", "" + url);
                        if (error != null) {
                            SLog.e("强制更新-失败－原因", "" + error.toString());
                        }
                        onForceRefreshItemFailed(totalCount, url);
                    }
                });
        // The validity period is taken from the cache rules for this URL.
        long cacheTime = ConfigWebResourceCacheManager.getInstance().getCacheValidPeriod(url);
        req.setValidPeriod(cacheTime);
        req.setPriority(priority);
        // Tagging with forceRefreshTag lets onForceRefreshItemFailed cancel this request while it
        // is still pending.
        NetworkController.getInstance().addToRequestQueue(Globals.getGlobalContext(), req,
                forceRefreshTag);

    }

    // 强制更新
    public void forceRefresh(final int totalCount, List<CacheResJsonInfo> forceRefresh,
                             String resBase) {
        // Each entry's resources are handled before its main page, all at IMMEDIATE priority. Each
        // resource and main page gives either one done report or one request, matching the total
        // from startForceRefresh.
        if (forceRefresh != null) {

            try {
                // The counter and flag are reset under the lock before any item can report, so
                // values from an earlier run do not carry over.
                synchronized (mLock) {
                    curForceRefreshCount = 0;
                    forceRefreshFailed = false;
                }
                for (int i = 0; i < forceRefresh.size(); i++) {
                    List<String> includeRes = forceRefresh.get(i).getIncludeRes();

                    // 默认最高优先级
                    Request.Priority priority = Request.Priority.IMMEDIATE;

                    // 若存在需要缓存的资源，就判断该资源是否需要从网络加载
                    if (includeRes != null) {
                        for (int j = 0; j < includeRes.size(); j++) {
                            boolean isNeedFromNetworkLoadRes = judgeNeedFromNetworkLoadRes(includeRes.get(j),
                                    resBase);

                            // 若不需要从网络加载资源，直接计入进度
                            if (!isNeedFromNetworkLoadRes) {
                                // An item that is already cached or outside the cache rules counts
                                // as done at once, which posts progress or finish.
                                onForceRefreshItemDone(totalCount);
                                continue;
                            }
                            // 拼装完整的url
                            String url = reconsitutionUrl(includeRes.get(j), resBase);
                            forceRefreshLoadResFromNetwork(totalCount, "", url, priority);

                        }
                    }

                    // 再判断主页面是否需要从网络加载
                    String mainUrl = forceRefresh.get(i).getMainUrl();
                    String verify = forceRefresh.get(i).getVerify();
                    // This check may delete a stale cached page before the download is issued.
                    boolean isNeedFromNetworkLoadMainPage = judgeNeedFromNetworkLoadMainPage(
                            mainUrl, verify);

                    // 若需要从网络加载主页面
                    if (isNeedFromNetworkLoadMainPage) {
                        // The page URL is used as configured, without resBase.
                        forceRefreshLoadResFromNetwork(totalCount, verify, mainUrl, priority);

                    } else {
                        onForceRefreshItemDone(totalCount);
                    }
                }
            } catch (Exception e) {
                // An exception stops issuing further items and is only reported to statistics.
                Context ctx = Globals.getGlobalContext();
                Statistics.getInstance(ctx).addExceptionStatistics(e,
                        ServerTimeUtil.getCurServerTimeFromLocal(ctx));
            }
        }
    }

    // 预加载
    public void preLoad(List<CacheResJsonInfo> normal, String resBase) {
        // Preload items are handed to WaitingRequestController's low-priority list and are not
        // issued directly.
        WaitingRequestController waitingReq = WaitingRequestController
                .getInstance(Globals.getGlobalContext());

        // normal must be non-null, because a null list throws at size().
        for (int i = 0; i < normal.size(); i++) {
            List<String> includeRes = normal.get(i).getIncludeRes();

            if (includeRes != null && includeRes.size() > 0) {
                for (int j = 0; j < includeRes.size(); j++) {
                    // Only resources that need the network are queued; others are skipped with no
                    // callback, because preload keeps no progress count.
                    boolean isNeedFromNetworkLoadRes = judgeNeedFromNetworkLoadRes(includeRes.get(j),
                            resBase);

                    // 若需要从网络加载资源
                    if (isNeedFromNetworkLoadRes) {
                        // 拼装完整的url
                        String url = reconsitutionUrl(includeRes.get(j), resBase);
                        WaitingRequestController.RequestInfo info = waitingReq.new RequestInfo();
                        info.url = url;
                        info.validPeriod = ConfigWebResourceCacheManager.getInstance()
                                .getCacheValidPeriod(url);

                        waitingReq.addToLowReqList(info);
                    }
                }
            }

            // 再判断主页面是否需要从网络加载
            if (judgeNeedFromNetworkLoadMainPage(normal.get(i).getMainUrl(), normal.get(i).getVerify())) {
                // The main-page check may already have deleted a stale cached copy; the page URL
                // is queued as configured, without resBase.
                String url = normal.get(i).getMainUrl();
                WaitingRequestController.RequestInfo info = waitingReq.new RequestInfo();
                info.url = url;
                info.validPeriod = ConfigWebResourceCacheManager.getInstance()
                        .getCacheValidPeriod(url);

                waitingReq.addToLowReqList(info);
            }

        }
    }

    // 返回配置中所有需要缓存的url对应的缓存key
    public List<String> getUrlMd5List() {
        // Collects the cache key of every configured URL: normal entries first, then force
        // entries, each with its resources before its main page. Relative resource URLs get
        // resBase, main pages are used as given, and duplicates are kept.
        List<String> urlMd5List = new ArrayList<String>();
        CacheConfigJsonInfo cacheConfigJson = new ConfigUtil().getCacheConfigJson();
        if (cacheConfigJson != null) {
            List<CacheResJsonInfo> forceRefersh = cacheConfigJson.getForceRefresh();
            List<CacheResJsonInfo> normal = cacheConfigJson.getNormal();
            String resBase = cacheConfigJson.getResBase();
            if (normal != null) {
                for (int i = 0; i < normal.size(); i++) {
                    List<String> includeRes = normal.get(i).getIncludeRes();
                    if (includeRes != null && includeRes.size() > 0) {
                        for (int j = 0; j < includeRes.size(); j++) {
                            String url = reconsitutionUrl(includeRes.get(j), resBase);

                            urlMd5List.add(NetworkGlobals.getCacheKey(url));
                        }
                    }

                    // 把主页面的url也加入
                    urlMd5List.add(NetworkGlobals.getCacheKey(normal.get(i).getMainUrl()));
                }
            }
            if (forceRefersh != null) {
                for (int i = 0; i < forceRefersh.size(); i++) {
                    List<String> includeRes = forceRefersh.get(i).getIncludeRes();
                    if (includeRes != null && includeRes.size() > 0) {
                        for (int j = 0; j < includeRes.size(); j++) {
                            String url = reconsitutionUrl(includeRes.get(j), resBase);
                            urlMd5List.add(NetworkGlobals.getCacheKey(url));
                        }
                    }

                    // 把主页面的url也加入
                    urlMd5List.add(NetworkGlobals.getCacheKey(forceRefersh.get(i).getMainUrl()));

                }
            }

        }
        return urlMd5List;

    }

    // 补全资源url：不以http开头的url拼上resBase
    public String reconsitutionUrl(String res, String resBase) {
        // Any URL starting with http, https included, is kept; any other is appended to resBase
        // with no separator added. For example, res img/a.png with resBase base/ gives
        // base/img/a.png.
        String url = res;
        if (!url.startsWith("http")) {
            url = resBase + res;
        }
        return url;
    }

}
