/*
 * Works from the PreloadInfo set through setPreloadInfo(); until one is set, the check and the
 * preload do nothing and a forced refresh reports zero items. forceRefreshAndPreload() tells the
 * notice listener whether any forced page or resource needs the network, then queues the normal
 * entries as low-priority requests. startForceRefresh() counts the forced items on a new thread,
 * completes cached ones at once and sends the rest as immediate requests under one tag. A counter
 * shared by that thread and the response callbacks drives the progress, finish and failure
 * messages, which the main-thread handler passes to the listeners.
 */
package com.raldavik.preload.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.raldavik.cache.CacheController;
import com.raldavik.cache.base.WCache;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.WaitingRequestController;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.network.util.Md5Util;
import com.raldavik.preload.listener.ForceRefreshListener;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.model.PreloadResInfo;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webviewcachesdk.listener.ForceRefreshNoticeListener;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks the pages and resources of the preload info against the web cache, runs the forced
 * refresh with progress callbacks, and queues the normal entries for low-priority preloading.
 * Downloads are stored through WebCacheController.
 */
public class PreLoadWebResourceCacheManager {

    private static final String TAG = "PreLoadWebResourceCacheManager";

    /**
     * Message.what codes posted to handler; each selects one listener callback.
     */
    public final static int FORCE_REFRESH_START_WHAT = 1;
    public final static int FORCE_REFRESH_FINISH_WHAT = 2;
    public final static int FORCE_REFRESH_FAIL_WHAT = 3;
    public final static int FORCE_REFRESH_PROGRESS_CHANGED_WHAT = 4;
    public final static int FORCE_REFRESH_NOTICE_WHAT = 5;
    public final static int NO_NEED_FORCE_REFRESH = 6;

    /**
     * Created once by getInstance() and kept for the life of the process.
     */
    private static PreLoadWebResourceCacheManager mInstance;

    private final Context ctx;

    /**
     * Each method reads this once into a local, so one run works from a single config even if it
     * is replaced meanwhile.
     */
    private PreloadInfo preloadInfo;

    /**
     * 通知是否需要强制刷新的监听
     */
    private ForceRefreshNoticeListener noticeListener;
    // 强刷监听器
    private ForceRefreshListener forceRefreshListener;

    // 当前强刷进行的进度，请求回调和工作线程都会累加
    private final AtomicInteger curForceRefreshCount = new AtomicInteger();
    // 一次强刷失败后，其余回调不再通知
    private volatile boolean forceRefreshFailed;
    /**
     * Tag of every forced-refresh request, used to cancel the rest after a failure.
     */
    private final String forceRefreshTag = "force-refresh-tag";

    /**
     * Bound to the main looper, so every listener callback runs on the main thread. arg1 is the
     * current count, arg2 the total and obj the URL just handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // obj is null for the start, notice and zero-item finish messages.
            String url = (String) msg.obj;
            switch (msg.what) {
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
                case FORCE_REFRESH_START_WHAT:
                    if (forceRefreshListener != null) {
                        // onStarted gets only the total, from arg2.
                        forceRefreshListener.onStarted(msg.arg2);
                    }
                    break;
                case FORCE_REFRESH_FINISH_WHAT:
                    if (forceRefreshListener != null) {
                        forceRefreshListener.onFinished(msg.arg2, url);
                    }
                    break;
                case FORCE_REFRESH_FAIL_WHAT:
                    if (forceRefreshListener != null) {
                        forceRefreshListener.onFailed(msg.arg1, msg.arg2, url);
                    }
                    break;
                case FORCE_REFRESH_PROGRESS_CHANGED_WHAT:
                    if (forceRefreshListener != null) {
                        forceRefreshListener.onProgressChanged(msg.arg1, msg.arg2, url);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PreLoadWebResourceCacheManager(Context context) {
        ctx = context;
        // Boolean.FALSE unboxes to false, so nothing is printed; the line only gives this class a
        // reference to AntilazyLoad.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Keeps the application context of the first caller; contexts passed later are ignored.
     */
    public static synchronized PreLoadWebResourceCacheManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreLoadWebResourceCacheManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * 设置预缓存信息
     */
    public void setPreloadInfo(PreloadInfo preloadInfo) {
        this.preloadInfo = preloadInfo;
    }

