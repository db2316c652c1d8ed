/*
 * Runs the start-up work that OneApplication.onCreate delegates, and serves as the header source
 * for network and login requests. onCreate stores the context, wires BaseImpl into the login
 * context and installs the crash handler. Only when the process name equals the package name,
 * ignoring case, does it initialise the web cache, config and database on a background thread, the
 * login SDK, request headers, the disk warning, the image loader, the Director and SDGApi. Push
 * registration rests on its own main-process check, while analytics start in every process that
 * reaches onCreate. Both header callbacks read ctx, so onCreate must have run first.
 */
package com.melteno.garsabex;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.config.ConfigController;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.network.NetworkGlobals;
import com.raldavik.network.toolbox.listener.HeaderListener;
import com.raldavik.sdgapi.api.SDGApi;
import com.raldavik.statistics.util.DiskWarnUtil;
import com.raldavik.webviewcachesdk.Globals;
import com.melteno.garsabex.activity.base.BaseImpl;
import com.melteno.garsabex.config.ConfigUtil;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.db.DBUtil;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.HeadsGetter;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;
import java.util.Map;

public class OneApplicationImpl implements HeaderListener, HttpHelper.LoginHeaderListener {

    private Director mDirector;

    private BaseImpl baseImpl;

    private Context ctx;

    public OneApplicationImpl() {
        //引用 AntilazyLoad，防止类被预校验
        if (Boolean.FALSE) {
            // Never runs, because Boolean.FALSE unboxes to false; only the class literal in the
            // body matters.
            System.out.println(AntilazyLoad.class);
        }
    }

    public BaseImpl getBaseImpl() {
        return baseImpl;
    }

    public void onCreate(Context context) {
        this.ctx = context;
        baseImpl = new BaseImpl();
        LoginContext.getInstance(ctx).setBaseListener(baseImpl);
        // Debug logging is on for every non-release build.
        SLog.isDebugMode = !UrlProvider.isRelease();

        //未捕获异常处理初始化
        SDGUncaughtExceptionHandler ueh = new SDGUncaughtExceptionHandler();
        ueh.init(ctx);


        String pkName = context.getPackageName();
        SLog.e("appinit", "pkName: " + pkName);

        String curName = getCurProcessName(context);

        // Secondary processes such as "package:name" fail this comparison and skip every
        // initialisation in the block.
        if (curName.equalsIgnoreCase(pkName)) {

            Globals.init(ctx);

            new Thread(new Runnable() {
                {
                    // The same never-true reference, placed in the anonymous class's instance
                    // initializer so that class also refers to AntilazyLoad.
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                //线程执行耗时操作
                @Override
                public void run() {
                    // Config and database set-up run off the calling thread, so they may not be
                    // finished when onCreate returns.
                    ConfigUtil.setVariableDependOnConfig(context, ConfigController.getInstance(ctx).getConfig());
                    DBUtil.getInstance(ctx);
                }
            }).start();
            //登录模块初始化
            LoginContext.getInstance(ctx).setHeaderListener(this);
            // The header listener is set before initSDK so login requests made during
            // initialisation can already get headers.
            LoginContext.getInstance(ctx).initSDK(ctx);
            //网络模块初始化
            //每个请求发送之前请求header
            NetworkGlobals.setHeaderListener(this);

            //判断磁盘容量，不够时提示清理
            if (DiskWarnUtil.isLowDisk(ctx)) {
                Toast.makeText(ctx, "存储空间不足，请及时清理", Toast.LENGTH_LONG).show();
            }

            ImageLoader.getInstance().init(ImageLoaderHelper.getDefaultImageLoaderConfiguration(ctx));
            // Created only in the main process; elsewhere getDirector returns null, and
            // OneApplication.onTerminate would dereference it.
            mDirector = new Director(ctx);
            SDGApi.getInstance().init(ctx);
        }

        // 初始化push推送服务
        if(shouldInit()) {
            // Reached only when shouldInit finds this pid under exactly the package name.
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }

        String channel = DeviceInfo.getMETAChannel(context);
        String appkey = com.umeng.analytics.AnalyticsConfig.getAppkey(context);
        // Analytics are keyed by the app key from AnalyticsConfig and the channel from DeviceInfo
        // metadata.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, appkey, channel);
        MobclickAgent.startWithConfigure(config);
        // The analytics library catches uncaught exceptions only in release builds.
        MobclickAgent.setCatchUncaughtExceptions(UrlProvider.isRelease());


    }

    public Director getDirector() {
        return mDirector;
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = ctx.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The pid and an exact, case-sensitive process name must both match, unlike the
            // case-insensitive check in onCreate.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public Map<String, String> getHeader(String url) {
        // Headers are looked up per URL by HeadsGetter, the same source the login callback below
        // uses.
        return HeadsGetter.getInstance(ctx).getHeaders(url);
    }

    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param context
     * @return 返回进程的名字
     */

    private String getCurProcessName(Context context) {

        // Returns the name of the running process whose pid equals this one, or null if none
        // matches.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }

    @Override
    public Map<String, String> getLoginHeader(String url) {
        return HeadsGetter.getInstance(ctx).getHeaders(url);
    }
}
