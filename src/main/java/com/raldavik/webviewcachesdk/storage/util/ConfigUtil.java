/*
 * Converts the web cache configuration between two shapes and reads and writes it through
 * ConfigDaoUtil. In the stored shape (ConfigInfo, CacheConfigInfo), the cache whitelist, blacklist
 * and intercept whitelist are each a single semicolon-joined string. In the JSON shape
 * (ConfigJsonInfo, CacheConfigJsonInfo), they are List<String>, and include resources are plain
 * strings instead of IncludeResInfo objects. getConfigJson and getCacheConfigJson read through the
 * DAO and then convert, while insert converts first and then writes. All instances share the
 * static db and schemaVersion, and any exception is caught and reported to Statistics instead of
 * being thrown to the caller.
 */
package com.raldavik.webviewcachesdk.storage.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raldavik.cornerstone.listener.DBInitListener;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.statistics.Statistics;
import com.raldavik.webviewcachesdk.data.CacheConfigInfo;
import com.raldavik.webviewcachesdk.data.CacheConfigJsonInfo;
import com.raldavik.webviewcachesdk.data.CacheResInfo;
import com.raldavik.webviewcachesdk.data.CacheResJsonInfo;
import com.raldavik.webviewcachesdk.data.ConfigInfo;
import com.raldavik.webviewcachesdk.data.ConfigJsonInfo;
import com.raldavik.webviewcachesdk.data.ExtensionInfo;
import com.raldavik.webviewcachesdk.data.ExtensionJsonInfo;
import com.raldavik.webviewcachesdk.data.IncludeResInfo;
import com.raldavik.webviewcachesdk.webcache.common.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one ConfigDaoUtil built from the static db at construction time, while every
 * DAO-backed method checks the static db again before delegating.
 */
public class ConfigUtil {

    /**
     * Shared by all instances; it is consulted only in the constructor, and only while db is still
     * null.
     */
    private static DBInitListener dbInitListener;

    /**
     * Takes effect only for ConfigUtil instances constructed after this call, since the listener
     * is read solely in the constructor.
     */
    public static void setDbInitListener(DBInitListener dbInitListener) {
        ConfigUtil.dbInitListener = dbInitListener;
    }

    /**
     * Public and static, so any code can replace or close it. Each DAO-backed method returns early
     * when it is null or not open.
     */
    public static SQLiteDatabase db;
    /**
     * Passed to ConfigDaoUtil unchanged at construction; later changes do not reach DAOs that
     * already exist.
     */
    public static int schemaVersion;

    /**
     * Built once per ConfigUtil and used by insert, getConfig, getCacheConfig and getConfigUrl.
     */
    private ConfigDaoUtil configDaoUtil;

    /**
     * The listener is asked to initialise the database only when db is null and a listener is
     * registered; otherwise db is used as it stands.
     */
    public ConfigUtil() {
        if (null == db&&dbInitListener!=null) {
            dbInitListener.dbInit();
        }
        // The DAO receives whatever db holds after the listener call, which may still be null when
        // no listener is set.
        configDaoUtil = new ConfigDaoUtil(db, schemaVersion);
    }

