/*
 * A greenDAO session that owns the single BridgingDao. It clones the template config from the map
 * so this session gets its own identity scope, then registers the DAO for BridgingInfo. clear
 * drops the scope's cached entities.
 */
package com.melteno.garsabex.module.db;

import android.database.sqlite.SQLiteDatabase;

import com.melteno.garsabex.model.BridgingInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bridgingDaoConfig;

    private final BridgingDao bridgingDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain a BridgingDao entry, or get returns null and clone throws.
        bridgingDaoConfig = daoConfigMap.get(BridgingDao.class).clone();
        // type decides how entities are cached within this session.
        bridgingDaoConfig.initIdentityScope(type);

        bridgingDao = new BridgingDao(bridgingDaoConfig, this);

        registerDao(BridgingInfo.class, bridgingDao);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    
    public void clear() {
        // After clearing, later reads build new entity objects from the database instead of
        // returning cached ones.
        bridgingDaoConfig.getIdentityScope().clear();
    }

    public BridgingDao getBridgingDao() {
        return bridgingDao;
    }

    public DaoConfig getBridgingDaoConfig() {
        return bridgingDaoConfig;
    }

}
