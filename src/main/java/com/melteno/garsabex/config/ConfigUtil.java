/*
 * Pushes values from the app-wide config into the web-cache, offline-package download, WebView
 * intercept and network modules, using one setter or static field per setting.
 */
package com.melteno.garsabex.config;

import android.content.Context;

import com.raldavik.config.model.ConfigJsonInfo;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webcache.model.WebCacheRuleInfo;
import com.raldavik.webviewcachesdk.Globals;
import com.raldavik.webviewcachesdk.intercept.InterceptController;
import com.melteno.garsabex.provider.ConversionProvider;

/**
 * 处理不同模块所需配置.
 */
public class ConfigUtil {

    /**
     * 根据大配置信息,设置相应模块的变量
     * @param ctx app context
     * @param config app config
     */
    public static void setVariableDependOnConfig(Context ctx, ConfigJsonInfo config){

        // A null config returns before any module is touched, so earlier settings stay in effect.
        if (config == null)
            return;

        //webView离线配置
        WebCacheRuleInfo webCacheRule = ConversionProvider.configToWebCacheRule(ctx, config);
        // The cache rule is derived from the config by ConversionProvider and installed on the
        // controller instance obtained for ctx.
        WebCacheController.getInstance(ctx).setWebCacheRule(webCacheRule);
        //sdk离线包下载网络库的白名单
        Globals.setNetworkWhiteList(config.getNetworkWhitelist());
        //webView内部拦截白名单
        InterceptController.getInstance(ctx).setInterceptWhiteList(config.getInterceptWhitelist());
        //是否开启https服务
        NetworkGlobals.httpsOn = config.isHttpsOn();
        //HttpDNS白名单
        NetworkGlobals.httpDNSWhitelist = config.getHttpDNSWhitelist();
    }
}
