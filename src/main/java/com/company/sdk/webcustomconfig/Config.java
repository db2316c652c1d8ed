/*
 * Holds the web customisation settings: the extension list, a cache switch, cache white- and
 * blacklists and an intercept whitelist, plus one cache rule and one intercept rule built from
 * them. The lazily created singleton loads its settings from a ConfigDB at construction. When the
 * database holds nothing, it seeds the database from the bundled config.json asset.
 * saveNewConfigToDB replaces the settings from a JSON string by storing it first and then clearing
 * and rebuilding every field.
 */
package com.company.sdk.webcustomconfig;

import android.content.Context;
import android.content.res.AssetManager;

import com.company.sdk.util.GsonUtil;
import com.company.sdk.webcache.WebCacheRule;
import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcache.common.util.StreamUtil;
import com.company.sdk.webcustomconfig.data.ConfigInfo;
import com.company.sdk.webcustomconfig.data.ExtensionInfo;
import com.company.sdk.webcustomconfig.db.ConfigDB;
import com.company.sdk.webcustomconfig.intercept.CustomWebInterceptRule;
import com.company.sdk.webcustomconfig.intercept.WebInterceptRule;
import com.company.sdk.webcustomconfig.webcache.ConfigWebResourceCacheManager;
import com.company.sdk.webcustomconfig.webcache.CustomWebCacheRule;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Config {
    private static Config instance;
    private static String CONFIG_FILENAME = "config.json";

    private boolean isHasInit;
    public List<ExtensionInfo> extensionList;
    public String extensions;
    public boolean cacheOn;
    public List<String> cacheWhitelist;
    public List<String> cacheBlacklist;
    public List<String> interceptWhitelist;
    public Set<WebCacheRule> cacheRules = new HashSet<WebCacheRule>();
    public Set<WebInterceptRule> interceptRules = new HashSet<WebInterceptRule>();

    /**
     * readDBConfig uses this value in the constructor, so the first read always uses this name;
     * setDbName changes it only for later saveNewConfigToDB calls.
     */
    private String dbName = "garsabex.db";

    private Config() {
        readDBConfig();
    }

    /**
     * 具体业务 数据库名称
     *
     * @param dbName 传入的数据库名称
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
        // The name is also passed to ConfigWebResourceCacheManager.
        ConfigWebResourceCacheManager.getInstance_2().setDbName(dbName);
    }

    public static Config getInstance() {
        // The first call builds the instance and reads the database on the calling thread.
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }


    private void readDBConfig() {
        ConfigDB db = new ConfigDB(dbName);
        ConfigInfo config = db.getConfig();
        // On first run the asset config is stored in the database. getDefaultConfig returns null
        // without a context or a readable asset; then nothing is stored and the fields stay unset.
        if (config == null) {
            config = getDefaultConfig();
            if (config == null) {
                return;
            }
            db.saveBindingId(config);
        }
        varSet(config);
    }


    /**
     * Appends to the rule sets without clearing them, so callers other than the constructor must
     * call varReset first to keep a single rule of each kind.
     */
    private void varSet(ConfigInfo config) {
        this.extensionList = config.getExtensions();
        StringBuffer sb = new StringBuffer();
        if (extensionList != null && extensionList.size() > 0) {
            for (int i = 0; i < extensionList.size(); i++) {
                sb.append(extensionList.get(i).getExtension());
                sb.append(";");
            }
            // Joins the extensions with ';' and trims the trailing separator: "js" and "css" give
            // "js;css;" and then "js;css". An empty or null list gives an empty string.
            this.extensions = sb.substring(0, sb.toString().length() - 1);
        } else {
            this.extensions = "";
        }
        this.cacheOn = config.isCacheOn();
        this.cacheWhitelist = config.getCacheWhitelist();
        this.cacheBlacklist = config.getCacheBlacklist();
        this.interceptWhitelist = config.getInterceptWhitelist();

        WebCacheRule cacheRule = CustomWebCacheRule.createCustomWebCacheRule(cacheWhitelist, cacheBlacklist);
        cacheRules.add(cacheRule);
        WebInterceptRule interceptRule = CustomWebInterceptRule.createCustomWebInterceptRule(interceptWhitelist);
        interceptRules.add(interceptRule);

        // isHasInit marks that a config has been applied; varReset clears it again.
        isHasInit = true;
    }


    private void varReset() {
        this.extensionList = null;
        this.extensions = null;
        this.cacheOn = false;
        this.cacheWhitelist = null;
        this.cacheBlacklist = null;
        this.interceptWhitelist = null;
        cacheRules.clear();
        interceptRules.clear();
        isHasInit = false;
    }

    public void saveNewConfigToDB(String configJson) {
        // Null or empty text is ignored, and a parse failure is only printed, leaving the current
        // settings as they were.
        if (configJson != null && !configJson.equals("")) {
            ConfigInfo config;
            try {
                Gson gson = GsonUtil.getGsonInstance();
                config = gson.fromJson(configJson, ConfigInfo.class);
                if (config != null) {
                    ConfigDB db = new ConfigDB(dbName);
                    if (config != null) {
                        // The config is stored first, and then the fields are cleared and rebuilt
                        // from the same object.
                        db.saveBindingId(config);
                    }
                    varReset();
                    varSet(config);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads config.json from the assets as UTF-8 and maps it onto ConfigInfo with the shared Gson
     * instance; any failure is printed and yields null, and so does a missing context.
     */
    public static ConfigInfo getDefaultConfig() {
        ConfigInfo configJson = null;
        Context context = Globals.getGlobalContext();
        if (null == context) {
            configJson = null;
        } else {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream in = assetManager.open(CONFIG_FILENAME);
                String stringConfigJson = new String(StreamUtil.streamToByteArray(in), "utf-8");
                Gson gson = GsonUtil.getGsonInstance();
                configJson = gson.fromJson(stringConfigJson, ConfigInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configJson;
    }
}