    /**
     * Builds a ConfigJsonInfo field by field and returns null for null input. If an exception
     * occurs part way, the object filled so far is returned once Statistics has recorded it, or
     * null when no global Context is available.
     */
    public  ConfigJsonInfo convertToConfigJsonInfo(ConfigInfo configInfo) {
        if (null == configInfo) return null;
        ConfigJsonInfo configJsonInfo = null;
        try {
            configJsonInfo = new ConfigJsonInfo();
            configJsonInfo.setConfigUrl(configInfo.getConfigUrl());
            configJsonInfo.setPullRefreshBgColor(configInfo.getPullRefreshBgColor());
            configJsonInfo.setHeaderBgColor(configInfo.getHeaderBgColor());
            configJsonInfo.setHeaderTextColor(configInfo.getHeaderTextColor());
            configJsonInfo.setCacheOn(configInfo.isCacheOn());
            configJsonInfo.setHomeUrl(configInfo.getHomeUrl());

            // Each stored string is split on ';': "a;b" gives ["a","b"], and "a;;" gives ["a"]
            // because String.split drops trailing empty tokens. A stored empty string gives a
            // one-element list holding "", and a null string gives an empty list.
            List<String> cacheWhiteList = new ArrayList<>();
            if (null != configInfo.getCacheWhitelist()) {
                String[] cacheWhiteListArr = configInfo.getCacheWhitelist().split(";");
                if (null != cacheWhiteListArr && cacheWhiteListArr.length > 0) {
                    for (int i = 0; i < cacheWhiteListArr.length; i++) {
                        cacheWhiteList.add(cacheWhiteListArr[i]);
                    }
                }
            }
            configJsonInfo.setCacheWhitelist(cacheWhiteList);

            List<String> cacheBlackList = new ArrayList<>();
            if (null != configInfo.getCacheBlacklist()) {
                String[] blackWhiteListArr = configInfo.getCacheBlacklist().split(";");
                if (null != blackWhiteListArr && blackWhiteListArr.length > 0) {
                    for (int i = 0; i < blackWhiteListArr.length; i++) {
                        cacheBlackList.add(blackWhiteListArr[i]);
                    }
                }
            }
            configJsonInfo.setCacheBlacklist(cacheBlackList);

            List<String> interceptWhitelist = new ArrayList<>();
            if (null != configInfo.getInterceptWhitelist()) {
                String[] interceptWhitelistArr = configInfo.getInterceptWhitelist().split(";");
                if (null != interceptWhitelistArr && interceptWhitelistArr.length > 0) {
                    for (int i = 0; i < interceptWhitelistArr.length; i++) {
                        interceptWhitelist.add(interceptWhitelistArr[i]);
                    }
                }
            }
            configJsonInfo.setInterceptWhitelist(interceptWhitelist);

            // Extensions are copied one by one into new ExtensionJsonInfo objects in the same
            // order, keeping only the extension and its valid period.
            List<ExtensionJsonInfo> extensionJsonList = new ArrayList<>();
            List<ExtensionInfo> extensionList = configInfo.getExtensions();
            if (null != extensionList && extensionList.size() != 0) {
                for (int i = 0; i < extensionList.size(); i++) {
                    ExtensionJsonInfo extensionJson = new ExtensionJsonInfo();
                    extensionJson.setExtension(extensionList.get(i).getExtension());
                    extensionJson.setValidPeriod(extensionList.get(i).getValidPeriod());
                    extensionJsonList.add(extensionJson);
                }
            }
            configJsonInfo.setExtensions(extensionJsonList);

            // The JSON cache config is created only when the stored one exists; otherwise the
            // result's cache config is left unset.
            CacheConfigJsonInfo cacheConfigJson;
            if (null != configInfo.getCacheConfig()) {
                cacheConfigJson = new CacheConfigJsonInfo();
                cacheConfigJson.setResBase(configInfo.getCacheConfig().getResBase());
                configJsonInfo.setCacheConfig(cacheConfigJson);

                // Each stored cache resource keeps its verify value, main URL and include-resource
                // strings, while its flag is not carried into the JSON form.
                List<CacheResJsonInfo> forceRefreshJson = new ArrayList<>();
                List<CacheResInfo> forceRefresh = configInfo.getCacheConfig().getForceRefresh();
                if (null != forceRefresh && forceRefresh.size() > 0) {
                    for (int i = 0; i < forceRefresh.size(); i++) {
                        CacheResJsonInfo cacheRes = new CacheResJsonInfo();
                        cacheRes.setVerify(forceRefresh.get(i).getVerify());
                        cacheRes.setMainUrl(forceRefresh.get(i).getMainUrl());

                        // A null or empty include-resource list becomes an empty list, so every
                        // JSON entry carries a non-null includeRes.
                        List<String> includeResJsonList = new ArrayList<>();
                        List<IncludeResInfo> includeResList = forceRefresh.get(i).getIncludeRes();
                        if (null != includeResList && includeResList.size() > 0)
                            for (int j = 0; j < includeResList.size(); j++) {
                                includeResJsonList.add(includeResList.get(j).getIncludeRes());
                            }
                        cacheRes.setIncludeRes(includeResJsonList);

                        forceRefreshJson.add(cacheRes);
                    }
                }
                cacheConfigJson.setForceRefresh(forceRefreshJson);

                // Normal resources go through the same copy as forceRefresh, into their own list.
                List<CacheResJsonInfo> normalJson = new ArrayList<>();
                List<CacheResInfo> normal = configInfo.getCacheConfig().getNormal();
                if (null != normal && normal.size() > 0) {
                    for (int i = 0; i < normal.size(); i++) {
                        CacheResJsonInfo cacheRes = new CacheResJsonInfo();
                        cacheRes.setVerify(normal.get(i).getVerify());
                        cacheRes.setMainUrl(normal.get(i).getMainUrl());

                        List<String> includeResJsonList = new ArrayList<>();
                        List<IncludeResInfo> includeResList = normal.get(i).getIncludeRes();
                        if (null != includeResList && includeResList.size() > 0)
                            for (int j = 0; j < includeResList.size(); j++) {
                                includeResJsonList.add(includeResList.get(j).getIncludeRes());
                            }
                        cacheRes.setIncludeRes(includeResJsonList);
                        normalJson.add(cacheRes);

                    }
                }
                cacheConfigJson.setNormal(normalJson);
                configJsonInfo.setCacheConfig(cacheConfigJson);
            }

        } catch (Exception e) {
            // The exception is recorded with the server time as seen from the local clock, which
            // needs a Context; without one, null is returned instead of the partial result.
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return configJsonInfo;
    }

    /**
     * Inverse of convertToConfigJsonInfo: lists are joined back into semicolon strings, and cache
     * resources get a flag of 1. Null input gives null, and an exception has the same
     * partial-result or null outcome as the other converters.
     */
    public  ConfigInfo convertToConfigInfo(ConfigJsonInfo configJsonInfo) {
        if (null == configJsonInfo) return null;
        ConfigInfo config = null;
        try {
            config = new ConfigInfo();
            config.setCacheOn(configJsonInfo.isCacheOn());
            List<String> cacheWhitelist = configJsonInfo.getCacheWhitelist();
            if (null != cacheWhitelist && cacheWhitelist.size() > 0) {
                // Joins all but the last element with a trailing ';' and then appends the last
                // one, so ["a","b","c"] becomes "a;b;c" without a trailing separator.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < cacheWhitelist.size() - 1; i++) {
                    sb.append(cacheWhitelist.get(i));
                    sb.append(";");
                }
                sb.append(cacheWhitelist.get(cacheWhitelist.size() - 1));

                config.setCacheWhitelist(sb.toString());
            } else {
                // A null or empty list is stored as "" rather than null.
                config.setCacheWhitelist("");
            }

            List<String> cacheBlacklist = configJsonInfo.getCacheBlacklist();
            if (null != cacheBlacklist && cacheBlacklist.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < cacheBlacklist.size() - 1; i++) {
                    sb.append(cacheBlacklist.get(i));
                    sb.append(";");
                }
                sb.append(cacheBlacklist.get(cacheBlacklist.size() - 1));

                config.setCacheBlacklist(sb.toString());
            } else {
                config.setCacheBlacklist("");
            }

            List<String> interceptWhitelist = configJsonInfo.getInterceptWhitelist();
            if (null != interceptWhitelist && interceptWhitelist.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < interceptWhitelist.size() - 1; i++) {
                    sb.append(interceptWhitelist.get(i));
                    sb.append(";");
                }
                sb.append(interceptWhitelist.get(interceptWhitelist.size() - 1));
                config.setInterceptWhitelist(sb.toString());
            } else {
                config.setInterceptWhitelist("");
            }
            config.setPullRefreshBgColor(configJsonInfo.getPullRefreshBgColor());
            config.setHeaderTextColor(configJsonInfo.getHeaderTextColor());
            config.setHeaderBgColor(configJsonInfo.getHeaderBgColor());
            config.setHomeUrl(configJsonInfo.getHomeUrl());
            CacheConfigInfo cacheConfig;
            // Extensions are rebuilt as ExtensionInfo objects in list order, and a null JSON list
            // yields an empty list.
            List<ExtensionInfo> extensionList = new ArrayList<>();
            List<ExtensionJsonInfo> extensionJsonList = configJsonInfo.getExtensions();
            if (null != extensionJsonList && extensionJsonList.size() > 0) {
                for (int i = 0; i < extensionJsonList.size(); i++) {
                    ExtensionInfo extension = new ExtensionInfo();
                    extension.setValidPeriod(extensionJsonList.get(i).getValidPeriod());
                    extension.setExtension(extensionJsonList.get(i).getExtension());
                    extensionList.add(extension);
                }
            }
            config.setExtensions(extensionList);

