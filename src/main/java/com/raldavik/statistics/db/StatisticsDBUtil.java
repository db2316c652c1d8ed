package com.raldavik.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * Opens the statistics database once per process and hands it to StatisticsInsert and
 * StatisticsUploader.
 */
public class StatisticsDBUtil {

	private static final String DB_NAME = "statistics.db";

	private static final int SCHEMA_VERSION = 1;

	private static StatisticsDBUtil instance;

	private OpenHelper helper;

	private SQLiteDatabase db;

	/**
	 * Synchronized so concurrent first calls do not open two helpers.
	 */
	public synchronized static StatisticsDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsDBUtil(context.getApplicationContext());
		}
		return instance;
	}

	public static boolean isNull() {
		return instance == null;
	}

	private StatisticsDBUtil(Context context) {
		helper = new OpenHelper(context);
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteDatabaseLockedException e) {
			// On a lock, the helper is closed and one more open is tried.
			helper.close();
			db = helper.getWritableDatabase();
		}
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public int getSchemaVersion() {
		return SCHEMA_VERSION;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DB_NAME, null, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StatisticsDaoUtil.createTable(db, false);
		}

		/**
		 * The rows are only a buffer for uploads, so an old table is dropped and made anew.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StatisticsDaoUtil.dropTable(db, true);
			onCreate(db);
		}
	}
}
