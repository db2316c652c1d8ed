/*
 * Stores one configuration snapshot in the local database and reads it back through a single DAO
 * session. insert clears every configuration table and then writes the tree parent first, so each
 * child row can carry the id of the row it belongs to. getConfig, getCacheConfig and getConfigUrl
 * read that snapshot back, each taking only the first matching row. Nested lists are filled
 * afterwards by calling the entities' own FromDB loaders.
 */
package com.raldavik.webviewcachesdk.storage.util;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.webviewcachesdk.data.CacheConfigInfo;
import com.raldavik.webviewcachesdk.data.CacheResInfo;
import com.raldavik.webviewcachesdk.data.ConfigInfo;
import com.raldavik.webviewcachesdk.data.ExtensionInfo;
import com.raldavik.webviewcachesdk.data.IncludeResInfo;
import com.raldavik.webviewcachesdk.data.UrlConfigInfo;
import com.raldavik.webviewcachesdk.storage.CacheConfigDB;
import com.raldavik.webviewcachesdk.storage.CacheResDB;
import com.raldavik.webviewcachesdk.storage.ConfigDB;
import com.raldavik.webviewcachesdk.storage.DaoMaster;
import com.raldavik.webviewcachesdk.storage.DaoSession;
import com.raldavik.webviewcachesdk.storage.ExtensionDB;
import com.raldavik.webviewcachesdk.storage.IncludeResDB;
import com.raldavik.webviewcachesdk.storage.UrlConfigDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigDaoUtil {
    /**
     * Created once in the constructor and shared by every read and write below.
     */
    private DaoSession daoSession;

    public ConfigDaoUtil(SQLiteDatabase db, int schemaVersion) {
        DaoMaster daoMaster = new DaoMaster(db, schemaVersion);
        daoSession = daoMaster.newSession();
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 删除所有数据重新插入
     */
    public void insert(ConfigInfo config) {
        // A null config returns at once and leaves all stored rows untouched.
        if (config != null) {
            ConfigDB configDao = daoSession.getConfigDB();
            CacheConfigDB cacheConfigDB = daoSession.getCacheConfigDB();
            CacheResDB cacheResDB = daoSession.getCacheResDB();
            ExtensionDB extensionDB = daoSession.getExtensionDB();
            IncludeResDB includeResDB = daoSession.getIncludeResDB();
            UrlConfigDB urlConfigDB = daoSession.getUrlConfigDB();
            // Each table is emptied before anything is written, so only the latest config
            // survives; dependent tables are cleared before the config table itself.
            urlConfigDB.deleteAll();
            includeResDB.deleteAll();
            extensionDB.deleteAll();
            cacheResDB.deleteAll();
            cacheConfigDB.deleteAll();
            configDao.deleteAll();
            // The config row is written first because its id is copied into the cache config,
            // extension and url rows below.
            configDao.insert(config);
            if (config.getCacheConfig() != null) {
                //插入CacheConfig
                config.getCacheConfig().setConfigId(config.getId());
                // Written before its resource lists so that its id can be stamped on every
                // CacheResInfo as cacheConfigId.
                cacheConfigDB.insert(config.getCacheConfig());
                //插入CacheResInfo
                List<CacheResInfo> forceRefresh = config.getCacheConfig().getForceRefresh();
                if (forceRefresh != null && forceRefresh.size() > 0) {
                    for (int i = 0; i < forceRefresh.size(); i++) {
                        CacheResInfo cacheRes = forceRefresh.get(i);
                        cacheRes.setCacheConfigId(config.getCacheConfig().getId());
                        // Force-refresh and normal entries share one table and are told apart only
                        // by this flag: 1 here, 0 for the normal list below.
                        cacheRes.setFlag(1);
                    }
                    cacheResDB.insertInTx(forceRefresh);
                    // A second pass is needed because each include row takes its parent entry's
                    // id, which is read only after the batch insert above. If that id is still
                    // unset, the include rows carry no valid parent link.
                    for (int i = 0; i < forceRefresh.size(); i++) {
                        CacheResInfo cacheRes = forceRefresh.get(i);
                        List<IncludeResInfo> includeResList = cacheRes.getIncludeRes();
                        if (includeResList != null && includeResList.size() > 0) {
                            for (int j = 0; j < includeResList.size(); j++) {
                                includeResList.get(j).setCacheResId(cacheRes.getId());
                            }
                            includeResDB.insertInTx(includeResList);
                        }
                    }
                }
                // Same two-pass steps as the force-refresh list, with the flag set to 0; a null or
                // empty list writes nothing.
                List<CacheResInfo> normal = config.getCacheConfig().getNormal();
                if (normal != null && normal.size() > 0) {
                    for (int i = 0; i < normal.size(); i++) {
                        CacheResInfo cacheRes = normal.get(i);
                        cacheRes.setCacheConfigId(config.getCacheConfig().getId());
                        cacheRes.setFlag(0);
                    }
                    cacheResDB.insertInTx(normal);
                    for (int i = 0; i < normal.size(); i++) {
                        CacheResInfo cacheRes = normal.get(i);
                        List<IncludeResInfo> includeResList = cacheRes.getIncludeRes();
                        if (includeResList != null && includeResList.size() > 0) {
                            for (int j = 0; j < includeResList.size(); j++) {
                                includeResList.get(j).setCacheResId(cacheRes.getId());
                            }
                            includeResDB.insertInTx(includeResList);
                        }
                    }
                }
            }

            //插入Extension
            List<ExtensionInfo> extensionList = config.getExtensions();
            if (extensionList != null && extensionList.size() > 0) {
                for (int i = 0; i < extensionList.size(); i++) {
                    // Each extension is linked to the config row just inserted.
                    extensionList.get(i).setConfigId(config.getId());
                }
                extensionDB.insertInTx(extensionList);
            }
            //插入UrlConfig
            HashMap<String, String> configUrlMap = config.getConfigUrl();
            if (configUrlMap != null && configUrlMap.size() > 0) {
                // Each map entry becomes one UrlConfigInfo row holding the same key and value; for
                // example, a map with two entries yields two rows sharing this config's id.
                List<UrlConfigInfo> urlConfigList = new ArrayList<>();
                Set<Map.Entry<String, String>> set = configUrlMap.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    UrlConfigInfo urlConfig = new UrlConfigInfo();
                    urlConfig.setConfigId(config.getId());
                    urlConfig.setKey(entry.getKey());
                    urlConfig.setValue(entry.getValue());
                    urlConfigList.add(urlConfig);
                }
                urlConfigDB.insertInTx(urlConfigList);
            }
        }
    }

    /**
     * 获取Config 同时处理extension和urlConfig
     */
    public ConfigInfo getConfig() {
        ConfigDB configDao = daoSession.getConfigDB();
        List<ConfigInfo> configList = configDao.loadAll();
        ConfigInfo config = null;
        // An empty table yields null, and because insert keeps at most one config, only the first
        // row is used.
        if (configList != null && configList.size() != 0) {
            config = configList.get(0);
            // These calls fill the extension list and url map from their own tables, which loadAll
            // alone does not do.
            config.getExtensionsFromDB();
            config.getConfigUrlFromDB();
        }
        return config;
    }

    /**
     * 获取cacheConfig
     */
    public CacheConfigInfo getCacheConfig() {
        CacheConfigDB cacheConfigDB = daoSession.getCacheConfigDB();
        List<CacheConfigInfo> cacheConfigList = cacheConfigDB._queryConfig_CacheConfig();
        CacheConfigInfo cacheConfig = null;
        // Returns null when no cache config is stored; otherwise both resource lists are loaded
        // before it is returned.
        if (cacheConfigList != null && cacheConfigList.size() > 0) {
            cacheConfig = cacheConfigList.get(0);
            cacheConfig.getNormalFromDB();
            cacheConfig.getForceRefreshFromDB();
        }
        return cacheConfig;
    }


    /**
     * 获取UrlConfig
     */
    public String getConfigUrl(String key) {
        UrlConfigDB urlConfigDB = daoSession.getUrlConfigDB();
        UrlConfigInfo urlConfig=urlConfigDB._queryConfig_UrlConfigBykey(key);
        // An unknown key gives null rather than an empty string, so callers must check for null.
        if(urlConfig==null){
            return null;
        }
        return urlConfig.getValue();

    }
}