            // When the JSON has no cache config, config's cache config is not set at all.
            if (null != configJsonInfo.getCacheConfig()) {
                cacheConfig = new CacheConfigInfo();
                CacheConfigJsonInfo cacheConfigJson = configJsonInfo.getCacheConfig();
                cacheConfig.setResBase(cacheConfigJson.getResBase());
                List<CacheResInfo> forceRefresh = new ArrayList<>();
                List<CacheResJsonInfo> forceRefreshJson = cacheConfigJson.getForceRefresh();
                // A null forceRefresh list is treated as empty.
                for (int i = 0; null != forceRefreshJson && i < forceRefreshJson.size(); i++) {
                    CacheResInfo cacheRes = new CacheResInfo();
                    // Each rebuilt resource is given flag 1, whatever its source, because the JSON
                    // form carries no flag.
                    cacheRes.setFlag(1);
                    cacheRes.setMainUrl(forceRefreshJson.get(i).getMainUrl());
                    cacheRes.setVerify(forceRefreshJson.get(i).getVerify());
                    List<String> includeResJsonList = forceRefreshJson.get(i).getIncludeRes();
                    List<IncludeResInfo> includeResList = new ArrayList<>();
                    // For forceRefresh entries, includeRes is set only when the JSON list is
                    // non-empty; normal entries below always get a list, possibly empty.
                    if (null != includeResJsonList && includeResJsonList.size() > 0) {
                        for (int j = 0; j < includeResJsonList.size(); j++) {
                            IncludeResInfo includeResInfo = new IncludeResInfo();
                            includeResInfo.setIncludeRes(includeResJsonList.get(j));
                            includeResList.add(includeResInfo);
                        }
                        cacheRes.setIncludeRes(includeResList);
                    }
                    forceRefresh.add(cacheRes);
                }
                cacheConfig.setForceRefresh(forceRefresh);

                List<CacheResInfo> normal = new ArrayList<>();
                List<CacheResJsonInfo> normalJson = cacheConfigJson.getNormal();
                for (int i = 0; null != normalJson && i < normalJson.size(); i++) {
                    CacheResInfo cacheRes = new CacheResInfo();
                    cacheRes.setFlag(1);
                    cacheRes.setMainUrl(normalJson.get(i).getMainUrl());
                    cacheRes.setVerify(normalJson.get(i).getVerify());

                    List<String> includeResJsonList = normalJson.get(i).getIncludeRes();
                    List<IncludeResInfo> includeResList = new ArrayList<>();
                    if (null != includeResJsonList && includeResJsonList.size() > 0) {
                        for (int j = 0; j < includeResJsonList.size(); j++) {
                            IncludeResInfo includeResInfo = new IncludeResInfo();
                            includeResInfo.setIncludeRes(includeResJsonList.get(j));
                            includeResList.add(includeResInfo);
                        }
                    }
                    // Set outside the emptiness check, so a normal entry with no include resources
                    // still gets an empty list.
                    cacheRes.setIncludeRes(includeResList);
                    normal.add(cacheRes);
                }
                cacheConfig.setNormal(normal);

                config.setCacheConfig(cacheConfig);
            }

