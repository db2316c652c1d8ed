/*
 * Records analytics entries in a local SQLite database through one process-wide instance that
 * holds the database handle, schema version and the latest location and shop context. insertLog
 * posts a task to the DBWorkshop worker, which creates the StatisticsDaoUtil on first use, trims
 * old rows, serializes area and user details to JSON with Gson, and inserts the row. The runnable
 * reads city, lat, lng, landmarkId and shopIds when it runs, so setter calls made before then
 * still affect a queued entry. addExceptionStatistics turns a throwable into text and logs it at
 * HIGH priority.
 */
package com.raldavik.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.company.sdk.util.GsonUtil;
import com.google.gson.Gson;
import com.raldavik.cornerstone.listener.DBInitListener;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.cornerstone.module.DBWorkshop;
import com.raldavik.cornerstone.utils.NetworkUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.AreaInfo;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.statistics.model.UserInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Statistics {

	// 每个用户最多保留的日志为3k，超过3k则进行一次清理，清理300条
	private static final int MAX_LOG_COUNT = 3000;

	private static Statistics instance;

	private DBInitListener dbInitListener;

	private StatisticsDaoUtil statisticsDB;
	private Context ctx;
	public double lat;
	public double lng;
	public String city = "";
	public String landmarkId = "";
	public String shopIds = "";
	public SQLiteDatabase db;
	public int schemaVersion;

	private Statistics(Context ctx) {
		if (db == null && dbInitListener != null) {
			dbInitListener.dbInit();
		}
		this.ctx = ctx;
		db = StatisticsDBUtil.getInstance(ctx).getDb();
		schemaVersion = StatisticsDBUtil.getInstance(ctx).getSchemaVersion();
	}

	/**
	 * Calls dbInit right away when no database handle is held yet.
	 */
	public void setDbInitListener(DBInitListener dbInitListener) {
		this.dbInitListener = dbInitListener;
		if (db == null && dbInitListener != null) {
			dbInitListener.dbInit();
		}
	}

	/**
	 * Synchronized so concurrent first calls build one instance; only the first caller's context
	 * is used, reduced to the application context.
	 */
	public synchronized static Statistics getInstance(Context ctx) {
		if (instance == null) {
			instance = new Statistics(ctx.getApplicationContext());
		}
		return instance;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setShopIds(String shopIds) {
		this.shopIds = shopIds;
	}

	public void setLandmarkId(String landmarkId) {
		this.landmarkId = landmarkId;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public void setSchemaVersion(int schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	/**
	 * 获取版本号
	 *
	 * @return 当前应用的版本号
	 */
	private String getCurVersionName() {
		String packagename = ctx.getPackageName();
		String versionName = null;
		try {
			versionName = ctx.getPackageManager().getPackageInfo(packagename, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 使用enum确定优先级
	 */
	public enum Priority {
		LOW,
		NORMAL, // 其它
		HIGH  // 顶层异常
	}

	/**
	 * Returns at once and does the work on the worker thread; exceptions raised before posting are
	 * printed, not passed to the caller.
	 */
	public void insertLog(final String phone, final String tagKey, final String tagValue, final Priority priority, final long curServerTime) {
		try {
			SLog.d("Statistics", "tagKey=", tagKey);
			SLog.d("Statistics", "tagValue=", tagValue);
			// 数据库关闭的情况下放弃统计
			if (!db.isOpen()) {
				return;
			}
			// 没有可用的StatisticsDaoUtil且无法创建时放弃统计
			if (statisticsDB == null && db == null && schemaVersion != 0) {
				return;
			}
			DBWorkshop.instance().postWorkerTask(new Runnable() {
				@Override
				public void run() {
					if (statisticsDB == null) {
						statisticsDB = new StatisticsDaoUtil(ctx, db, schemaVersion);
					}
					// With 3000 rows stored, 300 are removed before this insert, leaving 2701
					// afterwards.
					if (statisticsDB.getCount() >= MAX_LOG_COUNT) {
						statisticsDB.deleteOldest(300);
					}
					StatisticsInfo info = new StatisticsInfo();
					info.setId(null);
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.setCity(city);
					areaInfo.setLat(lat);
					areaInfo.setLng(lng);
					areaInfo.setLandmarkId(landmarkId);
					areaInfo.setShopIds(shopIds);
					Gson gson = GsonUtil.getGsonInstance();
					String area = gson.toJson(areaInfo);
					info.setArea(area);
					info.setTime(System.currentTimeMillis());
					UserInfo user = new UserInfo();
					user.setPhone(phone);
					String userStr = gson.toJson(user);
					info.setUser(userStr);
					// The server time passed in is what stays in the time field, replacing the
					// device time set above.
					info.setTime(curServerTime);
					info.setVer(getCurVersionName());
					// The network value is turned into a string by concatenation with an empty
					// string.
					info.setNet(NetworkUtil.getNetWork(ctx) + "");
					info.setTagKey(tagKey);
					info.setTagValue(tagValue);
					if (priority != null) {
						// Stored as the ordinal: LOW is 0, NORMAL 1, HIGH 2; a null priority
						// leaves the field unset.
						info.setPriority(priority.ordinal());
					}
					// Checked again because the database can close between posting the task and
					// running it.
					if (!db.isOpen()) {
						SLog.e("Statistics", "*******Error,db is not open!********");
						return;
					}
					statisticsDB.insert(info);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses NORMAL priority.
	 */
	public void insertLog(final String phone, final String tagKey, final String tagValue, final long curServerTime) {
		insertLog(phone, tagKey, tagValue, Priority.NORMAL, curServerTime);
	}

	public void addExceptionStatistics(final Throwable ex, final long curServerTime) {
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			// Walks the cause chain and prints each cause's stack trace into the same buffer.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			// Closing flushes the PrintWriter so the buffer holds the full text before it is read.
			printWriter.close();
			String result = writer.toString();
			insertLog("", "exc", result, Priority.HIGH, curServerTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
