/*
 * Wraps the action DAO in calls that record any exception through Statistics, stamped with the
 * server time, instead of throwing it; update is the exception and passes errors to its caller.
 * Before inserting, it turns the startTime and endTime strings into the numeric fields that are
 * actually stored. Each read query is built once, lazily, under a lock on this object, and is then
 * copied per thread with the current server time bound as its parameter.
 */
package com.raldavik.action.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raldavik.action.util.DateTimeConvertUtil;
import com.raldavik.data.ActionJsonEntryInfo;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.statistics.Statistics;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Expose DB API externally 
 * 
 */
public class ActionDaoUtil {

	private ActionDB dao;

	private DaoSession daoSession;

	private Query<ActionJsonEntryInfo> firstQuery;

	private Query<ActionJsonEntryInfo> queryByCanonicalImage;

	private Query<ActionJsonEntryInfo> expireQuery;
	
	private Context ctx;

	/**
	 * Builds a session from the given database and version, then a DAO from that session's action
	 * config; every later call goes through this DAO.
	 */
	public ActionDaoUtil(Context ctx, SQLiteDatabase db, int dbVersion) {
		this.ctx = ctx;
		DaoMaster  daoMaster = new DaoMaster(db,dbVersion);
		daoSession = daoMaster.newSession();

		dao = new ActionDB(daoSession.getActionDaoConfig(), daoSession);
	}

	public void insert(ActionJsonEntryInfo actionInfo) {
		try {
			if (actionInfo != null) {
				actionInfo.setStartTimeDB(DateTimeConvertUtil
						.convertStringToLong(actionInfo.getStartTime()));
				actionInfo.setEndTimeDB(DateTimeConvertUtil
						.convertStringToLong(actionInfo.getEndTime()));
				dao.insert(actionInfo);
			} 
		} catch (Exception e){
			Statistics.getInstance(ctx).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
		} 
	}

	/**
	 * A null list is ignored. The whole list is written in one transaction, so if converting any
	 * element throws (for example on a null element), no element is inserted.
	 */
	public void insertList(List<ActionJsonEntryInfo> actionList) {
		try {
			if (actionList != null) {
				for (int i = 0; i < actionList.size(); i++) {
					ActionJsonEntryInfo actionInfo = actionList.get(i);
					actionInfo.setStartTimeDB(DateTimeConvertUtil
							.convertStringToLong(actionInfo.getStartTime()));
					actionInfo.setEndTimeDB(DateTimeConvertUtil
							.convertStringToLong(actionInfo.getEndTime()));
				}
				dao.insertInTx(actionList);
			} 
		} catch (Exception e){
			Statistics.getInstance(ctx).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
		} 
	}

	public void clear() {
		try {
			dao.deleteAll();
		} catch (Exception e) {
			Statistics.getInstance(ctx).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
		}
	}

	public ActionJsonEntryInfo getFirstAction() {
		ActionJsonEntryInfo actionInfo = null;

		try {
			long current = ServerTimeUtil.getCurServerTimeFromLocal(ctx); 

			// Use query builder to build a query
			synchronized (this) {
				// The null arguments only mark parameter slots 0 and 1, which are filled with the
				// server time on each call. The query picks the lowest-id action whose window
				// holds now: start 1000 and end 2000 match now 1500 but not now 2500.
				if (firstQuery == null) {
					QueryBuilder<ActionJsonEntryInfo> queryBuilder = dao
							.queryBuilder();
					queryBuilder.limit(1);
					queryBuilder
							.where(ActionDB.Properties.StartTime.le(null),
									ActionDB.Properties.EndTime.ge(null));
					queryBuilder.orderAsc(ActionDB.Properties.Id);
					firstQuery = queryBuilder.build();
				}
			}
			// query instance bound to the current thread
			Query<ActionJsonEntryInfo> query = firstQuery.forCurrentThread();
			query.setParameter(0, current);
			query.setParameter(1, current);

			List<ActionJsonEntryInfo> list = query.list();
			if (list != null && list.size() > 0) {
				actionInfo = list.get(0);
			}
		} catch(Exception e) {
			Statistics.getInstance(ctx).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
		}
		return actionInfo;
	}

	
	public List<String> getExpireActionList() {
		List<String> urlList = new ArrayList<String>();
		try {
			long current = ServerTimeUtil.getCurServerTimeFromLocal(ctx);
			
			// Use query builder to build a query
			synchronized (this) {
				// Matches actions whose end time is at or before now. With a limit of one, the
				// returned list holds at most one URL, and that URL may be null.
				if (expireQuery == null) {
					QueryBuilder<ActionJsonEntryInfo> queryBuilder = dao
							.queryBuilder();
					queryBuilder.limit(1);
					queryBuilder.where(ActionDB.Properties.EndTime.le(null));
					queryBuilder.orderAsc(ActionDB.Properties.Id);
					expireQuery = queryBuilder.build();
				}
			}
			// query instance bound to the current thread
			Query<ActionJsonEntryInfo> query = expireQuery.forCurrentThread();
			query.setParameter(0, current);
			List<ActionJsonEntryInfo> list = query.list();			
			
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					urlList.add(list.get(i).getUrl());
				}
			}
		} catch (Exception e) {
			Statistics.getInstance(ctx).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(ctx));
		}
		return urlList;
	}

	public void update(ActionJsonEntryInfo action) {
		dao.update(action);
	}		
	
}
