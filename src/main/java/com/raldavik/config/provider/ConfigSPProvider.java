/*
 * Stores the server config as a fastjson string next to its MD5 and a validity flag, all in one
 * private preferences file reached through a process-wide singleton. The config and the MD5 are
 * written and cleared independently: saveConfig never touches the MD5, and clearConfigFlag leaves
 * the stored string in place while hiding it from getConfig.
 */
package com.raldavik.config.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.config.model.ConfigJsonInfo;

/**
 * Keeps the last config fetched from the server and its MD5 in SharedPreferences. The flag marks
 * the stored config as valid; clearing it makes getConfig return null, so the default config in
 * the assets is used again.
 */
public class ConfigSPProvider {

    private static final String PREFERENCE_NAME = "raldavik_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_CONFIG_MD5 = "config_md5";
    private static final String KEY_CONFIG_FLAG = "config_flag";

    private static ConfigSPProvider mInstance;

    private final SharedPreferences preferences;

    /**
     * Keeps the application context only, so the singleton does not hold the first caller's
     * Activity.
     */
    public static synchronized ConfigSPProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigSPProvider(context.getApplicationContext());
        }
        return mInstance;
    }

    private ConfigSPProvider(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null in three cases: the flag is false or absent, the stored string is empty, or
     * fastjson fails to parse it.
     */
    public ConfigJsonInfo getConfig() {
        if (!preferences.getBoolean(KEY_CONFIG_FLAG, false)) {
            return null;
        }
        String str = preferences.getString(KEY_CONFIG, null);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return JSON.parseObject(str, ConfigJsonInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveConfig(ConfigJsonInfo config) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getConfig right after this already sees the new value.
        preferences.edit()
                .putString(KEY_CONFIG, JSON.toJSONString(config))
                .putBoolean(KEY_CONFIG_FLAG, true)
                .apply();
    }

    public String getConfigMD5() {
        return preferences.getString(KEY_CONFIG_MD5, null);
    }

    public void saveConfigMD5(String md5) {
        preferences.edit().putString(KEY_CONFIG_MD5, md5).apply();
    }

    public void clearConfigMD5() {
        preferences.edit().remove(KEY_CONFIG_MD5).apply();
    }

    public void clearConfigFlag() {
        preferences.edit().putBoolean(KEY_CONFIG_FLAG, false).apply();
    }
}
