/*
 * Wraps an xUtils database file holding CacheValidPeriodInfo rows, each pairing a cached URL with
 * its expiration time. Every operation catches DbException and only prints it. Callers therefore
 * see a failed write as nothing happening and a failed read as a null list.
 */
package com.company.sdk.webcustomconfig.db;

import android.content.Context;

import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcustomconfig.data.CacheValidPeriodInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CacheValidPeriodDB {
	private DbUtils db;
	
	/**
	 * Opens or creates the database named dbName using the global application context, with
	 * transactions enabled in the library.
	 */
	public CacheValidPeriodDB(String dbName){
		Context ctx = Globals.getGlobalContext();
        db = DbUtils.create(ctx, dbName);
        db.configAllowTransaction(true);
	}
	
	/**
	 * Null input is ignored; the binding save writes the generated id back into the object.
	 */
	public void saveBindingId(CacheValidPeriodInfo cacheValidPeriodInfo) {
		if (cacheValidPeriodInfo != null) {
			try {
				db.saveBindingId(cacheValidPeriodInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void delete(int id)
	{
		try {
			db.deleteById(CacheValidPeriodInfo.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAll(List<CacheValidPeriodInfo> cacheValidPeriodList) {
		try {
			db.deleteAll(cacheValidPeriodList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<CacheValidPeriodInfo> getCacheValidPeriodList() {
		List<CacheValidPeriodInfo> list = null;
		try {
			list = db.findAll(CacheValidPeriodInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
    public void close() {
        if (db != null) {
            db.close();
        }
    }
    
    /**
     * Removes every row of the table but leaves the database handle open.
     */
    public void clearAll(){
    	try {
			db.deleteAll(CacheValidPeriodInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }

}
