/*
 * Batches stored statistics records from the database into a JSON file and sends them to a server,
 * either zipped or as plain JSON, then deletes the sent records once the server replies "OK". Each
 * upload entry point clears the volatile isLastUploadFinish flag, takes the syncObj lock, fills
 * idList with the ids it read, and hands a FileRequest to NetworkUploadController. The response
 * and error callbacks clear idList and restore the flag, so a call made while the flag is false
 * returns without doing anything. On success, the database delete runs on a DBWorkshop worker. A
 * Timer can repeat high-priority uploads every five minutes until quit is called.
 */
package com.raldavik.statistics.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.listener.DBInitListener;
import com.raldavik.cornerstone.module.DBWorkshop;
import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkUploadController;
import com.raldavik.network.WaitingRequestController;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.FileRequest;
import com.raldavik.statistics.Statistics;
import com.raldavik.statistics.data.DevInfo;
import com.raldavik.statistics.data.StatisticsInfo;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.util.GsonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 
* Description:  日志上传处理类 
 */
public class StatisticsUpload {
	/**
	 * Set through setDb. createStatisticsDB wraps it in the DAO on first use, and a null db with a
	 * non-zero schemaVersion makes that step throw.
	 */
	public SQLiteDatabase db;
	private Context ctx;
	/**
	 * Created lazily and then reused, so later changes to db or schemaVersion are not picked up
	 * once it exists.
	 */
	private StatisticsDaoUtil statisticsDB;
	public int schemaVersion;
	public String UA = "";
	/**
	 * Must be non-empty: getDevInfo returns null for an empty udid, which makes every page read
	 * return null, so nothing is uploaded.
	 */
	public String udid = "";
	private static StatisticsUpload instance;
	private static final Object syncObj = new Object();
	/**
	 * Ids of the records written into the current upload file. Every completion path clears it so
	 * the next batch starts empty, and the success callbacks use it to delete exactly the uploaded
	 * rows.
	 */
	private List<Long> idList;
	/**
	 * Stays false from the start of an upload until its network callback or failure path finishes,
	 * so it covers the asynchronous request and not just the synchronized block.
	 */
	private volatile boolean isLastUploadFinish;
	/**
	 * Read by the timer task on each tick; quit sets it and startUploadHighPriorityLogThread
	 * resets it.
	 */
	private boolean isQuit;
	private static final int BUFFER = 2048;
	private static final String zipName = "logzip.zip";
	private static final String orgName = "logjson.json";
	/**
	 * Page size and maximum page count per batch, so one batch holds at most 5 × 100 = 500
	 * records.
	 */
	private static final int DAO_LIMIT = 100;
	private static final int READ_TIME = 5;

	 private static final String LOG_URL = "http://upload.example:48004/baohe/upload";
	 private static final String ZIP_LOG_URL = "http://upload.example:48005/appstat/log/uploadStream";

	 private DBInitListener dbInitListener;

	private TimerTask task;

	private Timer timer;

	/**
	 * Calls dbInit at once when no database has been set yet; if db is already set, the listener
	 * is only stored.
	 */
	public void setDbInitListener(DBInitListener dbInitListener){
		this.dbInitListener = dbInitListener;
		if(db == null && dbInitListener != null){
			dbInitListener.dbInit();
		}
	}
	
	private StatisticsUpload(Context ctx) {
		//注册升级数据库监听器
		if(db == null && dbInitListener != null){
			dbInitListener.dbInit();
		}
		this.ctx = ctx;
		idList = new ArrayList<Long>();
		isLastUploadFinish = true;
	}

	/**
	 * Lazy singleton that keeps the application context, so ctx arguments passed after the first
	 * call are ignored.
	 */
	public static synchronized StatisticsUpload getInstance(Context ctx) {
		if (instance == null)
			instance = new StatisticsUpload(ctx.getApplicationContext());
		return instance;
	}

