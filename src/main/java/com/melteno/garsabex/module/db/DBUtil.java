/*
 * Holds one writable database opened through DevOpenHelper for the whole process. closeDB closes
 * the helper and clears the singleton, so the next getInstance call opens a fresh connection.
 */
package com.melteno.garsabex.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DBUtil
{
	private static DBUtil instance;
	private DevOpenHelper helper;
	private Context ctx;
	private SQLiteDatabase db;

	public synchronized static DBUtil getInstance(Context context)
	{
		if (instance == null)
		{
			// Stores the application context, so the singleton doesn't keep the caller's context
			// alive.
			instance = new DBUtil(context.getApplicationContext());
		}
		return instance;
	}

	public static boolean isNull()
	{
		return instance == null;
	}
	
	public void closeDB() {
		if(helper != null) {
			helper.close();
			helper = null;
		}
		// Clearing instance makes the next getInstance build a new helper and database.
		instance = null;
		db = null;
	}

	private DBUtil(Context context)
	{
		ctx = context;
		helper = DevOpenHelper.getInstance(context, null);
		try
		{
			// If the database is locked, the helper is closed and the open is retried once. A
			// second failure propagates to the caller.
			db = helper.getWritableDatabase();
		}
		catch (SQLiteDatabaseLockedException e)
		{
			helper.close();
			db = helper.getWritableDatabase();
		}
		if (Boolean.FALSE)
		{
			System.out.println(AntilazyLoad.class);
		}
	}

	public SQLiteDatabase getDb()
	{
		return db;
	}
	
	public int getSchemaVersion()
	{
		// A fixed 1, which BridgingUtil passes to DaoMaster through BridgingDaoUtil.
		return 1;
	}
}
