/*
 * Gets the shared database and schema version from DBUtil and forwards each call to a
 * BridgingDaoUtil built over them. Each call first checks that the database is open. When it
 * isn't, writes do nothing and reads return null.
 */
package com.melteno.garsabex.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melteno.garsabex.model.BridgingInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

public class BridgingUtil
{
	private BridgingDaoUtil bridgingDaoUtil;
	private Context ctx;
	private SQLiteDatabase db;
	private int schemaVersion;

	public BridgingUtil(Context context)
	{
		ctx = context.getApplicationContext();
		// The reference is captured once, and the isOpen check below detects a later close through
		// DBUtil.closeDB.
		db = DBUtil.getInstance(context).getDb();
		schemaVersion = DBUtil.getInstance(context).getSchemaVersion();
		bridgingDaoUtil = new BridgingDaoUtil(ctx, db, schemaVersion);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public void deleteByKey(String key) {
		// The open check runs per call, so a closed database makes this a silent no-op.
		if(db != null && db.isOpen()) {
			bridgingDaoUtil.deleteByKey(key);
		}
	}
	
	public void delete(BridgingInfo bridgingInfo) {
		if(db != null && db.isOpen()) {
			bridgingDaoUtil.delete(bridgingInfo);
		}
	}
	
	public void save(BridgingInfo bridgingInfo) {
		if(db != null && db.isOpen()) {
			bridgingDaoUtil.save(bridgingInfo);
		}
	}

	public void saveList(List<BridgingInfo> bridgingList) {
		if(db != null && db.isOpen()) {
			bridgingDaoUtil.saveList(bridgingList);
		}
	}
	
	public void deleteList(List<BridgingInfo> bridgingList) {
		if(db != null && db.isOpen()) {
			bridgingDaoUtil.deleteList(bridgingList);
		}
	}
	
	public String getValue(String key) {
		if (db != null && db.isOpen()) {
			return bridgingDaoUtil.getValue(key);
		}
		return null;
	}
	
	public BridgingInfo get(String key) {
		if (db != null && db.isOpen()) {
			return bridgingDaoUtil.get(key);
		}
		return null;
	}
	
}
