/*
 * Wires one SQLite database to the DAO classes. The constructor registers six DAO classes, and
 * each newSession call builds a DaoSession from the same database and config map. The no-argument
 * form uses session identity scope.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        registerDaoClass(ConfigDB.class);
        registerDaoClass(CacheConfigDB.class);
        registerDaoClass(CacheResDB.class);
        registerDaoClass(ExtensionDB.class);
        registerDaoClass(IncludeResDB.class);
        registerDaoClass(UrlConfigDB.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    /**
     * Returns the master's own map field, so callers share the same map object with it.
     */
    public Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>  getDaoConfigMap(){
        return daoConfigMap;
    }
}
