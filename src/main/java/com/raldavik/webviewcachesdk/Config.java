/*
 * Holds the web cache configuration as a lazily created singleton and keeps the settings derived
 * from it in step. Construction loads the config from the database, falling back to the bundled
 * assets/config.json. varSet then turns the config into the extension string, the cache flag, one
 * cache rule and one intercept rule. A refresh starts at getConfig: the server MD5 is compared
 * with the stored one on the DBWorkshop worker thread. Only a mismatch downloads, stores and
 * applies a new config before preloading starts. Cache control and verification data are delegated
 * to ConfigWebResourceCacheManager and PreLoadWebResourceCacheManager.
 */
package com.raldavik.webviewcachesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.company.sdk.util.GsonUtil;
import com.google.gson.Gson;
import com.raldavik.cornerstone.module.DBWorkshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.NetworkController;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.network.toolbox.listener.ResponseErrorListener;
import com.raldavik.network.toolbox.listener.ResponseListener;
import com.raldavik.network.toolbox.req.CustomStringRequest;
import com.raldavik.statistics.util.JsonParserErrorStatisticsUtil;
import com.raldavik.webviewcachesdk.data.ConfigJsonInfo;
import com.raldavik.webviewcachesdk.data.ExtensionJsonInfo;
import com.raldavik.webviewcachesdk.intercept.CustomWebInterceptRule;
import com.raldavik.webviewcachesdk.intercept.WebInterceptRule;
import com.raldavik.webviewcachesdk.listener.ForceRefreshListener;
import com.raldavik.webviewcachesdk.listener.ForceRefreshNoticeListener;
import com.raldavik.webviewcachesdk.preload.PreLoadWebResourceCacheManager;
import com.raldavik.webviewcachesdk.storage.PreferencesStorage;
import com.raldavik.webviewcachesdk.storage.util.ConfigUtil;
import com.raldavik.webviewcachesdk.webcache.ConfigWebResourceCacheManager;
import com.raldavik.webviewcachesdk.webcache.CustomWebCacheRule;
import com.raldavik.webviewcachesdk.webcache.WebCacheRule;
import com.raldavik.webviewcachesdk.webcache.common.Globals;
import com.raldavik.webviewcachesdk.webcache.common.util.StreamUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Config {

    private static Config instance;
    /**
     * Asset file names read by getDefaultConfig and getDefaultConfigMD5.
     */
    private static String CONFIG_FILENAME = "config.json";
    private static String CONFIG_MD5_FILENAME = "config-md5.json";

    /**
     * Holds the config's extensions joined with ';', so .js and .css give ".js;.css"; the string
     * is empty when the list is null or empty.
     */
    public String extensions;
    public boolean cacheOn;
    /**
     * After each varSet, each of these sets holds exactly one rule, rebuilt from the current
     * lists.
     */
    public Set<WebCacheRule> cacheRules = new HashSet<>();
    public Set<WebInterceptRule> interceptRules = new HashSet<>();
    private ConfigJsonInfo mConfig; //数据库源数据
    private ConfigJsonInfo defaultConfig; //配置文件默认的源数据，只读一次
    private boolean isPageFinished = true;

    /**
     * Loading runs inside getInstance, so the first caller does the database read on its own
     * thread.
     */
    private Config() {
        readDBConfig();
    }


    /**
     * Synchronized, so concurrent first calls construct and load the config only once.
     */
    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }

        return instance;
    }

    public String getHomeUrl() {
        String homeUrl = null;
        if (mConfig != null) {
            homeUrl = mConfig.getHomeUrl();
        }
        return homeUrl;
    }

    public HashMap<String, String> getVerifyMap() {
        return PreLoadWebResourceCacheManager.getInstance().getVerifyMap();
    }

    public ConfigJsonInfo getConfigInfo() {
        return mConfig;
    }

    /**
     * Replaces the config without rebuilding extensions, cacheOn or the rules; call varSet
     * afterwards if those should follow.
     */
    public void setConfigInfo(ConfigJsonInfo config) {
        mConfig = config;
    }

    private ConfigJsonInfo getDefaultConfigInfo() {
        // A null result, from a missing context or a read or parse failure, leaves defaultConfig
        // null, so the next call tries the asset again.
        synchronized (Config.class) {
            if (defaultConfig == null) {
                defaultConfig = getDefaultConfig();
            }
        }
        return defaultConfig;
    }

    /**
     * Always looks the key up in the asset config's URL map, even when the active config came from
     * the database or network.
     */
    public String getDefaultConfigUrl(String urlKey) {
        defaultConfig = getDefaultConfigInfo();
        return (String) defaultConfig.getConfigUrl().get(urlKey);
    }

    /**
     * 从数据库读取配置信息并解析
     */
    private void readDBConfig() {
        final ConfigUtil db = new ConfigUtil();

        mConfig = db.getConfigJson();

        // A config from the database is used as is. Only the asset fallback writes the https flag
        // and saves itself to the database here.
        if (mConfig == null) {
            // 读取配置文件的内容
            mConfig = getDefaultConfigInfo();
            httpsOnProcess(mConfig.isHttpsOn());
            // The insert runs later on the worker thread and reads the mConfig field at that
            // moment, so it stores whichever config is current then.
            DBWorkshop.instance().postWorkerTask(new Runnable() {
                @Override
                public void run() {
                    db.insert(mConfig);
                }
            });
        }

        // Runs on both paths, so the derived fields reflect mConfig before getInstance returns.
        varSet();
    }

    /**
     * Sets the network layer's in-memory flag and also persists it under "httpsOn" in the default
     * preferences. commit writes synchronously and blocks the calling thread until the write
     * finishes.
     */
    private void httpsOnProcess(boolean httpsOn) {
        NetworkGlobals.httpsOn = httpsOn;
        //将是否需要https请求写入preference
        SharedPreferences spDefault = PreferenceManager.getDefaultSharedPreferences(Globals.getGlobalContext());
        SharedPreferences.Editor defaultEditor = spDefault.edit();
        defaultEditor.putBoolean("httpsOn", httpsOn);
        defaultEditor.commit();
    }

    public void varSet() {
        if (mConfig != null) {
            List<ExtensionJsonInfo> extensionList = mConfig.getExtensions();
            StringBuffer sb = new StringBuffer();

            if (extensionList != null && extensionList.size() > 0) {
                for (int i = 0; i < extensionList.size(); i++) {
                    sb.append(extensionList.get(i).getExtension());
                    sb.append(";");
                }

                // Drops the trailing ';' that was appended after the last extension.
                this.extensions = sb.substring(0, sb.toString().length() - 1);
            } else {
                this.extensions = "";
            }

            this.cacheOn = mConfig.isCacheOn();

            // The whitelist and blacklist together form the single cache rule.
            WebCacheRule cacheRule = CustomWebCacheRule.createCustomWebCacheRule(mConfig.getCacheWhitelist(), mConfig.getCacheBlacklist());
            cacheRules.clear();
            cacheRules.add(cacheRule);

            WebInterceptRule interceptRule = CustomWebInterceptRule.createCustomWebInterceptRule(mConfig.getInterceptWhitelist());
            interceptRules.clear();
            interceptRules.add(interceptRule);

        }
    }

    public void varReset() {

    }


    /**
     * Writes synchronously on the calling thread; getConfigFromNetwork calls it from the worker
     * thread.
     */
    public void saveNewConfigToDB() {
        if (mConfig != null) {
            ConfigUtil db = new ConfigUtil();
            db.insert(mConfig);
        }
    }


    /**
     * 字符串解析成object
     */
    public ConfigJsonInfo getConfigInfo(String configJson) {

        ConfigJsonInfo configInfo = null;

        // Null or empty input returns null without parsing. On a Gson failure, the bad string is
        // reported with a ServerTimeUtil timestamp and null is returned.
        if (configJson != null && !configJson.equals("")) {
            try {
                Gson gson = GsonUtil.getGsonInstance();
                configInfo = gson.fromJson(configJson, ConfigJsonInfo.class);
            } catch (Exception e) {
                // 上报由于异常Json数据字符串引起的异常
                Context context = Globals.getGlobalContext();
                JsonParserErrorStatisticsUtil.addJsonParserErrorStatistics(context, configJson ,e
                        , ServerTimeUtil.getCurServerTimeFromLocal(context));
            }
        }

        return configInfo;

    }


    /**
     * Returns the parsed asset config, or null when there is no context or on any read or parse
     * error. The error report carries whatever text was read, which may be null.
     */
    private static ConfigJsonInfo getDefaultConfig() {
        ConfigJsonInfo configInfo = null;

        Context context = Globals.getGlobalContext();

        if (context == null) {
            return null;
        } else {
            String configJson = null;
            AssetManager asm = context.getAssets();
            try {
                InputStream is = asm.open(CONFIG_FILENAME);
                configJson = new String(StreamUtil.streamToByteArray(is), "utf-8");
                Gson gson = GsonUtil.getGsonInstance();
                configInfo = gson.fromJson(configJson, ConfigJsonInfo.class);
            } catch (Exception e) {
                // 上报由于异常Json数据字符串引起的异常
                Context ctx = Globals.getGlobalContext();
                JsonParserErrorStatisticsUtil.addJsonParserErrorStatistics(ctx, configJson ,e
                                , ServerTimeUtil.getCurServerTimeFromLocal(ctx));
                e.printStackTrace();
            }
        }

        return configInfo;
    }

    /**
     * Returns the raw text of the MD5 asset without parsing it, or null on failure. It equals the
     * server response only if the two strings match exactly, whitespace included.
     */
    private static String getDefaultConfigMD5() {
        Context context = Globals.getGlobalContext();

        if (context == null) {
            return null;
        } else {
            String configJson = null;
            AssetManager asm = context.getAssets();
            try {
                InputStream is = asm.open(CONFIG_MD5_FILENAME);
                configJson = new String(StreamUtil.streamToByteArray(is), "utf-8");
            } catch (Exception e) {
                Context ctx = Globals.getGlobalContext();
                JsonParserErrorStatisticsUtil.addJsonParserErrorStatistics(ctx, configJson ,e
                                , ServerTimeUtil.getCurServerTimeFromLocal(ctx));
                e.printStackTrace();
            }

            return configJson;
        }

    }


    /**
     * Starts the refresh chain, which reaches noticeListener only through forceRefreshAndPreload.
     */
    public void getConfig(final ForceRefreshNoticeListener noticeListener) {
        getConfigMD5FromNetwork(noticeListener);
    }

    public void startForceRefresh(ForceRefreshListener forceRefreshListener) {
        PreLoadWebResourceCacheManager.getInstance().startForceRefresh(forceRefreshListener);
    }

    /**
     * On the DB worker thread, stores the downloaded config, then records md5, rebuilds the
     * derived fields and triggers preload. If the response cannot be parsed, the current mConfig
     * is kept and still saved, but md5 is not recorded.
     */
    public void getConfigFromNetwork(final String md5, final ForceRefreshNoticeListener noticeListener) {

        CustomStringRequest req = new CustomStringRequest(Globals.getGlobalContext(), Request.Method.GET, Globals.getConfigUrl(), new ResponseListener<String>() {

            @Override
            public void onResponse(final String response) {
                // Parsing, database writes and the MD5 preference update all run on the DB worker
                // thread, not on the thread that delivered the response.
                DBWorkshop.instance().postWorkerTask(new Runnable() {
                    @Override
                    public void run() {
                        ConfigJsonInfo configJson = getConfigInfo(response);
                        if (configJson != null) {
                            mConfig = configJson;
                            httpsOnProcess(mConfig.isHttpsOn());
                        }

                        saveNewConfigToDB();
                        PreferencesStorage storage = PreferencesStorage.getInstance();
                        try {
                            if (configJson != null) {
                                storage.setConfigMD5(md5);
                            }
                        } catch (Exception e) {

                        }

                        varReset();
                        // Rebuilds extensions, cacheOn and the rules from the possibly replaced
                        // mConfig before preloading uses them.
                        varSet();
                        PreLoadWebResourceCacheManager.getInstance().forceRefreshAndPreload(noticeListener);
                    }
                });
            }
        }, new ResponseErrorListener() {

            // A failed download leaves the config and the stored MD5 unchanged and does not call
            // noticeListener.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        NetworkController.getInstance().addToRequestQueue(Globals.getGlobalContext(), req);
    }

    public void getConfigMD5FromNetwork(final ForceRefreshNoticeListener noticeListener) {
        CustomStringRequest req = new CustomStringRequest(Globals.getGlobalContext(), Request.Method.GET, Globals.getConfigMD5Url(), new ResponseListener<String>() {

            @Override
            public void onResponse(final String response) {
                DBWorkshop.instance().postWorkerTask(new Runnable() {
                    @Override
                    public void run() {
                        PreferencesStorage configStorageUtil = PreferencesStorage.getInstance();
                        String md5 = response;
                        String oldMD5 = configStorageUtil.getConfigMD5();
                        // An empty stored MD5 is seeded from the bundled asset, so the first
                        // comparison is against the config shipped with the app.
                        if (oldMD5 == null || oldMD5.equals("")) {
                            oldMD5 = getDefaultConfigMD5();
                            configStorageUtil.setConfigMD5(oldMD5);
                        }

                        // If the MD5s are equal, the stored config stands and only the preload
                        // runs. If they differ, the server MD5 is passed on and recorded only
                        // after the new config parses.
                        if (oldMD5.equals(md5)) {
                            SLog.e("配置文件md5一致", "配置文件md5一致");
                            SLog.e("配置文件本地md5", "" + oldMD5);
                            SLog.e("配置文件服务器md5", "" + md5);
                            PreLoadWebResourceCacheManager.getInstance().forceRefreshAndPreload(noticeListener);
                        } else {
                            SLog.e("配置文件md5不一致", "配置文件md5不一致");
                            getConfigFromNetwork(md5, noticeListener);
                        }
                    }

                });
            }
        }, new ResponseErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        NetworkController.getInstance().addToRequestQueue(Globals.getGlobalContext(), req);
    }

    /**
     * Returns the cache whitelist, or null before any config has been loaded.
     */
    public List<String> getCacheFilelist() {
        return mConfig == null ? null : mConfig.getCacheWhitelist();
    }

    public String getHeaderBgColor() {
        return mConfig == null ? null : mConfig.getHeaderBgColor();
    }

    public String getHeaderTextColor() {
        return mConfig == null ? null : mConfig.getHeaderTextColor();
    }

    public String getPullRefreshBgColor() {
        return mConfig == null ? null : mConfig.getPullRefreshBgColor();
    }

    /**
     * This and the next three methods delegate to the ConfigWebResourceCacheManager singleton;
     * Config itself holds no cache state.
     */
    public void flushCache() {
        ConfigWebResourceCacheManager.getInstance().flush();
    }

    public void closeCache() {
        ConfigWebResourceCacheManager.getInstance().close();
    }

    public Cache getCache() {
        return ConfigWebResourceCacheManager.getInstance().getCache();
    }

    public String getCacheDir() {
        return ConfigWebResourceCacheManager.getInstance().getCacheDir();
    }

}