    public PreloadInfo getPreloadInfo() {
        return preloadInfo;
    }

    // 先判断是否需要强制刷新，然后执行预加载
    public void forceRefreshAndPreload(ForceRefreshNoticeListener noticeListener) {
        // Stored before the null check, so it replaces any earlier listener even when no config is
        // set.
        this.noticeListener = noticeListener;
        PreloadInfo info = preloadInfo;
        // Without a config, no notice is sent and nothing is preloaded.
        if (info == null) {
            return;
        }
        try {
            List<PreloadResInfo> forceRefresh = info.getForceRefresh();
            // 若存在强制刷新的信息：主页面或任一资源需要从网络加载，就需要强制刷新
            if (forceRefresh != null && forceRefresh.size() > 0) {
                // Also ends the outer loop, so checking stops at the first page that needs the
                // network.
                boolean isNeedForceRefresh = false;
                try {
                for (int i = 0; i < forceRefresh.size() && !isNeedForceRefresh; i++) {
                    PreloadResInfo resInfo = forceRefresh.get(i);
                    if (resInfo == null) {
                        continue;
                    }
                    // A page's resources are checked only when its main page needs no load; a
                    // stale main page is also removed here as a side effect of the check.
                    if (judgeNeedFromNetworkLoadMainPage(resInfo.getMainUrl(), resInfo.getVerify())) {
                        isNeedForceRefresh = true;
                    } else if (resInfo.getIncludeRes() != null) {
                        for (String res : resInfo.getIncludeRes()) {
                            if (judgeNeedFromNetworkLoadRes(res, info.getResBase())) {
                                isNeedForceRefresh = true;
                                break;
                            }
                        }
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SLog.d(TAG, "isNeedForceRefresh=", isNeedForceRefresh);
                // Sent only when forced entries exist; with none, the notice listener is never
                // called.
                handler.sendEmptyMessage(isNeedForceRefresh ? FORCE_REFRESH_NOTICE_WHAT : NO_NEED_FORCE_REFRESH);
            }
            // 普通配置总是进入预加载
            startPreLoad(info.getNormal(), info.getResBase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from preLoad() are printed and not passed on.
     */
    public void startPreLoad(List<PreloadResInfo> normal, String resBase) {
        try {
            preLoad(normal, resBase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始强刷
    public void startForceRefresh(ForceRefreshListener forceRefreshListener) {
        // Set before the thread starts, so it is in place when the first message is handled.
        this.forceRefreshListener = forceRefreshListener;

        // 读取配置和检查缓存都在工作线程，进度通过主线程 handler 通知
        new Thread(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                PreloadInfo info = preloadInfo;
                List<PreloadResInfo> forceRefresh = info == null ? null : info.getForceRefresh();
                String resBase = info == null ? null : info.getResBase();

                // 强刷总数：每个页面的资源数加主页面
                int totalCount = 0;
                if (forceRefresh != null) {
                    for (PreloadResInfo resInfo : forceRefresh) {
                        if (resInfo != null) {
                            // Example: a page with 3 resources and a page with none give 4 + 1 =
                            // 5; a page counts its main page even when mainUrl is empty, and
                            // forceRefresh() completes that slot too.
                            totalCount += (resInfo.getIncludeRes() == null ? 0 : resInfo.getIncludeRes().size()) + 1;
                        }
                    }
                }

                // Reset before any request of this run is sent, so a new run starts at count zero
                // with no failure.
                curForceRefreshCount.set(0);
                forceRefreshFailed = false;
                // onStarted is always sent first, even when there is nothing to refresh.
                sendMessage(FORCE_REFRESH_START_WHAT, 0, totalCount, null);

                // Zero items finish at once with a null URL.
                if (totalCount == 0) {
                    sendMessage(FORCE_REFRESH_FINISH_WHAT, 0, 0, null);
                } else {
                    forceRefresh(totalCount, forceRefresh, resBase);
                }
            }
        }).start();
    }

    // 强制更新
    private void forceRefresh(int totalCount, List<PreloadResInfo> forceRefresh, String resBase) {
        // Runs on the worker thread. Cached items are counted as they are reached, while network
        // items are counted later from their callbacks, so progress URLs may arrive out of config
        // order.
        for (PreloadResInfo resInfo : forceRefresh) {
            if (resInfo == null) {
                continue;
            }
            List<String> includeRes = resInfo.getIncludeRes();
            if (includeRes != null) {
                for (String res : includeRes) {
                    // Built for the callbacks; judgeNeedFromNetworkLoadRes() resolves the same URL
                    // again itself.
                    String url = reconsitutionUrl(res, resBase);
                    if (judgeNeedFromNetworkLoadRes(res, resBase)) {
                        forceRefreshLoadFromNetwork(totalCount, url);
                    } else {
                        // 不需要从网络加载的直接计入进度
                        onForceRefreshItemDone(totalCount, url);
                    }
                }
            }

            String mainUrl = resInfo.getMainUrl();
            // An empty or non-cacheable main URL returns false and is counted as done, filling the
            // slot totalCount reserved for it.
            if (judgeNeedFromNetworkLoadMainPage(mainUrl, resInfo.getVerify())) {
                forceRefreshLoadFromNetwork(totalCount, mainUrl);
            } else {
                onForceRefreshItemDone(totalCount, mainUrl);
            }
        }
    }

    /**
     * Synchronized because the worker thread and the request callbacks both call it. Example with
     * totalCount 5: counts 1 to 4 send progress, and count 5 sends finish with the last URL.
     */
    private synchronized void onForceRefreshItemDone(int totalCount, String url) {
        // After a failure, late successes are neither counted nor reported.
        if (forceRefreshFailed) {
            return;
        }
        int cur = curForceRefreshCount.incrementAndGet();
        if (cur >= totalCount) {
            sendMessage(FORCE_REFRESH_FINISH_WHAT, cur, totalCount, url);
        } else {
            sendMessage(FORCE_REFRESH_PROGRESS_CHANGED_WHAT, cur, totalCount, url);
        }
    }

    /**
     * 一个失败就取消本次强刷其余未完成的请求，已完成的不受影响
     */
    private synchronized void onForceRefreshItemFailed(int totalCount, String url) {
        if (forceRefreshFailed) {
            return;
        }
        forceRefreshFailed = true;
        // The failed item is counted too, so onFailed's curCount includes it.
        int cur = curForceRefreshCount.incrementAndGet();
        sendMessage(FORCE_REFRESH_FAIL_WHAT, cur, totalCount, url);
        // Items the worker thread reaches after this are still checked and fetched, but
        // forceRefreshFailed keeps them from being counted or reported.
        NetworkController.getInstance().cancelPendingRequests(forceRefreshTag);
    }

    private void forceRefreshLoadFromNetwork(final int totalCount, final String url) {
        // 请求方法 0 为 GET
        CustomResRequest<ByteArrayResponseInfo> req = new CustomResRequest<ByteArrayResponseInfo>(ctx, 0, url,
                new NetworkResponseListener<ByteArrayResponseInfo>() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void onResponse(ByteArrayResponseInfo response) {
                        // 没有数据的响应和网络错误一样算失败
                        if (response != null && response.getData() != null) {
                            // Saved before counting, so by the time finish is reported every
                            // fetched item has already gone through saveToWebCache().
                            saveToWebCache(url, response);
                            onForceRefreshItemDone(totalCount, url);
                        } else {
                            onForceRefreshItemFailed(totalCount, url);
                        }
                    }

                    @Override
                    public void onErrorResponse(RaldavikNetworkError error) {
                        SLog.e(TAG, "force refresh failed, url=", url);
                        onForceRefreshItemFailed(totalCount, url);
                    }
                });
        req.setPriority(RaldavikRequest.Priority.IMMEDIATE);
        NetworkController.getInstance().addToRequestQueue(ctx, req, forceRefreshTag);
    }

    // 预加载：需要从网络加载的页面和资源进入低优先级等待队列，网络空闲时加载并写入缓存
    public void preLoad(List<PreloadResInfo> normal, String resBase) {
        // A null list queues nothing.
        if (normal == null) {
            return;
        }
        WaitingRequestController waitingReq = WaitingRequestController.getInstance(ctx);
        // The cache checks run on the caller's thread; only URLs that need the network get a
        // request.
        for (String url : getNeedLoadFromNetworkUrlList(normal, resBase)) {
            waitingReq.addToLowReqQueue(createPreloadRequest(url));
        }
    }

    /**
     * Failures are only logged and responses without data are dropped; nothing is counted or
     * retried.
     */
    private CustomResRequest<ByteArrayResponseInfo> createPreloadRequest(final String url) {
        CustomResRequest<ByteArrayResponseInfo> req = new CustomResRequest<ByteArrayResponseInfo>(ctx, 0, url,
                new NetworkResponseListener<ByteArrayResponseInfo>() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void onResponse(ByteArrayResponseInfo response) {
                        if (response != null && response.getData() != null) {
                            saveToWebCache(url, response);
                        }
                    }

                    @Override
                    public void onErrorResponse(RaldavikNetworkError error) {
                        SLog.e(TAG, "preload failed, url=", url);
                    }
                });
        req.setPriority(RaldavikRequest.Priority.LOW);
        return req;
    }

    /**
     * Stores the bytes and response headers only for URLs the web cache accepts, using that URL's
     * valid period.
     */
    private void saveToWebCache(String url, ByteArrayResponseInfo response) {
        WebCacheController webCache = WebCacheController.getInstance(ctx);
        if (webCache.isNeedCache(url)) {
            webCache.saveWebCacheEntry(url, response.getData(), response.getResponseHeaders(),
                    webCache.getCacheValidPeriod(url));
        }
    }

    /**
     * Returns true when the page is cacheable and its cached copy is missing, expired or has an
     * MD5 other than verify (compared ignoring case). A stale copy is removed. An empty verify
     * accepts any cached copy. Pages that are not cacheable always return false.
     */
    public boolean judgeNeedFromNetworkLoadMainPage(String mainUrl, String verify) {
        // An empty URL, or one the web cache does not take, is never loaded from the network here.
        if (TextUtils.isEmpty(mainUrl) || !WebCacheController.getInstance(ctx).isNeedCache(mainUrl)) {
            return false;
        }
        WCache.Entry entry = CacheController.getInstance(ctx).getCacheEntry(mainUrl);
        if (entry == null || isExpired(entry)) {
            return true;
        }
        if (TextUtils.isEmpty(verify)) {
            return false;
        }
        // A null entry.data gives a null MD5 here, which matches no verify value, so such an entry
        // is removed and reloaded.
        String md5 = Md5Util.stringMD5(entry.data);
        if (verify.equalsIgnoreCase(md5)) {
            return false;
        }
        SLog.e(TAG, "md5 mismatch, url=", mainUrl);
        // Because the stale copy is removed here, every caller of this check, including the
        // URL-list getters, can drop cache entries.
        WebCacheController.getInstance(ctx).remove(mainUrl);
        return true;
    }

    /**
     * Resources are only checked for presence in the cache, with no MD5 check.
     */
    public boolean judgeNeedFromNetworkLoadRes(String resUrl, String resBase) {
        String url = reconsitutionUrl(resUrl, resBase);
        if (!WebCacheController.getInstance(ctx).isNeedCache(url)) {
            return false;
        }
        WCache.Entry entry = CacheController.getInstance(ctx).getCacheEntry(url);
        return entry == null || isExpired(entry);
    }

    // ttl 为绝对过期时间，0 及以下表示不过期
    private static boolean isExpired(WCache.Entry entry) {
        // Compared with System.currentTimeMillis(), so ttl is in milliseconds since the epoch.
        return entry.ttl > 0 && entry.ttl < System.currentTimeMillis();
    }

    /**
     * 配置中所有的页面和资源 url（资源在前，主页面在后）
     */
    public List<String> getUrlListFromConfig() {
        // Order: normal pages before forced ones, and within a page its resources before its main
        // URL; cache state is not checked.
        List<String> urlList = new ArrayList<String>();
        PreloadInfo info = preloadInfo;
        if (info != null) {
            addUrls(urlList, info.getNormal(), info.getResBase());
            addUrls(urlList, info.getForceRefresh(), info.getResBase());
        }
        return urlList;
    }

    private void addUrls(List<String> urlList, List<PreloadResInfo> resInfos, String resBase) {
        if (resInfos == null) {
            return;
        }
        for (PreloadResInfo resInfo : resInfos) {
            if (resInfo.getIncludeRes() != null) {
                for (String res : resInfo.getIncludeRes()) {
                    urlList.add(reconsitutionUrl(res, resBase));
                }
            }
            // Empty main URLs are skipped, though the page's resources are still listed.
            if (!TextUtils.isEmpty(resInfo.getMainUrl())) {
                urlList.add(resInfo.getMainUrl());
            }
        }
    }

    /**
     * 配置中需要从网络加载（未缓存、过期或校验不通过）的页面和资源 url
     */
    public List<String> getNeedLoadFromNetworkUrlList() {
        // Unlike getUrlListFromConfig(), this lists forced entries before normal ones.
        List<String> urlList = new ArrayList<String>();
        PreloadInfo info = preloadInfo;
        if (info != null) {
            // These checks can remove stale main pages from the cache as they run.
            urlList.addAll(getNeedLoadFromNetworkUrlList(info.getForceRefresh(), info.getResBase()));
            urlList.addAll(getNeedLoadFromNetworkUrlList(info.getNormal(), info.getResBase()));
        }
        return urlList;
    }

    private List<String> getNeedLoadFromNetworkUrlList(List<PreloadResInfo> resInfos, String resBase) {
        List<String> urlList = new ArrayList<String>();
        if (resInfos == null) {
            return urlList;
        }
        for (PreloadResInfo resInfo : resInfos) {
            if (resInfo.getIncludeRes() != null) {
                for (String res : resInfo.getIncludeRes()) {
                    if (judgeNeedFromNetworkLoadRes(res, resBase)) {
                        urlList.add(reconsitutionUrl(res, resBase));
                    }
                }
            }
            if (judgeNeedFromNetworkLoadMainPage(resInfo.getMainUrl(), resInfo.getVerify())) {
                urlList.add(resInfo.getMainUrl());
            }
        }
        return urlList;
    }

    // 补全资源url：不以http开头的url拼上resBase
    public String reconsitutionUrl(String res, String resBase) {
        String url = res;
        // Example: res "a.js" with resBase "base/" gives "base/a.js"; a res starting with http or
        // https, or a null resBase, leaves res unchanged.
        if (!url.startsWith("http") && resBase != null) {
            url = resBase + res;
        }
        return url;
    }

    private void sendMessage(int what, int arg1, int arg2, String url) {
        // Messages are taken from the handler's pool and run on the main thread in the order sent.
        Message msg = handler.obtainMessage(what, arg1, arg2, url);
        handler.sendMessage(msg);
    }
}
