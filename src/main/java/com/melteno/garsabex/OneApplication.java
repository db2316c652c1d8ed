/*
 * Prepares class loading for the app while it attaches and then hands the rest of start-up to
 * OneApplicationImpl. It first installs a bundled helper dex, then, outside any process whose name
 * contains ":mini", runs MultiDex on pre-Lollipop devices and a downloaded hot-fix patch. Patch
 * files live under the DroidFix code cache in the files directory, named from the version name,
 * and a patch is installed only when its MD5 matches the value saved in the default preferences.
 * The "verName" entry of the "dexLoad" preferences is a handshake: needWait compares it with the
 * running version, installFinish writes it, and waitForDexopt polls it. onCreate, getDirector,
 * getBaseImpl and onTerminate all depend on the impl that attachBaseContext creates.
 */
package com.melteno.garsabex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.network.util.Md5Util;
import com.melteno.garsabex.activity.base.BaseImpl;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.provider.BuildConfigProvider;
import com.melteno.garsabex.util.LogUtils;

import io.github.galvodex.droidfix.dexloader.DroidFix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class OneApplication extends Application {

    private OneApplicationImpl oneApplicationImpl;

    public static int actionActHashCode = 0;

    public BaseImpl getBaseImpl() {
        return oneApplicationImpl.getBaseImpl();
    }

    public static boolean isAlreadyLauchMain = false;

    /**
     * Created anew on each loadHotFixPatch call and used there as the lock; null until that method
     * runs.
     */
    public static Object syncObj = null;

    //记录当前的版本号
    private String versionName;

    public static long startTime;
    public static long endTime;

    /**
     * patchname
     *
     *
     * @param context
     * @return
     */
    public static String getPatchFilename(Context context) {
        // Dots in the version become underscores, so version "2.3.1" gives "2_3_1_patch.apk".
        return Utilities.getVersionName(context).replace(".", "_") + "_patch.apk";

    }
    /**
     * patch new name
     * @return
     */
    public static String getPatchNewFilename(Context context) {
        String fileName= getPatchFilename(context);
        // The version's dots were replaced, so the last dot is the one before "apk":
        // "2_3_1_patch.apk" becomes "2_3_1_patch_new.apk".
        int index = fileName.lastIndexOf(".");
        String new_name = fileName.substring(0, index) +"_new"+ fileName.substring(index);
        return new_name;
    }



    private String curProcessName ;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both values must be set here: quickStart on the next line reads curProcessName, and
        // needWait and installFinish compare or store versionName.
        versionName = getVersionName(base);
        curProcessName = getCurProcessName(base);
        //提前加载assetdex
        loadAssetDex(base);
        // A ":mini" process skips MultiDex and the hot-fix patch, and onCreate later skips the
        // impl too; the helper dex above is loaded in every process.
        if (!quickStart()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // A saved version that differs from the running one, including the empty default
                // on first launch, means dex optimisation may still be pending.
                if (needWait(base)) {
                    waitForDexopt(base);
                }
                MultiDex.install(this);
            }
            loadHotFixPatch(base);
        }
        // Created only after all dex installs above, and in every process, so getBaseImpl and
        // getDirector never hit a null impl.
        oneApplicationImpl = new OneApplicationImpl();
    }

    /**
     * 准备并安装 hack_dex.apk
     */
    private void loadAssetDex(Context context) {
        if (BuildConfigProvider.isSupportPatch()) {
            String assetDexFilename = "hack_dex.apk";
            // The helper dex is extracted from assets only when the cached copy is missing; later
            // launches reuse the file.
            File hackDex = new File(getFilesDir(), DroidFix.DROID_CODE_CACHE + File.separator + assetDexFilename);
            if (!hackDex.exists()) {
                DroidFix.prepareDex(context, hackDex, assetDexFilename);
            }
            DroidFix.installPatch(this, hackDex);
            // Loading AntilazyLoad through the application class loader right after installing the
            // helper dex; a missing class is only logged and start-up continues.
            try {
                //强制加载类
                getClassLoader().loadClass("io.github.galvodex.droidfix.AntilazyLoad");
            } catch (ClassNotFoundException e) {
                SLog.e("patch", "类找不到异常");
                e.printStackTrace();
            }
        }
    }

    private void loadHotFixPatch(Context context) {
        if (BuildConfigProvider.isSupportPatch()) {
            syncObj = new Object();
            synchronized (syncObj) {
                String newPatchFileName=OneApplication.getPatchNewFilename(context);
                File newPatchFile = new File(getFilesDir(), DroidFix.DROID_CODE_CACHE + File.separator + newPatchFileName);
                String patchFileName=OneApplication.getPatchFilename(context);
                File patchFile = new File(getFilesDir(), DroidFix.DROID_CODE_CACHE + File.separator + patchFileName);
                // The swap happens only when both the "_new" file and the current file exist; a
                // lone "_new" file is left in place.
                if(newPatchFile.isFile() && newPatchFile.exists() &&  patchFile.isFile() && patchFile.exists() ){
                    patchFile.delete();
                    newPatchFile.renameTo(patchFile);
                    newPatchFile.delete();
                }
                // The whole patch is read into memory so its MD5 can be compared with the saved
                // one.
                byte[] bytes = readFile(patchFile);
                String file_md5= Md5Util.stringMD5(bytes);
                boolean mustGet=verifyPatchInfo(this,file_md5);
                // A patch that fails verification is left on disk but not installed; a verified
                // but empty file is deleted instead.
                if(mustGet && patchFile.isFile() && patchFile.exists()) {
                    long length= patchFile.length();
                    //补丁内容为空时删除
                    if(length>0){
                        DroidFix.installPatch(this, patchFile);
                    }else{
                        patchFile.delete();
                    }
                }
            }
        }
        }
    /**
     * 把文件内容读入内存
     * @param file
     * @return
     */
    public static byte[] readFile(File file) {
        // Returns null when the file is null or missing or reading fails; a 2500-byte file is
        // copied in reads of 1024, 1024 and 452 bytes.
        byte[] bytes = null;
        if (file != null && file.exists()) {
            if(file.exists()){
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    bytes = byteArrayOutputStream.toByteArray();
                    // Returning inside the try still runs the finally block, so the stream is
                    // closed on success as well as on error.
                    return bytes;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * md5校验
     *patch.apk
     * @param context
     * @return
     */
    private boolean verifyPatchInfo(Context context,String sha) {
        try {
            // True only when the "load_dex_patch" flag is set and the stored "dex_patch_md5" is
            // non-empty and equal to the computed hash; any exception also yields false.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean load = sp.getBoolean("load_dex_patch", false);
            if (!load) {
                return false;
            }
            String file_md5 = sp.getString("dex_patch_md5", "");
            if (TextUtils.isEmpty(file_md5)) {
                return false;
            }
            if (!TextUtils.equals(file_md5, sha)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            // Returns null if the package lookup fails; needWait would then call equals on null.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onCreate() {
        // In a ":mini" process neither the impl nor super.onCreate runs.
        if (!quickStart()) {
            oneApplicationImpl.onCreate(getApplicationContext());
            super.onCreate();
        }
    }

    public Director getDirector() {
        return oneApplicationImpl.getDirector();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        oneApplicationImpl.getDirector().onTerminate();
    }

    public boolean quickStart() {
        boolean isWait = false;
        // For example a process named "com.melteno.garsabex:mini" returns true; any other name
        // returns false.
        if (curProcessName.contains(":mini")) {
            isWait = true;
            LogUtils.d("loadDex", ":mini start!");
        }
        return isWait;
    }

    private boolean needWait(Context context) {
        // MODE_MULTI_PROCESS makes this process reread the file, so a value committed by another
        // process is seen while polling.
        SharedPreferences sp = context.getSharedPreferences("dexLoad", Context.MODE_MULTI_PROCESS);
        String saveValue = sp.getString("verName", "");
        return !versionName.equals(saveValue);
    }

    /**
     * Reads the SHA1-Digest of classes2.dex from the APK's jar manifest; any failure, including a
     * missing entry, yields null.
     */
    private String get2thDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        String value = null;
        try {

            JarFile jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes a = map.get("classes2.dex");
            value = a.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dexLoad", Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the version is on disk before this returns and needWait
        // in a polling process can see it.
        sp.edit().putString("verName", versionName).commit();
    }

    public void waitForDexopt(Context base) {
        // The loop below ends once verName equals the running version, i.e. after installFinish
        // has run in some process, or when the wait limit is reached.
        Intent intent = new Intent("garsabex.loaddex");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long startWait = System.currentTimeMillis();
        // 10 s normally, 20 s below API 12; with 200 ms sleeps that is about 50 or 100 checks.
        long waitTime = 10 * 1000;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            waitTime = 20 * 1000;
        }
        while (needWait(base)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                LogUtils.d("loadDex", "wait ms :" + nowWait);
                if (nowWait >= waitTime) {
                    // On timeout the method simply returns and attachBaseContext goes on to
                    // MultiDex.install regardless.
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }



    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     * @param context
     * @return 返回进程的名字
     */

    private String getCurProcessName(Context context) {

        // Matches this pid against the running processes and returns null when none matches.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }
}
