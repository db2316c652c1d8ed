/*
 * Application entry that installs MultiDex, records process and version names, then hands startup
 * in onCreate to OneApplicationImpl before initialising the X5 web environment. It also holds
 * patch-file helpers and a dexopt wait: installFinish saves the current version name to the
 * multi-process "dexLoad" preferences, and waitForDexopt starts a loading activity and polls those
 * preferences until the saved version matches or time runs out.
 */
package com.raldavik.sjlh.app.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.raldavik.utils.Utilities;
import com.tencent.smtt.sdk.QbSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class OneApplication extends Application {
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before classes outside the main dex load, so it runs right
        // after the base context is attached.
        MultiDex.install(this);
        curProcessName = getCurProcessName(base);
        versionName = Utilities.getVersionName(base);
        oneApplicationImpl = new OneApplicationImpl();
    }

    private static final String TAG = "Tinker.OneApplication";

    public static String getPatchFilename(Context context) {
        String version = Utilities.getVersionName(context);
        // Example: version name "2.3.1" gives "2_3_1_patch.apk".
        return version.replace(".", "_") + "_patch.apk";
    }

    public static String getPatchNewFilename(Context context) {
        String filename = getPatchFilename(context);
        int dot = filename.lastIndexOf(".");
        // Inserts "_new" before the last dot: "2_3_1_patch.apk" becomes "2_3_1_patch_new.apk".
        return filename.substring(0, dot) + "_new" + filename.substring(dot);
    }

    private String versionName;

    public static byte[] readFile(File file) {
        byte[] ret = null;
        // Null for a null or missing file and when reading fails; an empty file gives an empty
        // array.
        if (file == null || !file.exists())
            return ret;
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = in.read(b)) != -1) {
                    out.write(b, 0, n);
                }
                ret = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    //检查补丁加载开关是否打开，以及记录的补丁MD5是否与当前一致
    private boolean verifyPatchInfo(Context context, String curMd5) {

        // True only when "load_dex_patch" is on and the stored "dex_patch_md5" is non-empty and
        // equals curMd5; any exception counts as not verified.
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            boolean loadDexPatch = settings.getBoolean("load_dex_patch", false);

            if (!loadDexPatch) return false;

            String dexPathMd5 = settings.getString("dex_patch_md5", "");
            if (TextUtils.isEmpty(dexPathMd5) || !TextUtils.equals(dexPathMd5, curMd5)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        oneApplicationImpl.onCreate(getApplicationContext());
        QbSdk.initX5Environment(getApplicationContext(), null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private OneApplicationImpl oneApplicationImpl;

    //-----------------------dexopt解决方案------------------------
    private static final String PRES_NAME = "dexLoad";
    private static final String VERSION_KEY = "verName";

    private boolean needWait(Context context) {
        // MODE_MULTI_PROCESS makes each read check the file on disk, so a version saved by
        // installFinish in another process is seen while polling.
        SharedPreferences sp = context.getSharedPreferences(PRES_NAME, MODE_MULTI_PROCESS);
        String ver = sp.getString(VERSION_KEY, "");
        // Keeps waiting while the saved version differs from the current one, including when
        // nothing has been saved yet.
        return !versionName.equals(ver);
    }

    private String get2thDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        try {
            JarFile jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map map = mf.getEntries();
            // If the APK manifest has no classes2.dex entry, the null here throws on the next line
            // and null is returned; a missing digest attribute also gives null.
            Attributes a = (Attributes) map.get("classes2.dex");
            return a.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PRES_NAME, MODE_MULTI_PROCESS);
        // commit writes synchronously, so the value is on disk before the waiting process polls
        // again.
        sp.edit().putString(VERSION_KEY, versionName).commit();
    }

    public void waitForDexopt(Context context) {
        Intent intent = new Intent("garsabex.loaddex");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(intent);

        long startWait = System.currentTimeMillis();
        long waitTime = 10 * 1000;
        // Allows 20 seconds instead of 10 below HONEYCOMB_MR1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            waitTime = waitTime * 2;
        }

        // Polls every 200 ms and returns once versions match or the wait time is spent; an
        // interrupt is only printed and polling goes on.
        while (needWait(context)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                if (nowWait >= waitTime) {
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private String curProcessName;

    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Null if no running process has this pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static long startTime;
    public static long endTime;
    public static int actionActHashCode;
    public static Object syncObj;
    public static boolean isAlreadyLauchMain = false;
}
