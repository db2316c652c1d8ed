/*
 * Finds module classes at startup by scanning the application meta-data in AndroidManifest. Each
 * one is created with its no-arg constructor, attached to the application context and given
 * onCreate. Callers then look modules up by interface type, and app launch and
 * foreground/background changes are forwarded to every registered module. The module list is
 * guarded by the class lock. The context saved here is also the one AppTraceTool uses. Also holds
 * the identifier of the top page, which any thread may read or set.
 */
package com.raldavik.runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块管理：initialize 时从 AndroidManifest 的 application meta-data 中找出值为 "IModule" 的项，
 * 以其名字为类名创建模块（须继承 IModule 且有无参构造），之后按接口类型查找模块，
 * 并把应用启动、前后台切换转发给各模块。
 */
public class ModuleManager {

    private static final String TAG = "ModuleManager";

    /** meta-data 的值为此字符串时，其名字是一个模块类名 */
    public static final String MODULE_META_VALUE = "IModule";

    private static final List<IModule> modules = new ArrayList<IModule>();

    private static Context sContext;

    /**
     * Volatile so a value set on one thread is seen by readers on others without taking the class
     * lock.
     */
    private static volatile String topPageUrl = "unknown";

    private static boolean initialized = false;

    /**
     * 只在第一次调用时加载模块
     */
    public static synchronized void initialize(Context context) {
        if (initialized || context == null) {
            return;
        }
        // The flag is set before loading, so a failed meta-data read is not retried by later
        // calls.
        initialized = true;
        // Keeps the application context when one exists, otherwise the context that was passed in.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle metaData = null;
        try {
            ApplicationInfo appInfo = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (Exception e) {
            Log.e(TAG, "read meta-data failed", e);
        }
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            // String.valueOf lets non-string meta-data values be compared; only entries whose
            // value reads exactly "IModule" are loaded.
            if (!MODULE_META_VALUE.equals(String.valueOf(metaData.get(key)))) {
                continue;
            }
            try {
                Class<?> clazz = Class.forName(key);
                // Needs an accessible no-arg constructor; a class that fails here is logged and
                // the remaining keys are still tried.
                Object instance = clazz.newInstance();
                if (instance instanceof IModule) {
                    registerModule((IModule) instance);
                } else {
                    Log.w(TAG, key + " is not an IModule");
                }
            } catch (Exception e) {
                Log.e(TAG, "create module failed: " + key, e);
            }
        }
    }

    /**
     * 加入一个模块并调用其 onCreate
     */
    public static synchronized void registerModule(IModule module) {
        if (module == null) {
            return;
        }
        // Attaching comes before onCreate so the module sees mContext there; a module registered
        // before initialize gets a null context.
        module.attach(sContext);
        modules.add(module);
        module.onCreate();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 第一个实现了 clazz 的模块，没有时返回 null
     */
    public static synchronized <T> T getModule(Class<T> clazz) {
        // Modules are checked in registration order, so when several implement clazz the earliest
        // registered wins.
        for (IModule module : modules) {
            if (clazz.isInstance(module)) {
                return clazz.cast(module);
            }
        }
        return null;
    }

    /**
     * The copy lets the forwarding methods call modules outside the lock, and a module that
     * registers another during a callback does not disturb the loop.
     */
    private static synchronized List<IModule> snapshot() {
        return new ArrayList<IModule>(modules);
    }

    public static void appLaunch() {
        for (IModule module : snapshot()) {
            module.appLaunch();
        }
    }

    public static void enterForeground() {
        for (IModule module : snapshot()) {
            module.enterForeground();
        }
    }

    public static void enterBackground() {
        for (IModule module : snapshot()) {
            module.enterBackground();
        }
    }

    /**
     * 当前最上层页面的标识（referrerId），未知时为 "unknown"
     */
    public static String getTopPageUrl() {
        return topPageUrl;
    }

    public static void setTopPageUrl(String url) {
        topPageUrl = url;
    }
}
