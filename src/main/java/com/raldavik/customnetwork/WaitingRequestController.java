/*
 * Holds requests back until the network layer reports it is free, then releases them one per
 * check. Requests wait in high, normal and low priority queues, and plain URLs wait in a preload
 * list. Each free signal from NetworkInsideGlobals, and each five-minute timer tick that finds the
 * network free, sends the head item of the first eligible tier. File requests go to the upload
 * controller and everything else goes to NetworkController. The enqueue methods stamp a sequence
 * number and then call networkFreeJudge.
 */
package com.raldavik.customnetwork;

import android.content.Context;

import com.raldavik.cornerstone.utils.NetworkUtil;
import com.raldavik.customnetwork.req.CustomFileRequest;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.network.NetworkController;
import com.raldavik.network.NetworkInsideGlobals;
import com.raldavik.network.NetworkUploadController;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.toolbox.listener.NetworkFreeListener;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class WaitingRequestController {

    /**
     * 65536, the same as the default in CustomNetworkGlobals, so the speed check passes until a
     * lower speed is set.
     */
    private static final int LOW_PRIORITY_REQ_LOAD_MIN_SPEED = 64*1024;

    private static WaitingRequestController instance;

    /**
     * Order within each queue comes from how RaldavikRequest compares, so its elements must be
     * Comparable for add to succeed.
     */
    private final PriorityBlockingQueue<RaldavikRequest<?>> mWaitingQueueHigh = new PriorityBlockingQueue<RaldavikRequest<?>>();
    private final PriorityBlockingQueue<RaldavikRequest<?>> mWaitingQueueNormal = new PriorityBlockingQueue<RaldavikRequest<?>>();
    private final PriorityBlockingQueue<RaldavikRequest<?>> mWaitingQueueLow = new PriorityBlockingQueue<RaldavikRequest<?>>();

    private AtomicInteger mSequenceGenerator = new AtomicInteger();
    private final Context ctx;

    /**
     * Handed to every preload request built from preloadUrlList; it stays null until it is set.
     */
    private NetworkResponseListener waitingReqResponseListener;

    private TimerTask task;
    private boolean isQuit;
    private Timer timer;

    //预加载的队列
    private final List<String> preloadUrlList = new ArrayList<>();

    public int getSequenceNumber() {
        // The first call returns 1, and the numbers keep rising across all three queues.
        return mSequenceGenerator.incrementAndGet();
    }

    private WaitingRequestController(Context ctx) {
        this.ctx = ctx;
        start();
        NetworkInsideGlobals.setNetworkFreeListener(new NetworkFreeListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onNetworkFree() {
                networkFreeProcess();
            }
        });
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static WaitingRequestController getInstance(Context ctx) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to an Activity; the
            // ctx passed on later calls is ignored.
            instance = new WaitingRequestController(ctx.getApplicationContext());
        }
        return instance;
    }

    public void setWaitingReqResponseListener(NetworkResponseListener waitingReqResponseListener) {
        this.waitingReqResponseListener = waitingReqResponseListener;
    }

    private void networkFreeProcess() {
        try {
            // The lock keeps preloadUrlList, a plain ArrayList, consistent with addToLowReqList.
            // At most one item is dispatched per call.
            synchronized (this) {
                //取高优先级的
                if (mWaitingQueueHigh.size() > 0) {
                    // High-priority requests are sent whatever the connection type.
                    RaldavikRequest<?> req = mWaitingQueueHigh.poll();
                    if (null != req) {
                        if (req instanceof CustomFileRequest) {
                            NetworkUploadController.getInstance().addToRequestQueue(ctx, req);
                        } else {
                            NetworkController.getInstance().addToRequestQueue(ctx, req);
                        }
                    }
                } else if (mWaitingQueueNormal.size() > 0) {
                    //取普通优先级的
                    RaldavikRequest<?> req = mWaitingQueueNormal.poll();
                    if (null != req) {
                        if (null != req && isAllowLoadNormalPriorityFromNetwork()) {
                            if (req instanceof CustomFileRequest) {
                                NetworkUploadController.getInstance().addToRequestQueue(ctx, req);
                            } else {
                                NetworkController.getInstance().addToRequestQueue(ctx, req);
                            }
                        } else {
                            // Without Wi-Fi the request goes back into its queue. Because this
                            // branch was taken, low-priority and preload work also waits as long
                            // as normal requests remain.
                            mWaitingQueueNormal.add(req);
                        }
                    }
                } else if (isAllowLoadLowPriorityFromNetwork()) {
                    //取低优先级的
                    if (mWaitingQueueLow.size() > 0) {
                        // Reached only when the high and normal queues are empty, Wi-Fi is
                        // available and the speed is at least the minimum.
                        RaldavikRequest<?> req = mWaitingQueueLow.poll();
                        if (null != req) {
                            if (req instanceof CustomFileRequest) {
                                NetworkUploadController.getInstance().addToRequestQueue(ctx, req);
                            } else {
                                NetworkController.getInstance().addToRequestQueue(ctx, req);
                            }
                        }
                    } else if (preloadUrlList.size() > 0) {
                        //取低优先级的预加载队列, 0: GET
                        String url = preloadUrlList.get(0);
                        // Preload URLs leave in insertion order and always go through
                        // NetworkController with LOW priority.
                        CustomResRequest req = new CustomResRequest(ctx, 0, url, waitingReqResponseListener);
                        req.setPriority(RaldavikRequest.Priority.LOW);
                        NetworkController.getInstance().addToRequestQueue(ctx, req);
                        // Removed only after the hand-off returns; if the hand-off throws, the URL
                        // stays at the head for the next call.
                        preloadUrlList.remove(0);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed so the Timer thread is not killed and later free
            // callbacks still run.
            e.printStackTrace();
        }
    }

    private boolean isAllowLoadNormalPriorityFromNetwork() {
        return NetworkUtil.isWifiAvailable(ctx);
    }

    private boolean isAllowLoadLowPriorityFromNetwork() {
        return NetworkUtil.isWifiAvailable(ctx) && CustomNetworkGlobals.getNetSpeed() >= LOW_PRIORITY_REQ_LOAD_MIN_SPEED;
    }

    public void addToLowReqList(String url) {
        synchronized (this) {
            // A plain URL with no sequence number, sent only once all three queues are empty and
            // the low-priority conditions hold.
            preloadUrlList.add(url);
        }

        NetworkInsideGlobals.networkFreeJudge();
    }

    public void addToHighReqQueue(RaldavikRequest<?> request) {
        if (null != request) {
            request.setSequence(getSequenceNumber());
            mWaitingQueueHigh.add(request);

            NetworkInsideGlobals.networkFreeJudge();
        }
    }

    public void addToNormalReqQueue(RaldavikRequest<?> request) {
        if (null != request) {
            request.setSequence(getSequenceNumber());
            mWaitingQueueNormal.add(request);

            NetworkInsideGlobals.networkFreeJudge();
        }
    }

    public void addToLowReqQueue(RaldavikRequest<?> request) {
        if (null != request) {
            request.setSequence(getSequenceNumber());
            mWaitingQueueLow.add(request);

            NetworkInsideGlobals.networkFreeJudge();
        }
    }

    public void quit() {
        // Only sets a flag; the timer is cancelled at its next tick, which can be up to five
        // minutes later.
        isQuit = true;
    }

    public void start() {
        if (null != timer) {
            // Cancelling the old timer stops two timers from driving dispatch after a repeated
            // start.
            timer.cancel();
        }
        isQuit = false;
        // Captured by the task so that a quit cancels the timer this task belongs to, not a newer
        // one.
        final Timer currentTimer = new Timer();
        task = new TimerTask() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {

                if (isQuit) {
                    currentTimer.cancel();
                } else if (NetworkInsideGlobals.isNetworkFree()) {
                    networkFreeProcess();
                }

            }
        };
        // 每5分钟检查一次
        timer = currentTimer;
        // The first check comes five minutes after start, then every five minutes (300000 ms).
        timer.schedule(task, 5 * 60 * 1000, 5 * 60 * 1000);
    }

}