	public void setSchemaVersion(int schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Throws only when no DAO exists yet, db is null and schemaVersion is non-zero; otherwise it
	 * builds the DAO once, if missing, from the current db and schemaVersion.
	 */
	private void createStatisticsDB() throws NullPointerException {
		if (statisticsDB == null && db == null && schemaVersion != 0) {
			throw new NullPointerException(
					"Params error,config or db or daoConfigMap is empty");
		} else {
			if (statisticsDB == null)
				statisticsDB = new StatisticsDaoUtil(ctx, db, schemaVersion);
		}
	}

	public String getUA() {
		return UA;
	}

	public void setUA(String uA) {
		UA = uA;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	/**
	 * Reads one page at the given offset and stamps each record with the device JSON and the OS
	 * name. Returns null when the DAO cannot be created, the DAO returns null, or the device info
	 * is empty, and the caller treats null like an empty page.
	 */
	private List<StatisticsInfo> getStatisticsList(int offset, int limit,
			List<Integer> priorityList) {
		try {
			createStatisticsDB();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		List<StatisticsInfo> list = statisticsDB.getStatisticsList(offset,
				limit, priorityList);
		if (list == null)
			return null;
		else {
			String devStr = getDevInfo();
			if (devStr == null || devStr.equals("")) {
				return null;
			}
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setDev(devStr);
				list.get(i).setOs("Android");
			}
		}
		return list;
	}

	/**
	 * Returns null when udid is null or empty, and an empty string if Gson serialization throws;
	 * the caller drops the page in both cases.
	 */
	private String getDevInfo() {
		DevInfo dev = new DevInfo();
		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		dev.setModel(model);
		dev.setRelease(release);
		dev.setUdid(udid);
		dev.setUA(UA);
		String devStr = null;
		if (udid == null || udid.equals(""))
			return devStr;
		SLog.e("udid", udid + "");
		Gson gson = GsonUtil.getGsonInstance();
		devStr = "";
		try {
			devStr = gson.toJson(dev);
		} catch (Exception e) {
		}
		return devStr;
	}

	/**
	 * Both files live under the "stalog" storage directory: the zip is the body for the zipped
	 * endpoint, and the JSON is the raw body for uploadLog.
	 */
	private String getDestLogPath() {
		String path = FileUtil.getStoragePath(ctx, "stalog", zipName);
		return path;
	}
	
	private String getOrgLogPath() {
		String path = FileUtil.getStoragePath(ctx, "stalog", orgName);
		return path;
	}

	/**
	 * Returns true only when every step finished and the JSON source has been deleted. Any
	 * IOException leaves the result false, and the finally block closes whichever streams were
	 * opened.
	 */
	private boolean zipProcess() {
		boolean success = false;
		ZipOutputStream destOut = null;
		BufferedInputStream origin = null;
		try {
			String dest = getDestLogPath();
			FileOutputStream destFOS = new FileOutputStream(dest);
			destOut = new ZipOutputStream(
					new BufferedOutputStream(destFOS));
			byte data[] = new byte[BUFFER];

			String srcFilePath = getOrgLogPath();
			FileInputStream orgFIS = new FileInputStream(srcFilePath);
			origin = new BufferedInputStream(orgFIS, BUFFER);
			// The single entry is named with the full source path, not just the file name.
			ZipEntry entry = new ZipEntry(srcFilePath);
			destOut.putNextEntry(entry);
			int count;
			while ((count = origin.read(data, 0, BUFFER)) != -1) {
				destOut.write(data, 0, count);
			}
			origin.close();
			destOut.close();
			FileUtil.deleteFile(ctx, "stalog", orgName);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (origin != null) {
				try {
					origin.close();
				} catch (IOException e) {
				}
			}
			if (destOut != null) {
				try {
					destOut.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}

	/**
	 * 一次最多读取500条数据
	 * @param priorityList
	 */
	public void getStatisticsList(List<Integer> priorityList) {
		// The offset advances by the rows actually returned. Example: 250 matching rows come back
		// as pages of 100 (offset 100), 100 (offset 200) and 50, and the short page ends the loop
		// with 250 ids in idList.
		int offSet = 0;
		List<StatisticsInfo> allList = new ArrayList<StatisticsInfo>();
		for(int i = 0; i< READ_TIME; i++){
			List<StatisticsInfo> list = getStatisticsList(offSet, DAO_LIMIT, priorityList);
			if (list == null || list.size() == 0) {
				break;
			}
			offSet += list.size();
			allList.addAll(list);
			Gson gsonInstance = GsonUtil.getGsonInstance();
			String jsonStr = "";
			try{
				// The whole accumulated list is serialized again on each page, and the file is
				// deleted and rewritten, so after the loop the file holds every record whose id is
				// in idList.
				jsonStr = gsonInstance.toJson(allList);
			}catch(Exception e){
				// Restores the flag so a later call can start; this batch is abandoned.
				isLastUploadFinish = true;
				return;
			}
			
			FileUtil.deleteFile(ctx, "stalog", orgName);
			FileUtil.saveDataToSDOrMobile(ctx, "stalog", orgName, jsonStr);
			for (int j = 0; j < list.size(); j++) {
				idList.add(list.get(j).getId());
			}
			//如果读取的条数小于100,则退出循环
			if(list.size() < DAO_LIMIT){
				list.clear();
				break;
			}
		}
	}

	/**
	 * 压缩上传
	 * 
	 * @param priorityList
	 */
	public void zipUploadLog(List<Integer> priorityList) {
		// The flag is tested and cleared before syncObj is taken, so a second caller during a
		// pending upload returns at once instead of waiting on the lock.
		if (isLastUploadFinish) {
			SLog.e("Statistics", "调用zipUploadLog");
			isLastUploadFinish = false;
			synchronized (syncObj) {
				try{
				getStatisticsList(priorityList);
				if (idList.size() == 0) {
					isLastUploadFinish = true;
				} else {
					SLog.e("Statistics", "有日志需上传");
					// If zipping fails the ids are dropped without deleting, so the records stay
					// in the database for a later attempt.
					if (!zipProcess()) {
						idList.clear();
						isLastUploadFinish = true;
						return;
					}
					File file = new File(getDestLogPath());
					FileRequest req = new FileRequest(ctx,ZIP_LOG_URL,
							new ResponseListener<String>() {

								@Override
								public void onResponse(String response) {
									// Only the exact body "OK" counts as success. Any other body
									// clears the ids without deleting, and the same records are
									// read again next time.
									if (response != null
											&& response.equals("OK")) {
										// The flag stays false until this worker finishes, so no
										// new batch can read the rows while they are being
										// deleted.
										DBWorkshop.instance().postWorkerTask(
												new Runnable(){

													@Override
													public void run() {
														try {
															createStatisticsDB();
														} catch (NullPointerException e) {
															e.printStackTrace();
															idList.clear();
															isLastUploadFinish = true;
															return ;
														}
														statisticsDB.deleteAllById(idList);
														// The zip is removed only after its rows are
														// deleted.
														FileUtil.deleteFile(ctx, "stalog", zipName);
														idList.clear();
														isLastUploadFinish = true;
													}
										});
									} else {
										idList.clear();
										isLastUploadFinish = true;
									}
								}
							}, new ResponseErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									isLastUploadFinish = true;
									idList.clear();
								}
							}, file);
					// A 10-second timeout with zero retries sends a failed request straight to the
					// error listener.
					req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
							0,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					req.setShouldCache(false);
					req.setPriority(Request.Priority.LOW);
					NetworkUploadController.getInstance().addToRequestQueue(ctx,
							req);
				}
				}catch(Exception e){
					// Any exception while reading, zipping or queueing resets the state the same
					// way a failed upload does.
					e.printStackTrace();
					idList.clear();
					isLastUploadFinish = true;
				}
			}
		}
	}

	/**
	 * Same flow as zipUploadLog, except that after a successful delete it starts another batch
	 * when the last one was full.
	 */
	public void recursionZipUploadLog(final List<Integer> priorityList) {
		if (isLastUploadFinish) {
			SLog.e("Statistics", "调用recursionZipUploadLog");
			isLastUploadFinish = false;
			synchronized (syncObj) {
				try{
					getStatisticsList(priorityList);
					if (idList.size() == 0) {
						isLastUploadFinish = true;
					} else {
						SLog.e("Statistics", "有日志需上传");
						if (!zipProcess()) {
							idList.clear();
							isLastUploadFinish = true;
							return;
						}
						File file = new File(getDestLogPath());
						FileRequest req = new FileRequest(ctx,ZIP_LOG_URL,
								new ResponseListener<String>() {
									@Override
									public void onResponse(String response) {
										if (response != null
												&& response.equals("OK")) {
											DBWorkshop.instance().postWorkerTask(new Runnable(){

												@Override
												public void run() {
													try {
														createStatisticsDB();
													} catch (Exception e) {
														e.printStackTrace();
														idList.clear();
														isLastUploadFinish = true;
														return ;
													}
													statisticsDB.deleteAllById(idList);
													//如果当前数据库副本还有日志，则直接请求Dao
													FileUtil.deleteFile(ctx, "stalog", zipName);
													// A batch of 500 or more ids means more rows may
													// remain. The flag is reset before the call so the
													// next run passes its guard, and because the
													// uploaded rows were deleted, reading again from
													// offset 0 reaches the next ones. Example: 1200 rows
													// go out as 500, 500, then 200, and that last batch
													// ends the chain.
													if(idList.size() >= READ_TIME * DAO_LIMIT){
														idList.clear();
														isLastUploadFinish = true;
														recursionZipUploadLog(priorityList);
													}else{
														idList.clear();
														isLastUploadFinish = true;
													}
												}
											
									});
								} else {
									idList.clear();
									isLastUploadFinish = true;
								}
						}
									}, new ResponseErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											isLastUploadFinish = true;
											idList.clear();
										}
									}, file);
							req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
									0,
									DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
							req.setPriority(Request.Priority.LOW);
							NetworkUploadController.getInstance().addToRequestQueue(ctx,
									req);
						}
				}catch(Exception e){
					e.printStackTrace();
					idList.clear();
					isLastUploadFinish = true;
				}
			}
		}
	}

	/**
	 * Uploads the raw JSON file to LOG_URL without zipping; on success it deletes the rows and the
	 * JSON file.
	 */
	public void uploadLog(List<Integer> priorityList) {
		if (isLastUploadFinish) {
			SLog.e("Statistics", "调用uploadLog");
			isLastUploadFinish = false;
			
			synchronized (syncObj) {
				try{
					getStatisticsList(priorityList);
					if (idList.size() == 0) {
						isLastUploadFinish = true;
					} else {
						SLog.e("Statistics", "有日志需上传");
						File file = new File(getOrgLogPath());
						FileRequest req = new FileRequest(ctx,LOG_URL,
								new ResponseListener<String>() {

									@Override
									public void onResponse(String response) {
										if (response != null
												&& response.equals("OK")) {
											DBWorkshop.instance().postWorkerTask(new Runnable(){

												@Override
												public void run() {
													try {
														createStatisticsDB();
													} catch (NullPointerException e) {
														e.printStackTrace();
														idList.clear();
														isLastUploadFinish = true;
														return ;
													}
													statisticsDB.deleteAllById(idList);
													FileUtil.deleteFile(ctx, "stalog", orgName);
													idList.clear();
													isLastUploadFinish = true;
												}
									});
								} else {
									idList.clear();
									isLastUploadFinish = true;
								}
							}
						},  new ResponseErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										idList.clear();
										isLastUploadFinish = true;
									}
								}, file);
						req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
								0,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
						req.setPriority(Request.Priority.LOW);
						NetworkUploadController.getInstance().addToRequestQueue(ctx,
								req);
						}
				}catch(Exception e){
					e.printStackTrace();
					idList.clear();
					isLastUploadFinish = true;
				}
			}
				
			}
	}

	/**
	 * 启动线程上传各优先级日志
	 */
	public void zipUploadAllLog() {
		try {
			// Priority selection and upload run on a Workshop worker; exceptions from posting are
			// swallowed.
			Workshop.instance().postWorkerTask(new Runnable() {
				@Override
				public void run() {
					// When low-priority traffic is allowed, all three priorities go in one batch;
					// otherwise NORMAL joins HIGH only when the controller allows it. The ordinals
					// are the DAO's priority filter.
					if (WaitingRequestController.getInstance(ctx)
							.isAllowLoadLowPriorityFromNetwork()) {
						List<Integer> priorityList = new ArrayList<Integer>();
						priorityList.add(Statistics.Priority.HIGH.ordinal());
						priorityList.add(Statistics.Priority.NORMAL.ordinal());
						priorityList.add(Statistics.Priority.LOW.ordinal());
						zipUploadLog(priorityList);
					} else {// 当队列空闲时才上传低优先级日志
						List<Integer> priorityList = new ArrayList<Integer>();
						if (WaitingRequestController.getInstance(ctx)
								.isAllowLoadNormalPriorityFromNetwork())// 是否允许加载普通优先级
							priorityList.add(Statistics.Priority.NORMAL.ordinal());
						priorityList.add(Statistics.Priority.HIGH.ordinal());	// 不管什么时候，都应该把高优先级的日志上传出去
						zipUploadLog(priorityList);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Same selection as zipUploadAllLog, but the database read and zipping block the caller's
	 * thread; the network request itself is still queued asynchronously.
	 */
	public void zipUploadAllLogSync() {
		try {

			if (WaitingRequestController.getInstance(ctx)
					.isAllowLoadLowPriorityFromNetwork()) {
				List<Integer> priorityList = new ArrayList<Integer>();
				priorityList.add(Statistics.Priority.HIGH.ordinal());
				priorityList.add(Statistics.Priority.NORMAL.ordinal());
				priorityList.add(Statistics.Priority.LOW.ordinal());
				zipUploadLog(priorityList);
			} else {// 当队列空闲时才上传低优先级日志
				List<Integer> priorityList = new ArrayList<Integer>();
				if (WaitingRequestController.getInstance(ctx)
						.isAllowLoadNormalPriorityFromNetwork())// 是否允许加载普通优先级
					priorityList.add(Statistics.Priority.NORMAL.ordinal());
				priorityList.add(Statistics.Priority.HIGH.ordinal());	// 不管什么时候，都应该把高优先级的日志上传出去
				zipUploadLog(priorityList);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 立即上传高优先级日志
	 */
	public void syncUploadHighPriorityLog() {
		// Reads and queues HIGH records on the calling thread, and does nothing while another
		// upload is pending.
		try {
			SLog.e("Statistics", "syncUploadHighPriorityLog_1");
			SLog.e("Statistics", "isLastUploadFinish＝" + isLastUploadFinish);
			List<Integer> priorityList = new ArrayList<Integer>();
			// 此处立即上报的HIGH级日志
			priorityList.add(Statistics.Priority.HIGH.ordinal());
			zipUploadLog(priorityList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手动上传日志
	 */
	public void manualUploadLog() {
		try {
			// Uses the recursive variant on a Workshop worker, so all priorities are drained batch
			// by batch instead of stopping after 500 records.
			Workshop.instance().postWorkerTask(new Runnable() {
				@Override
				public void run() {
					List<Integer> priorityList = new ArrayList<Integer>();
					priorityList.add(Statistics.Priority.HIGH.ordinal());
					priorityList.add(Statistics.Priority.NORMAL.ordinal());
					priorityList.add(Statistics.Priority.LOW.ordinal());
					recursionZipUploadLog(priorityList);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每隔5分钟去检测日志文件情况并且作上传
	 */
	public void startUploadHighPriorityLogThread() {
		// Resetting isQuit lets the schedule restart after quit, and cancelling the previous timer
		// keeps a single schedule active.
		isQuit = false;
		task = new TimerTask() {
			public void run() {
				SLog.e("Statistics", "startUploadHighPriorityLogThread");
				//退出定时任务
				if(isQuit){
					// Cancels only this task; quit stops the Timer thread.
					task.cancel();
				}else{
					syncUploadHighPriorityLog();
				}
			}
		};
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// First run after 5 × 60 × 1000 = 300000 ms, then every 300000 ms.
		long delay = 5 * 60 * 1000;
		long intevalPeriod = 5 * 60 * 1000;
		// schedules the task to be run in an interval
		timer.schedule(task, delay, intevalPeriod);
	}

	/**
	 * Timer.cancel stops future runs but does not interrupt a run already executing, and an upload
	 * already queued still completes through its callbacks.
	 */
	public void quit(){
		isQuit = true;
		if (timer != null) {
			timer.cancel();
		}
	}
}
