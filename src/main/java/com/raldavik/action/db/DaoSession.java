/*
 * Builds the session's single action DAO from a clone of the config in the given map, so the
 * session gets its own identity scope of the given type. It registers that DAO for
 * ActionJsonEntryInfo, and clear empties the cached entities in that scope.
 */
package com.raldavik.action.db;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.data.ActionJsonEntryInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the entity data accessors of a session.
 * 
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig actionDaoConfig;

	private final ActionDB actionDB;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		actionDaoConfig = daoConfigMap.get(ActionDB.class).clone();
		actionDaoConfig.initIdentityScope(type);

		actionDB = new ActionDB(actionDaoConfig, this);

		registerDao(ActionJsonEntryInfo.class, actionDB);
	}

	public void clear() {
		actionDaoConfig.getIdentityScope().clear();
	}

	public DaoConfig getActionDaoConfig() {
		return actionDaoConfig;
	}

	public ActionDB getActionDB() {
		return actionDB;
	}

}
