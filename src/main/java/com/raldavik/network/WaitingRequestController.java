/*
 * Holds requests in high, normal and low priority queues plus a list of URLs to preload, and
 * releases at most one item per networkFreeProcess call. Each add stamps a sequence number and
 * calls NetworkGlobals.networkFreeJudge. The constructor registers networkFreeProcess as the
 * network-free listener, and a timer also runs it every 300 s when NetworkGlobals reports the
 * network free. FileRequest instances go to NetworkUploadController, everything else to
 * NetworkController. Queue dispatch and list changes share the lock on this controller.
 */
package com.raldavik.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.raldavik.cornerstone.utils.NetworkUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.data.ByteArrayHeaderInfo;
import com.raldavik.network.toolbox.listener.NetworkFreeListener;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CacheResRequest;
import com.raldavik.network.toolbox.req.CustomRequest;
import com.raldavik.network.toolbox.req.FileRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class WaitingRequestController {
	private final Context ctx;
	/**
	 * Volley requests compare by priority, then by sequence number, so each queue releases its
	 * highest priority request first and equal priorities in add order.
	 */
	private final PriorityBlockingQueue<CustomRequest<?>> mWaitingQueueHigh = new PriorityBlockingQueue<CustomRequest<?>>();
	private final PriorityBlockingQueue<CustomRequest<?>> mWaitingQueueNormal = new PriorityBlockingQueue<CustomRequest<?>>();
	private final PriorityBlockingQueue<CustomRequest<?>> mWaitingQueueLow = new PriorityBlockingQueue<CustomRequest<?>>();

	private AtomicInteger mSequenceGenerator = new AtomicInteger();

	private static final int LOW_PRIORITY_REQ_LOAD_MIN_SPEED = 64;

	private static final int LOW_PRIORITY_REQ_LOAD_MAX_LAST_REQ_TIME = 3000;

	private static WaitingRequestController instance;

	private TimerTask task;

	private Timer timer;

	private boolean isQuit;

	private final List<RequestInfo> waitingReqList = new ArrayList<RequestInfo>();

	/**
	 * start() runs before the listener is set, so the timer exists even if no free signal ever
	 * arrives.
	 */
	private WaitingRequestController(Context ctx) {
		this.ctx = ctx;
		this.start();
		NetworkGlobals.setNetworkFreeListener(new NetworkFreeListener() {
			@Override
			public void onNetworkFree() {
				networkFreeProcess();
			}
		});
	}

	/**
	 * Gets a sequence number.
	 */
	public int getSequenceNumber() {
		return mSequenceGenerator.incrementAndGet();
	}

	/**
	 * The first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static WaitingRequestController getInstance(Context ctx) {
		if (instance == null) {
			instance = new WaitingRequestController(ctx);
		}
		return instance;
	}

	/**
	 * High requests go out whenever present; normal ones only on Wi-Fi. Because the branches are
	 * else-if, a non-empty normal queue without Wi-Fi dispatches nothing and keeps low items and
	 * preloads waiting too.
	 */
	private void networkFreeProcess() {
		try {
			synchronized (this) {
				if (mWaitingQueueHigh.size() > 0) {
					final CustomRequest<?> req = mWaitingQueueHigh.poll();
					if (req != null) {
						if (req instanceof FileRequest) {
							NetworkUploadController.getInstance()
									.addToRequestQueue(ctx, req);
						} else {
							NetworkController.getInstance().addToRequestQueue(
									ctx, req);
						}
					}

				} else if (mWaitingQueueNormal.size() > 0) {
					// Without Wi-Fi req is null and the normal request stays queued for a later
					// call.
					final CustomRequest<?> req = isAllowLoadNormalPriorityFromNetwork() ? mWaitingQueueNormal.poll() : null;
					if (req != null) {
						if (req instanceof FileRequest) {
							NetworkUploadController.getInstance()
									.addToRequestQueue(ctx, req);
						} else {
							NetworkController.getInstance().addToRequestQueue(
									ctx, req);
						}
					}
				} else if (isAllowLoadLowPriorityFromNetwork()) {
					if (mWaitingQueueLow.size() > 0) {
						final CustomRequest<?> req = mWaitingQueueLow.poll();
						if (req != null) {
							if (req instanceof FileRequest) {
								NetworkUploadController.getInstance()
										.addToRequestQueue(ctx, req);
							} else {
								NetworkController.getInstance()
										.addToRequestQueue(ctx, req);
							}
						}
					} else if (waitingReqList.size() > 0
							&& isAllowLoadLowPriorityFromNetwork()) {
						// Preloads are taken oldest first and sent straight to NetworkController
						// at LOW priority, bypassing the waiting queues and their sequence
						// numbers.
						RequestInfo info = waitingReqList.get(0);
						SLog.e("预加载——add", "" + info.url);
						CacheResRequest req = new CacheResRequest(ctx,
								Request.Method.GET, info.url,
								new ResponseListener<ByteArrayHeaderInfo>() {

									@Override
									public void onResponse(
											ByteArrayHeaderInfo response) {
									}

								}, new ResponseErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
									}
								});
						req.setValidPeriod(info.validPeriod);
						req.setPriority(Request.Priority.LOW);
						NetworkController.getInstance().addToRequestQueue(ctx,
								req);
						// The entry is removed only after the request is queued, so an exception
						// above leaves it for the next call.
						waitingReqList.remove(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isAllowLoadNormalPriorityFromNetwork() {
		return NetworkUtil.isWifiAvailable(ctx);
	}

	/**
	 * Needs Wi-Fi and a last request time strictly between 0 and 3000: 1500 passes, 0 or 3000
	 * fails.
	 */
	public boolean isAllowLoadLowPriorityFromNetwork() {
		return NetworkUtil.isWifiAvailable(ctx)
				&& NetworkGlobals.getLastReqTime() > 0
				&& NetworkGlobals.getLastReqTime() < LOW_PRIORITY_REQ_LOAD_MAX_LAST_REQ_TIME;
	}

	/**
	 * The list is changed under the same lock networkFreeProcess uses when reading and removing
	 * entries.
	 */
	public void addToLowReqList(RequestInfo info) {
		synchronized (this) {
			waitingReqList.add(info);
		}
		NetworkGlobals.networkFreeJudge();
	}

	/**
	 * Null requests are ignored; the sequence is set before adding so the queue orders it
	 * correctly.
	 */
	public void addToHighReqQueue(CustomRequest<?> request) {
		if (request != null) {
			// Set a request sequence number
			request.setSequence(getSequenceNumber());
			mWaitingQueueHigh.add(request);
			NetworkGlobals.networkFreeJudge();
		}
	}

	public void addToNormalReqQueue(CustomRequest<?> request) {
		if (request != null) {
			// Set a request sequence number
			request.setSequence(getSequenceNumber());
			mWaitingQueueNormal.add(request);
			NetworkGlobals.networkFreeJudge();
		}
	}

	public void addToLowReqQueue(CustomRequest<?> request) {
		if (request != null) {
			// Set a request sequence number
			request.setSequence(getSequenceNumber());
			mWaitingQueueLow.add(request);
			NetworkGlobals.networkFreeJudge();
		}
	}

	/**
	 * isQuit also makes any task still running cancel itself.
	 */
	public void quit() {
		this.isQuit = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Any earlier timer is cancelled first so only one schedule is active after a restart.
	 */
	public void start() {
		isQuit = false;
		task = new TimerTask() {
			@Override
			public void run() {
				if (isQuit) {
					task.cancel();
				} else {
					if (NetworkGlobals.isNetworkFree()) {
						networkFreeProcess();
					}
				}
			}
		};
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first run is after 300 s and then every 300 s. quit() cancels the timer and its
		// thread.
		timer.schedule(task, 300 * 1000, 300 * 1000);
	}

	/**
	 * Inner, non-static class, so instances are made through a controller instance; validPeriod is
	 * added to the current time in milliseconds by CacheResRequest.
	 */
	public class RequestInfo {
		public String url;
		public long validPeriod;
	}
}
