/*
 * Runs the app's startup work for OneApplication.onCreate. The module manager and HTTP client are
 * set up first, then push binding, debug logging and a crash handler. Database, image loader and
 * SDG API start only in the process whose name equals the package name, while Umeng analytics and
 * the Alibaba trade SDK start in every process.
 */
package com.raldavik.sjlh.app.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.meituan.android.walle.WalleChannelReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.network.HeaderIntercept;
import com.raldavik.network.Headers;
import com.raldavik.network.SimplyHttp;
import com.raldavik.network.SimplyHttpConfig;
import com.raldavik.network.tools.Logger;
import com.raldavik.runtime.HeadsGetter;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sdgapi.api.SDGApi;
import com.raldavik.sjlh.app.main.module.db.DBUtil;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.SLog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.ut.mini.UTAnalytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OneApplicationImpl {
    private Context ctx;

    /**
     * The Application argument is ignored; both constructors leave the instance empty until
     * onCreate.
     */
    public OneApplicationImpl(Application app) {
    }

    public OneApplicationImpl() {
    }

    public void onCreate(Context base) {
        ctx = base;
        setupHttpClient(base);
        setupPushService();
        SLog.isDebugMode = !UrlProvider.isRelease();

        new SDGUncaughtExceptionHandler().init(base);
        String packageName = BuildConfigUtils.getPackageName();
        String curProcessName = getCurProcessName(base);
        // Only the process named like the package (ignoring case) runs this block; other processes
        // of the app skip database, image loader and SDG API setup.
        if (curProcessName.equalsIgnoreCase(packageName)) {
            //数据库初始化
            DBUtil.getInstance(base);
            //图片加载组件初始化
            ImageLoader.getInstance().init(ImageLoaderHelper.getDefaultImageLoaderConfiguration(base));
            //SDG API初始化
            SDGApi.getInstance().init(base);
        }

        //友盟组件初始化
        String channel = WalleChannelReader.getChannel(base.getApplicationContext());
        String appkey = AnalyticsConfig.getAppkey(base);
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(base, appkey, channel));
        // Keeps Umeng from catching uncaught exceptions itself.
        MobclickAgent.setCatchUncaughtExceptions(false);
        // Both callbacks are empty, so the result of the asynchronous init is not acted on.
        AlibcTradeSDK.asyncInit(base, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i, final String s) {

            }
        });
        // 关闭阿里巴巴SDK自动页面Track调用
        UTAnalytics.getInstance().turnOffAutoPageTrack();
    }

    private void setupPushService() {
        // Skipped when no IPush module is registered; "pushClassName" is bound to the welcome
        // activity's class name.
        IPush iPush = ModuleManager.getModule(IPush.class);
        if (iPush != null)
            iPush.bindData("pushClassName", "com.melteno.garsabex.welcome.WelcomeActivity");
    }

    private String getCurProcessName(Context context) {
        // Null if no running process has this pid.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private void setupHttpClient(final Context context) {
        // Runs before any ModuleManager.getModule call, including the one in setupPushService.
        ModuleManager.initialize(context);
        HeaderIntercept headerIntercept = new HeaderIntercept() {
            @Override
            public void header(String method, Headers headers) {
                // Called per request with its method; every header HeadsGetter returns for that
                // method is added.
                Map<String, String> headMap = HeadsGetter.getHeaders(context, method);
                for (String key : headMap.keySet()) {
                    headers.add(key, headMap.get(key));
                }
            }
        };
        // One retry and a 5000 ms connection timeout apply to all SimplyHttp requests.
        SimplyHttpConfig config = SimplyHttpConfig.newBuilder(context)
                .retry(1)
                .connectionTimeout(5000, TimeUnit.MILLISECONDS)
                .headerIntercept(headerIntercept)
                .build();
        SimplyHttp.initialize(config);

        Logger.setDebug(!UrlProvider.isRelease());
        SLog.isDebugMode = !UrlProvider.isRelease();
    }
}
