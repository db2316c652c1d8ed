/*
 * Fetches an action description from a server, takes the entry at "start-new" then "0", and makes
 * sure that entry's image, sized by screen width, is in the shared disk cache before reporting the
 * outcome to an ActionResultListener. Each instance starts a one-shot timer when it is built;
 * after timeoutMS the timer marks the countdown ended and reports failure if nothing has been
 * reported yet. Every report goes through claimReport, so the timer and the network callbacks
 * together deliver at most one onActionResult per instance. Callbacks check isCountdownEnd first
 * and stay silent once the timer has fired. The class also reads stored actions from a lazily
 * opened database and returns cached image bytes for an action.
 */
package com.raldavik.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.raldavik.action.db.ActionDaoUtil;
import com.raldavik.action.db.DaoMaster;
import com.raldavik.action.listener.ActionResultListener;
import com.raldavik.cache.CacheController;
import com.raldavik.cache.base.WCache;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.customnetwork.req.CustomResRequest;
import com.raldavik.customnetwork.req.CustomStringRequest;
import com.raldavik.data.ActionJsonDataInfo;
import com.raldavik.data.ActionJsonEntryInfo;
import com.raldavik.data.ActionJsonInfo;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.ByteArrayResponseInfo;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.req.RaldavikRequest;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.util.JsonParserErrorStatisticsUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActionUtil {

	private Context ctx;
	/**
	 * A single-thread scheduler that runs only the constructor's timeout task.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	/**
	 * Set by the timer task; every callback checks it before claiming the report, so responses
	 * that arrive after the timeout are dropped.
	 */
	private boolean isCountdownEnd;
	private long startTime;
	private long endTime;

	/**
	 * Read only in the constructor, so a change affects only instances created afterwards; 1000
	 * means failure is reported one second after construction unless a result came first.
	 */
	public static long timeoutMS = 1000L; // 1 sec

	private ActionResultListener listener;
	
	private boolean isReported;

	/**
	 * Returns true to exactly one caller per instance: the first call sets isReported and every
	 * later call returns false. It is synchronized so the timer thread and a callback thread
	 * cannot both win.
	 */
	private synchronized boolean claimReport() {
		if (isReported) {
			return false;
		}
		isReported = true;
		return true;
	}

	public ActionUtil(Context ctx) {
		this.ctx = ctx;
		// The timeout counts from construction, not from startLoadAction, so an instance should be
		// built right before loading starts.
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				isCountdownEnd = true;
				// If the timer fires before any listener is set, nothing is reported, and because
				// isCountdownEnd is already true, a later startLoadAction on this instance never
				// reports either.
				if(ActionUtil.this.listener != null && claimReport()) {
					ActionUtil.this.listener.onActionResult(false, null, null);
				}
			}
		}, timeoutMS, TimeUnit.MILLISECONDS);
		// shutdown accepts no new tasks, but ScheduledThreadPoolExecutor still runs an already
		// scheduled delayed task by default; the pool thread ends after that task.
		executor.shutdown();
	}

	/**
	 * Queues the request and returns at once; the result arrives later on listener callbacks.
	 * screenW selects the image variant through getImageUrl.
	 */
	public void startLoadAction(final int screenW, String actionUrl, final String cityCode, final ActionResultListener listener) {
		try {

			// Stored on the instance so the timer task can report failure to the same listener.
			ActionUtil.this.listener = listener;

			// cityCode is UTF-8 URL-encoded and appended after "&" as a cityCode parameter.
			CustomStringRequest req = new CustomStringRequest<StringResponseInfo>(this.ctx, 0, actionUrl+"&cityCode="+URLEncoder.encode(cityCode, "utf-8"), new NetworkResponseListener<StringResponseInfo>() {
				@Override
				public void onResponse(StringResponseInfo response) {
					if (response == null || response.getData() == null) {
						if (listener != null&&!isCountdownEnd&&claimReport())
							listener.onActionResult(false, null, null);
					} else {
						String jsonStr = response.getData();
						ActionJsonInfo actionJsonInfo = null;
						try {
							actionJsonInfo = JSON.parseObject(jsonStr, ActionJsonInfo.class);
						} catch (Exception e) {
							// Records the raw body, the exception and the current server time
							// before reporting failure.
							JsonParserErrorStatisticsUtil.addJsonParserErrorStatistics(ctx, response.getData(), e, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
							if (listener != null&&!isCountdownEnd&&claimReport())
								listener.onActionResult(false, null, null);
							return;
						}
						// A false status or any missing level fails. For example, an entry of
						// {"start-new":{"1":...}} fails because key "0" is absent.
						if (actionJsonInfo == null || !actionJsonInfo.isStatus() || actionJsonInfo.getEntry() == null || actionJsonInfo.getEntry().get("start-new") == null || actionJsonInfo.getEntry().get("start-new").get("0") == null) {
							if (listener != null&&!isCountdownEnd&&claimReport())
								listener.onActionResult(false, null, null);
						} else {
							final ActionJsonDataInfo actionData = actionJsonInfo.getEntry().get("start-new").get("0");
							if (actionData == null) {
								if (listener != null&&!isCountdownEnd&&claimReport())
									listener.onActionResult(false, null, null);
							} else {
								final String imageUrlPrefix = actionData.getImage();
								
								// For example, prefix "img/a.png" with width 720 gives
								// "img/a.png@720w".
								final String imageUrl = getImageUrl(imageUrlPrefix, screenW);
								// The lookup tries the disk cache and then bundled assets, so an
								// asset copy also skips the download.
								boolean isExistedCache = CacheController.getInstance(ctx).isCacheExisted(imageUrl);
								
								// check local disk
								boolean isNeedFromNetworkLoad = isExistedCache ? false : true;

								if (isNeedFromNetworkLoad) {
									CustomResRequest actionReq = new CustomResRequest<ByteArrayResponseInfo>(ActionUtil.this.ctx, 0, imageUrl, new NetworkResponseListener<ByteArrayResponseInfo>() {
										@Override
										public void onResponse(ByteArrayResponseInfo response) {
											// The headers are required because saveCacheEntry
											// derives the cache entry from them.
											if (response == null || response.getData() == null || response.getResponseHeaders() == null) {
												if (listener != null&&!isCountdownEnd&&claimReport())
													listener.onActionResult(false, null, null);
											} else {
												final byte[] data = response.getData();
												final Map<String, String> responseHeaders = response.getResponseHeaders();
												// The save runs on a worker thread, so success is
												// reported with the downloaded bytes without waiting
												// for the write. A cache read made right after the
												// callback may not find the entry yet.
												Workshop.instance().postWorkerTask(new Runnable() {

													@Override
													public void run() {
														// save into the cache
														CacheController.getInstance(ctx).saveCacheEntry(imageUrl, data, responseHeaders);
													}
												});
												
												endTime = System.currentTimeMillis();
												
												// claimReport records the report, so the timer
												// does not also report a failure.
												if (listener != null&&!isCountdownEnd&&claimReport()) {
													listener.onActionResult(true, actionData, data);
												}
											}
										}

										@Override
										public void onErrorResponse(RaldavikNetworkError error) {
											if (listener != null&&!isCountdownEnd&&claimReport())
												listener.onActionResult(false, null, null);
										}
									});
									actionReq.setPriority(RaldavikRequest.Priority.IMMEDIATE);
									NetworkController.getInstance().addToRequestQueue(ctx, actionReq);
								} else {
									// get bytes from local
									
									endTime = System.currentTimeMillis();
									
									if (listener != null&&!isCountdownEnd&&claimReport()) {
										// On the cached path, the bytes come from a second cache
										// lookup with the same URL.
										listener.onActionResult(true, actionData, getActionData(actionData, screenW));
									}
								}
							}
						}
					}
				}

				@Override
				public void onErrorResponse(RaldavikNetworkError error) {
					if (listener != null&&!isCountdownEnd&&claimReport())
						listener.onActionResult(false, null, null);

				}
			});
			req.setPriority(RaldavikRequest.Priority.IMMEDIATE);
			NetworkController.getInstance().addToRequestQueue(ctx, req);
		} catch (Exception e) {
			// Any exception raised while building or queueing the request is recorded in
			// statistics and reported as failure.
			StatisticsInsert.getInstance(ctx).addExceptionStatistics(e);

			if (listener != null&&!isCountdownEnd&&claimReport())
				listener.onActionResult(false, null, null);
		}
	}

	/**
	 * Shared by every instance in the process.
	 */
	private static ActionDaoUtil actionDaoUtil;

	/**
	 * Opens the writable database once, using the application context, so later calls reuse it
	 * whichever Context they pass.
	 */
	private static synchronized ActionDaoUtil getActionDaoUtil(Context ctx) {
		if (actionDaoUtil == null) {
			Context appContext = ctx.getApplicationContext();
			SQLiteDatabase db = new DaoMaster.OpenHelper(appContext).getWritableDatabase();
			actionDaoUtil = new ActionDaoUtil(appContext, db, DaoMaster.SCHEMA_VERSION);
		}
		return actionDaoUtil;
	}

	/**
	 * The stored action with the lowest id whose start and end times include the current server
	 * time, or null when there is none.
	 */
	public ActionJsonEntryInfo getFirstAction() {
		return getActionDaoUtil(this.ctx).getFirstAction();
	}

	public static String getImageUrl(String imageUrlPrefix, int screenWidth) {
		return imageUrlPrefix + "@" + screenWidth + "w";
	}

	/**
	 * 
	 * @param screenWidth 屏幕分辨率的宽，用于拼接图片URL
	 */
	public byte[] getActionData(ActionJsonDataInfo action, int screenWidth) {
		// Returns null when the action or its image is null, or when neither the disk cache nor
		// the assets hold the sized URL.
		byte[] data = null;
		if (action != null && action.getImage() != null) {
			String imageUrlPrefix = action.getImage();
			String imageUrl = getImageUrl(imageUrlPrefix, screenWidth);
			WCache.Entry entry = CacheController.getInstance(this.ctx).getCacheEntry(imageUrl);
			if (entry != null)
				data = entry.data;
		}
		return data;
	}

	/**
	 * Cached image bytes of a stored action, or null when it has no image or it is not cached.
	 */
	public byte[] getActionData(ActionJsonEntryInfo action, int screenWidth) {
		// Uses the same sized-URL lookup as the ActionJsonDataInfo overload, keyed by the stored
		// entry's image prefix.
		byte[] data = null;
		if (action != null && action.getImage() != null) {
			String imageUrl = getImageUrl(action.getImage(), screenWidth);
			WCache.Entry entry = CacheController.getInstance(this.ctx).getCacheEntry(imageUrl);
			if (entry != null)
				data = entry.data;
		}
		return data;
	}
}
