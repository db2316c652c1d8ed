/*
 * Converts a parsed ConfigJsonInfo into the models used by the web-cache and preload modules.
 * configToWebCacheRule copies the extension rules, the black and white lists and the cache switch,
 * then flattens the force-refresh and normal resource lists into a map from normalized URL to
 * verify value. configToProloadInfo copies the same two resource lists field by field into
 * PreloadResInfo entries and carries over the resource base. Both methods are static and keep no
 * state.
 */
package com.melteno.garsabex.provider;

import android.content.Context;

import com.raldavik.cache.CacheController;
import com.raldavik.config.model.CacheResJsonInfo;
import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.config.model.ExtensionJsonInfo;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.model.PreloadResInfo;
import com.raldavik.webcache.model.ExtensionInfo;
import com.raldavik.webcache.model.WebCacheRuleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配置数据结构之间的转换
 */
public class ConversionProvider {

    /**
     * 把 {@link com.raldavik.config.model.ConfigJsonInfo} 转换为
     * {@link com.raldavik.webcache.model.WebCacheRuleInfo}
     * @param context 应用上下文Context
     * @param info config信息
     * @return info 为 null 时返回 null
     */
    public static WebCacheRuleInfo configToWebCacheRule(Context context, ConfigJsonInfo info) {
        // Null input yields null; every non-null input yields a rule whose extension list and
        // verify map are non-null, though possibly empty.
        WebCacheRuleInfo ruleInfo = null;

        if (info == null) {
            return ruleInfo;
        }

        ruleInfo = new WebCacheRuleInfo();
        // 构造扩展名
        List<ExtensionInfo> extensionList = new ArrayList<ExtensionInfo>();
        List<ExtensionJsonInfo> extensionJsonList = info.getExtensions();
        // Each ExtensionJsonInfo becomes one ExtensionInfo with the same extension and valid
        // period, in the same order; a null or empty source list gives an empty list.
        if (extensionJsonList != null && extensionJsonList.size() > 0) {
            for (int i = 0; i < extensionJsonList.size(); i++) {
                ExtensionInfo extensionInfo = new ExtensionInfo();
                extensionInfo.setExtension(extensionJsonList.get(i).getExtension());
                extensionInfo.setValidPeriod(extensionJsonList.get(i).getValidPeriod());
                extensionList.add(extensionInfo);
            }
        }
        ruleInfo.setExtensions(extensionList);

        // 黑名单
        ruleInfo.setCacheBlacklist(info.getCacheBlacklist());
        // 白名单
        ruleInfo.setCacheWhitelist(info.getCacheWhitelist());
        // 是否开启缓存服务
        ruleInfo.setCacheOn(info.isCacheOn());

        // 校验值表：url -> verify
        List<CacheResJsonInfo> resList = new ArrayList<CacheResJsonInfo>();
        // Force-refresh entries are added before normal ones, and either list may be absent; a
        // null cache config leaves the verify map empty.
        if (info.getCacheConfig() != null && info.getCacheConfig().getForceRefresh() != null) {
            resList.addAll(info.getCacheConfig().getForceRefresh());
        }
        if (info.getCacheConfig() != null && info.getCacheConfig().getNormal() != null) {
            resList.addAll(info.getCacheConfig().getNormal());
        }
        HashMap<String, String> verifyMap = new HashMap<String, String>();

        for (int i = 0; i < resList.size(); i++) {
            String url = resList.get(i).getMainUrl();
            String verify = resList.get(i).getVerify();
            // The main URL goes through CacheController.getUrl before it is used as a key, so two
            // URLs that map to the same value share one entry; because put overwrites, the later
            // entry wins, meaning a normal entry replaces a force-refresh entry with the same key.
            url = CacheController.getInstance(context).getUrl(url);
            verifyMap.put(url, verify);
        }
        ruleInfo.setVerifyMap(verifyMap);
        return ruleInfo;
    }

    /**
     * 把 {@link com.raldavik.config.model.ConfigJsonInfo} 转换为
     * {@link com.raldavik.preload.model.PreloadInfo}
     * @param configInfo config信息
     */
    public static PreloadInfo configToProloadInfo(ConfigJsonInfo configInfo) {
        // Requires configInfo and its cache config to be non-null, since getCacheConfig() is
        // dereferenced without a check; a null force-refresh or normal list just becomes an empty
        // list.
        PreloadInfo preloadInfo = new PreloadInfo();
        List<CacheResJsonInfo> forceRefreshInfo = configInfo.getCacheConfig().getForceRefresh();
        List<PreloadResInfo> forceRefreshNewList = new ArrayList<PreloadResInfo>();
        if (forceRefreshInfo != null && forceRefreshInfo.size()>0) {
            for (int i = 0; i < forceRefreshInfo.size(); i++) {
                PreloadResInfo forceRefresh = new PreloadResInfo();
                forceRefresh.setVerify(forceRefreshInfo.get(i).getVerify());
                // Unlike the verify map, URLs here are copied as given and are not passed through
                // CacheController.
                forceRefresh.setMainUrl(forceRefreshInfo.get(i).getMainUrl());
                forceRefresh.setIncludeRes(forceRefreshInfo.get(i).getIncludeRes());
                forceRefreshNewList.add(forceRefresh);
            }
        }
        preloadInfo.setForceRefresh(forceRefreshNewList);
        List<CacheResJsonInfo> normalInfo = configInfo.getCacheConfig().getNormal();
        List<PreloadResInfo> normalNewList = new ArrayList<PreloadResInfo>();
        if (normalInfo != null && normalInfo.size()>0) {
            for (int i = 0; i < normalInfo.size(); i++) {
                PreloadResInfo resList = new PreloadResInfo();
                resList.setVerify(normalInfo.get(i).getVerify());
                resList.setMainUrl(normalInfo.get(i).getMainUrl());
                resList.setIncludeRes(normalInfo.get(i).getIncludeRes());
                normalNewList.add(resList);
            }
        }
        preloadInfo.setNormal(normalNewList);
        preloadInfo.setResBase(configInfo.getCacheConfig().getResBase());
        return preloadInfo;
    }
}