            // The config URL is copied last, so it is absent from a result returned after an
            // exception earlier in the try block.
            config.setConfigUrl(configJsonInfo.getConfigUrl());
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return config;
    }

    /**
     * Converts the JSON form and writes it through the DAO, doing nothing when db is null or
     * closed. The converted value, which is null for null input, is passed straight to the DAO,
     * and any exception from either step is only reported.
     */
    public  void insert(ConfigJsonInfo config) {
        if (null == db || !db.isOpen()) {
            return;
        }
        try {
            configDaoUtil.insert(convertToConfigInfo(config));
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
    }

    /**
     * Returns the stored config from the DAO, or null when db is null or closed. On an exception,
     * config is still null, so null is returned whether or not Statistics gets the report.
     */
    public  ConfigInfo getConfig() {
        if (null == db || !db.isOpen())
            return null;
        ConfigInfo config = null;
        try {
            config = configDaoUtil.getConfig();
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return config;
    }

    /**
     * Null from getConfig, whether from a closed db, no stored row or a failure, passes through
     * convertToConfigJsonInfo as null.
     */
    public  ConfigJsonInfo getConfigJson() {
        return convertToConfigJsonInfo(getConfig());
    }

    /**
     * Same guard and error handling as getConfig, reading only the cache part of the
     * configuration.
     */
    public  CacheConfigInfo getCacheConfig() {
        if (null == db || !db.isOpen())
            return null;
        CacheConfigInfo config = null;
        try {
            config = configDaoUtil.getCacheConfig();
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return config;
    }

    /**
     * Pairs getCacheConfig with convertToCacheConfigJson, so a missing or failed read gives null.
     */
    public  CacheConfigJsonInfo getCacheConfigJson() {
        return convertToCacheConfigJson(getCacheConfig());
    }

    /**
     * Same resource copy as the cache part of convertToConfigInfo, except that every entry,
     * forceRefresh included, always gets an includeRes list. Flag is set to 1 on each entry.
     */
    public  CacheConfigInfo convertToCacheConfig(CacheConfigJsonInfo cacheConfigJson) {
        if (null == cacheConfigJson) return null;
        CacheConfigInfo cacheConfig = null;
        try {
            cacheConfig = new CacheConfigInfo();
            cacheConfig.setResBase(cacheConfigJson.getResBase());
            List<CacheResInfo> forceRefresh = new ArrayList<>();
            List<CacheResJsonInfo> forceRefreshJson = cacheConfigJson.getForceRefresh();
            // A missing forceRefresh or normal list becomes an empty list, as convertToCacheConfigJson does.
            for (int i = 0; null != forceRefreshJson && i < forceRefreshJson.size(); i++) {
                CacheResInfo cacheRes = new CacheResInfo();
                // The flag is fixed at 1 here too, so a stored flag that passes through
                // convertToCacheConfigJson and back comes out as 1.
                cacheRes.setFlag(1);
                cacheRes.setMainUrl(forceRefreshJson.get(i).getMainUrl());
                cacheRes.setVerify(forceRefreshJson.get(i).getVerify());
                List<String> includeResJsonList = forceRefreshJson.get(i).getIncludeRes();
                List<IncludeResInfo> includeResList = new ArrayList<>();
                if (null != includeResJsonList && includeResJsonList.size() > 0) {
                    for (int j = 0; j < includeResJsonList.size(); j++) {
                        IncludeResInfo includeResInfo = new IncludeResInfo();
                        includeResInfo.setIncludeRes(includeResJsonList.get(j));
                        includeResList.add(includeResInfo);
                    }
                }
                cacheRes.setIncludeRes(includeResList);
                forceRefresh.add(cacheRes);
            }
            cacheConfig.setForceRefresh(forceRefresh);

            List<CacheResInfo> normal = new ArrayList<>();
            List<CacheResJsonInfo> normalJson = cacheConfigJson.getNormal();
            for (int i = 0; null != normalJson && i < normalJson.size(); i++) {
                CacheResInfo cacheRes = new CacheResInfo();
                cacheRes.setFlag(1);
                cacheRes.setMainUrl(normalJson.get(i).getMainUrl());
                cacheRes.setVerify(normalJson.get(i).getVerify());

                List<String> includeResJsonList = normalJson.get(i).getIncludeRes();
                List<IncludeResInfo> includeResList = new ArrayList<>();
                if (null != includeResJsonList && includeResJsonList.size() > 0) {
                    for (int j = 0; j < includeResJsonList.size(); j++) {
                        IncludeResInfo includeResInfo = new IncludeResInfo();
                        includeResInfo.setIncludeRes(includeResJsonList.get(j));
                        includeResList.add(includeResInfo);
                    }
                }
                cacheRes.setIncludeRes(includeResList);
                normal.add(cacheRes);
            }
            cacheConfig.setNormal(normal);
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return cacheConfig;
    }

    /**
     * Mirror of convertToCacheConfig that drops the flag and flattens each IncludeResInfo to its
     * string. Null forceRefresh or normal lists become empty JSON lists.
     */
    public  CacheConfigJsonInfo convertToCacheConfigJson(CacheConfigInfo cacheConfig) {
        if (null == cacheConfig) return null;
        CacheConfigJsonInfo cacheConfigJson = null;
        try {
            cacheConfigJson = new CacheConfigJsonInfo();
            cacheConfigJson.setResBase(cacheConfig.getResBase());
            List<CacheResJsonInfo> forceRefreshJson = new ArrayList<>();
            List<CacheResInfo> forceRefresh = cacheConfig.getForceRefresh();
            if (null != forceRefresh && forceRefresh.size() > 0) {
                for (int i = 0; i < forceRefresh.size(); i++) {
                    CacheResJsonInfo cacheResJson = new CacheResJsonInfo();
                    cacheResJson.setVerify(forceRefresh.get(i).getVerify());
                    cacheResJson.setMainUrl(forceRefresh.get(i).getMainUrl());

                    // A null include list on a stored resource becomes an empty list, so JSON
                    // entries never carry a null includeRes.
                    List<String> includeResJsonList = new ArrayList<>();
                    List<IncludeResInfo> includeResList = forceRefresh.get(i).getIncludeRes();
                    if (null != includeResList && includeResList.size() > 0)
                        for (int j = 0; j < includeResList.size(); j++) {
                            includeResJsonList.add(includeResList.get(j).getIncludeRes());
                        }
                    cacheResJson.setIncludeRes(includeResJsonList);
                    forceRefreshJson.add(cacheResJson);
                }
            }
            cacheConfigJson.setForceRefresh(forceRefreshJson);

            List<CacheResJsonInfo> normalJson = new ArrayList<>();
            List<CacheResInfo> normal = cacheConfig.getNormal();
            if (null != normal && normal.size() > 0) {
                for (int i = 0; i < normal.size(); i++) {
                    CacheResJsonInfo cacheResJson = new CacheResJsonInfo();
                    cacheResJson.setVerify(normal.get(i).getVerify());
                    cacheResJson.setMainUrl(normal.get(i).getMainUrl());

                    List<String> includeResJsonList = new ArrayList<>();
                    List<IncludeResInfo> includeResList = normal.get(i).getIncludeRes();
                    if (null != includeResList && includeResList.size() > 0)
                        for (int j = 0; j < includeResList.size(); j++) {
                            includeResJsonList.add(includeResList.get(j).getIncludeRes());
                        }
                    cacheResJson.setIncludeRes(includeResJsonList);
                    normalJson.add(cacheResJson);
                }
            }
            cacheConfigJson.setNormal(normalJson);
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return cacheConfigJson;
    }

    /**
     * Looks up a config URL by key through the DAO. It returns null when db is null or closed,
     * when the DAO has no value, or when the lookup throws.
     */
    public  String getConfigUrl(String key) {
        if (null == db || !db.isOpen()) return null;
        String configUrl = null;
        try {
            configUrl = configDaoUtil.getConfigUrl(key);
        } catch (Exception e) {
            Context context = Globals.getGlobalContext();
            if (null == context) return null;
            Statistics.getInstance(context).addExceptionStatistics(e, ServerTimeUtil.getCurServerTimeFromLocal(context));
        }
        return configUrl;
    }
}
