/*
 * Holds the web cache settings read from a JSON asset: whether caching is on, a version number,
 * the allowed file extensions and a set of URL rules built from whitelist and blacklist host
 * arrays. A default instance parses the bundled asset when the class is initialised, and
 * getsInstance hands that default out unless sInstance is set.
 */
package com.company.sdk.webcache;

import android.content.Context;
import android.content.res.AssetManager;

import com.company.sdk.webcache.common.Globals;
import com.company.sdk.webcache.common.util.LogUtil;
import com.company.sdk.webcache.common.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfig {
    private static final String ASSET_CONFIG_FILE = "web_resource_pref.json";
    private static CacheConfig sInstance;

    public boolean cacheOn = true;
    public int version = 0;
    public String suffixList;
    public Set<WebCacheRule> cacheRules = new HashSet<WebCacheRule>();

    /**
     * Built during class initialisation, so the global context must already be available the first
     * time CacheConfig is used.
     */
    private final static CacheConfig DEFAULT_CONFIG = new CacheConfig(true);

    private CacheConfig() {}

    private CacheConfig(boolean parseLocal) {
        if (parseLocal) {
            parseAssetConfig();
        }
    }

    public static CacheConfig getsInstance() {
        // Falls back to the asset-based default while sInstance is null.
        return sInstance != null ? sInstance : DEFAULT_CONFIG;
    }

    private void parseAssetConfig() {
        //read the local config and parse
        String configJson = null;

        Context context = Globals.getGlobalContext();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(ASSET_CONFIG_FILE);
            configJson = new String(StreamUtil.streamToByteArray(in), "utf-8");
            // An IOException from opening or reading the asset is only printed, which leaves the
            // field defaults: cacheOn true, version 0, suffixList null and no rules.
            parseConfig(configJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean parseConfig(String configJson) {
        try {
            JSONObject jsonObj = new JSONObject(configJson);

            // Missing keys fall back to optBoolean false and optInt 0, so a config without
            // "enabled" turns caching off.
            this.cacheOn = jsonObj.optBoolean("enabled");
            this.version = jsonObj.optInt("version");

            // get extensions
            suffixList = jsonObj.optString("extensions","");

            // get whitelist domains
            String[] whiteList = null;
            JSONArray whitelistArray = jsonObj.optJSONArray("whitelist");
            if (whitelistArray != null) {
                whiteList = new String[whitelistArray.length()];
                for (int i = 0; i < whitelistArray.length(); i++) {
                    whiteList[i] = whitelistArray.optString(i);
                }
            }

            // get blacklist domains
            JSONArray blacklistArray = jsonObj.optJSONArray("blacklist");
            String[] blackList = null;
            if (blacklistArray != null) {
                blackList = new String[blacklistArray.length()];
                for (int i = 0; i < blackList.length; i++) {
                    blackList[i] = blacklistArray.optString(i);
                }
            }

            // A missing list stays null and is passed on as null; each successful call adds one
            // more rule to cacheRules without clearing the earlier ones.
            WebCacheRule cacheRule = SuffixWebCacheRule.createPrefixWebCacheRule(blackList,whiteList);
            cacheRules.add(cacheRule);

        } catch (JSONException e) {
            LogUtil.e("error", e);
            // Returns false when the text is not a valid JSON object; the error is logged rather
            // than rethrown.
            return false;
        }
        return true;
    }


}
