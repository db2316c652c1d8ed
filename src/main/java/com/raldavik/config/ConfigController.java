/*
 * Keeps one process-wide configuration and refreshes it from the network only when its digest
 * changes. The constructor loads the config saved by ConfigSPProvider, or falls back to
 * config.json in assets. getConfigFromNetworkIfNeed fetches the remote MD5 on a worker task and
 * compares it with the stored MD5, which is seeded from config-md5.json on first use. It downloads
 * and parses the full config only when the two differ or no baseline exists. The shared config
 * field is replaced on the worker, and the listener is then called on the main thread.
 */
package com.raldavik.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.config.listener.ConfigResponseListener;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.config.network.HttpConnector;
import com.raldavik.config.provider.ConfigSPProvider;
import com.raldavik.config.toolbox.StreamUtil;

import java.io.InputStream;

public class ConfigController {

    private static ConfigController mInstance;
    private static String CONFIG_FILENAME = "config.json";
    private static String CONFIG_MD5_FILENAME = "config-md5.json";

    private Context ctx;
    private ConfigJsonInfo config;
    private ConfigJsonInfo defaultConfig;

    /**
     * Holding the application context keeps the singleton from pinning an Activity;
     * synchronization stops two first callers from each building an instance.
     */
    public static synchronized ConfigController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigController(context.getApplicationContext());
        }
        return mInstance;
    }

    private ConfigController(Context context) {
        ctx = context;
        readConfig();
    }

    public ConfigJsonInfo getConfig() {
        return config;
    }

    /**
     * With no connection this returns without ever calling the listener, as it also does when the
     * MD5 or config response is empty or unparsable.
     */
    public void getConfigFromNetworkIfNeed(final ConfigResponseListener configResponseListener) {
        if (!HttpConnector.isAvailable(ctx)) {
            return;
        }

        getConfigMD5FromNetwork(configResponseListener);
    }

    public String getConfigStr() {
        String response = HttpConnector.performRequest(ConfigGlobals.getConfigUrl(), null);

        return response;
    }

    public String getConfigMd5Str() {
        String response = HttpConnector.performRequest(ConfigGlobals.getConfigMD5Url(), null);

        return response;
    }

    /**
     * The new MD5 is saved only after the download parses, so a failed download keeps the old MD5
     * and a later check tries again.
     */
    private void getConfigFromNetwork(final String md5, final ConfigResponseListener configResponseListener) {
        Workshop.instance().postWorkerTask(new Runnable() {

            @Override
            public void run() {
                String response = getConfigStr();

                if (!TextUtils.isEmpty(response)) {
                    ConfigJsonInfo tempConfig = getConfigJsonInfo(response);

                    if (tempConfig != null) {
                        config = tempConfig;

                        // save config md5 to SharedPreference
                        ConfigSPProvider.getInstance(ctx).saveConfigMD5(md5);
                        // save config to SharedPreference
                        ConfigSPProvider.getInstance(ctx).saveConfig(config);

                        Workshop.instance().postMainThread(new Runnable() {

                            @Override
                            public void run() {
                                // This reads the config field when the main thread runs the task,
                                // not the value captured on the worker.
                                configResponseListener.onResponse(config);
                            }
                        });
                    }
                }
            }
        });
    }

    private void getConfigMD5FromNetwork(final ConfigResponseListener configResponseListener) {
        Workshop.instance().postWorkerTask(new Runnable() {

            @Override
            public void run() {
                String md5 = getConfigMd5Str();

                if (!TextUtils.isEmpty(md5)) {
                    String oldMD5 = ConfigSPProvider.getInstance(ctx).getConfigMD5();

                    // On first use the asset MD5 and the current config, usually the asset one,
                    // are stored together, so the comparison below has a baseline that matches
                    // what is in use.
                    if (TextUtils.isEmpty(oldMD5)) {
                        oldMD5 = getDefaultConfigMD5();

                        if (!TextUtils.isEmpty(oldMD5)) {
                            ConfigSPProvider.getInstance(ctx).saveConfigMD5(oldMD5);
                        }

                        if (config != null) {
                            ConfigSPProvider.getInstance(ctx).saveConfig(config);
                        }
                    }

                    // The match is exact, with no trimming of the asset MD5: stored "abc" against
                    // remote "abc" calls the listener with the current config, while "abd" starts
                    // a full download.
                    if (TextUtils.isEmpty(oldMD5) || TextUtils.isEmpty(md5) || !oldMD5.equals(md5)) {
                        getConfigFromNetwork(md5, configResponseListener);
                    } else {
                        Workshop.instance().postMainThread(new Runnable() {

                            @Override
                            public void run() {
                                configResponseListener.onResponse(config);
                            }
                        });
                    }
                }
            }
        });
    }

    // read config from SharedPreference, if SharedPreference is empty use default config instead
    private void readConfig() {
        // This runs in the constructor, so getConfig can return at once; it gives null if both the
        // stored and the asset config are missing or unreadable.
        config = ConfigSPProvider.getInstance(ctx).getConfig();
        if (config == null) {
            // synchronized
            config = getDefaultConfigInfo();
        }
    }

    private ConfigJsonInfo getDefaultConfig() {
        ConfigJsonInfo info = null;
        AssetManager assetManager = ctx.getAssets();
        try {
            // config in asset
            InputStream is = assetManager.open(CONFIG_FILENAME);
            String configJson = new String(StreamUtil.streamToByteArray(is), "utf-8");
            info = JSON.parseObject(configJson, ConfigJsonInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private ConfigJsonInfo getDefaultConfigInfo() {
        // The asset is parsed at most once per controller; later calls return the cached
        // defaultConfig, even if that is null.
        synchronized (ConfigController.class) {
            if (defaultConfig == null) {
                defaultConfig = getDefaultConfig();
            }
        }
        return defaultConfig;
    }

    private String getDefaultConfigMD5() {
        String md5 = null;
        AssetManager assetManager = ctx.getAssets();
        try {
            // md5 for config in asset
            InputStream is = assetManager.open(CONFIG_MD5_FILENAME);
            md5 = new String(StreamUtil.streamToByteArray(is), "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Returns null for null, empty or unparsable input; the worker uses that null to reject a bad
     * download.
     */
    public ConfigJsonInfo getConfigJsonInfo(String str) {

        ConfigJsonInfo result = null;
        if (str == null || str.equals("")) {
            return result;
        }

        try {
            result = JSON.parseObject(str, ConfigJsonInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void clearConfig(Context ctx) {
        ConfigSPProvider.getInstance(ctx).clearConfigMD5();
        ConfigSPProvider.getInstance(ctx).clearConfigFlag();
        // Dropping the singleton makes the next getInstance build a new controller, which runs
        // readConfig again.
        mInstance = null;
    }
}
