/*
 * Builds one DAO per entity table over a single open database and registers each under its entity
 * class, so the greenDAO session base class can route generic entity calls to the right DAO. For
 * every table the constructor clones the shared DaoConfig from the passed map, gives the clone an
 * identity scope of the requested type, creates the DAO with this session and registers it. The
 * clones and their identity caches belong to this session: clear() empties them together, and the
 * getters hand the configs and DAOs to callers.
 */
package com.raldavik.webviewcachesdk.storage;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.webviewcachesdk.data.CacheConfigInfo;
import com.raldavik.webviewcachesdk.data.CacheResInfo;
import com.raldavik.webviewcachesdk.data.ConfigInfo;
import com.raldavik.webviewcachesdk.data.ExtensionInfo;
import com.raldavik.webviewcachesdk.data.IncludeResInfo;
import com.raldavik.webviewcachesdk.data.UrlConfigInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cacheResDaoConfig;
    private final CacheResDB cacheResDB;

    private final DaoConfig includeResDaoConfig;
    private final IncludeResDB includeResDB;

    private final DaoConfig cacheConfigDaoConfig;
    private final CacheConfigDB cacheConfigDB;

    private final DaoConfig extensionDaoConfig;
    private final ExtensionDB extensionDB;

    private final DaoConfig configDaoConfig;
    private final ConfigDB configDB;

    private final DaoConfig urlConfigDaoConfig;
    private final UrlConfigDB urlConfigDB;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
        daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up below private to this session instead of shared
        // through the map's config object. A map with no entry for a DAO class makes this clone()
        // call throw NullPointerException, so the map must hold all six DAO classes.
        cacheResDaoConfig = daoConfigMap.get(CacheResDB.class).clone();
        cacheResDaoConfig.initIdentityScope(type);

        // The DAO receives this session so that it can pass the session on to every entity it
        // attaches.
        cacheResDB = new CacheResDB(cacheResDaoConfig, this);

        // Registration keys the DAO by entity class, which is how session-level calls given a
        // CacheResInfo object find this DAO.
        registerDao(CacheResInfo.class, cacheResDB);

        includeResDaoConfig = daoConfigMap.get(IncludeResDB.class).clone();
        includeResDaoConfig.initIdentityScope(type);

        includeResDB = new IncludeResDB(includeResDaoConfig, this);

        registerDao(IncludeResInfo.class, includeResDB);

        cacheConfigDaoConfig = daoConfigMap.get(CacheConfigDB.class).clone();
        cacheConfigDaoConfig.initIdentityScope(type);

        cacheConfigDB = new CacheConfigDB(cacheConfigDaoConfig, this);

        registerDao(CacheConfigInfo.class, cacheConfigDB);

        extensionDaoConfig = daoConfigMap.get(ExtensionDB.class).clone();
        extensionDaoConfig.initIdentityScope(type);

        extensionDB = new ExtensionDB(extensionDaoConfig, this);

        registerDao(ExtensionInfo.class, extensionDB);

        configDaoConfig = daoConfigMap.get(ConfigDB.class).clone();
        configDaoConfig.initIdentityScope(type);

        configDB = new ConfigDB(configDaoConfig, this);

        registerDao(ConfigInfo.class, configDB);

        urlConfigDaoConfig = daoConfigMap.get(UrlConfigDB.class).clone();
        urlConfigDaoConfig.initIdentityScope(type);

        urlConfigDB = new UrlConfigDB(urlConfigDaoConfig, this);

        registerDao(UrlConfigInfo.class, urlConfigDB);
    }

    /**
     * Empties every identity cache, so later loads build fresh entity objects from the database
     * instead of returning objects held from earlier reads. Rows in the database are not touched.
     */
    public void clear() {
        cacheResDaoConfig.getIdentityScope().clear();
        includeResDaoConfig.getIdentityScope().clear();
        cacheConfigDaoConfig.getIdentityScope().clear();
        extensionDaoConfig.getIdentityScope().clear();
        configDaoConfig.getIdentityScope().clear();
        urlConfigDaoConfig.getIdentityScope().clear();
    }

    public DaoConfig getCacheResDaoConfig() {
        return cacheResDaoConfig;
    }

    public CacheResDB getCacheResDB() {
        return cacheResDB;
    }

    public DaoConfig getIncludeResDaoConfig() {
        return includeResDaoConfig;
    }

    public IncludeResDB getIncludeResDB() {
        return includeResDB;
    }

    public DaoConfig getCacheConfigDaoConfig() {
        return cacheConfigDaoConfig;
    }

    public CacheConfigDB getCacheConfigDB() {
        return cacheConfigDB;
    }

    public DaoConfig getExtensionDaoConfig() {
        return extensionDaoConfig;
    }

    public ExtensionDB getExtensionDB() {
        return extensionDB;
    }

    public DaoConfig getConfigDaoConfig() {
        return configDaoConfig;
    }

    public ConfigDB getConfigDB() {
        return configDB;
    }

    public DaoConfig getUrlConfigDaoConfig() {
        return urlConfigDaoConfig;
    }

    public UrlConfigDB getUrlConfigDB() {
        return urlConfigDB;
    }
}
