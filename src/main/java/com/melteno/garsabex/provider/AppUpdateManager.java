/*
 * Checks for a newer app build and for a code patch, records the results in the "appupdatemanager"
 * SharedPreferences file, and drives the prompt, download and install of the new APK. init sends
 * one request through MainUtil.update; its response feeds doResponse(NewUpdateData) for the patch
 * on a worker thread and doResponse() for the APK on the calling thread. APK downloads run on
 * plain threads in DownLoadRunnable, which reports back through mHandler. mHandler then updates
 * the progress dialog or notification and starts installation. The static getters and checkAgain
 * read the stored keys back, so they only give useful answers after a check has stored them.
 */
package com.melteno.garsabex.provider;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.network.util.Md5Util;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.model.NewUpdateData;
import com.melteno.garsabex.model.NewUpdateEntry;
import com.melteno.garsabex.model.NewUpdateInfo;
import com.melteno.garsabex.model.NewUpdatePatchInfo;
import com.melteno.garsabex.module.connection.ServiceInterface.MainUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.OnResponseListener;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.module.task.PatchTask;
import com.melteno.garsabex.util.FileUtils;
import com.melteno.garsabex.view.SDialog;

import io.github.galvodex.droidfix.dexloader.DroidFix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AppUpdateManager{
    /**
     * Keys in the "appupdatemanager" preferences file; the same file name and keys are shared by
     * every static helper below, so a renamed key orphans values already stored on devices.
     */
    public static final String APPCONTENT = "APPContent";
    public static final String LATESTVERSION = "latestVersion";
    public static final String IGNOREVERSION = "ignoreversion";
    /**
     * Despite its name, this key holds the general "an update is needed" flag, written true both
     * for ignored and not-ignored versions.
     */
    public static final String NEEDBUTIGNORE = "needbutignore";
    public static final String APPUPDATEMANAGER = "appupdatemanager";
    public static final String DOWNLOADURL = "downloadurl";
    public static final String APPDOWNLOADEDCONTENT = "appdownloadedcontent";
    /**
     * Set true whenever a different latest version is recorded; only read and written through the
     * two public helpers here.
     */
    public static final String REALSHOWPOINT = "realshowpoint";

    private static final String APPPACKAGENAME = "com.melteno.garsabex";

    /**
     * Message codes that DownLoadRunnable posts to mHandler; DOWN_UPDATE carries the percentage in
     * arg1.
     */
    private static final int DOWN_NOSDCARD = 0;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;

    private SDialog updateDialog;
    private SDialog updatingDialog;
    private SDialog forceUpdateDialog;

    private String appVersion;
    private String appContent;
    private String appDownloadedContent;
    private String downloadUrl;
    /**
     * True only for the automatic Wi-Fi download started from doResponse(); it suppresses the
     * toast and notification and makes completion open the "downloaded" dialog instead of
     * installing at once.
     */
    private boolean showDownLoaded;
    /**
     * Chooses where progress goes: true sends it to updatingDialog, false to the status-bar
     * notification. It is set by the button the user pressed.
     */
    private boolean isForceUpdate;

    private Activity context;

    private NewUpdateInfo updateInfo;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this manager. The download thread's messages are therefore handled on that thread, where
     * dialogs and toasts may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // External storage was not mounted, so no download was attempted.
                case DOWN_NOSDCARD:
                    if(context != null){
                        if (isForceUpdate && updatingDialog != null) {
                            updatingDialog.dismiss();
                        }
                        if(!showDownLoaded){
                            Toast.makeText(context, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
                                    .show();}
                    }
                    break;
                // Only a forced update reacts to failure: the progress dialog is replaced by the
                // force dialog again so the user can retry or exit; an optional download fails
                // silently.
                case DOWN_FAIL:
                    if (isForceUpdate && updatingDialog != null) {
                        updatingDialog.dismiss();
                        updatingDialog = null;
                        showForceUpdateDialog();
                    }
                    break;
                // Progress only ever rises, because the sender posts a value only when it exceeds
                // the last one; 100 is also posted once after the file is renamed into place.
                case DOWN_UPDATE:
                    if(isForceUpdate){
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(msg.arg1);
                        }
                    }else{
                        SLog.d("nyb","DOWN_UPDATE000:" +  msg.arg1);
                        if(!showDownLoaded){
                            setNotification(msg.arg1);
                            SLog.d("nyb","DOWN_UPDATE111:" +  msg.arg1);
                        }
                    }
                    break;
                // In forced mode the activity is finished right after the installer is launched,
                // so the user cannot return to the outdated app. In optional mode a background
                // Wi-Fi download asks first, and a user-started one installs at once.
                case DOWN_OVER:
                    if(isForceUpdate){
                        if (updatingDialog != null) {
                            updatingDialog.setProgress(100);
                            updatingDialog.dismiss();
                            updatingDialog = null;
                            installApk(context);
                            if(context != null){
                                context.finish();
                            }
                        }
                    }else{
                        SLog.d("nyb","DOWN_OVER:" + 0);
                        if(!showDownLoaded){
                            installApk(context);
                            SLog.d("nyb","DOWN_OVER:" +  1);
                        }else{
                            showDownLoadedUpdateDialog(false);
                            SLog.d("nyb","DOWN_OVER:" +  2);
                        }
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Shows download progress as a notification whose id is the icon resource id. Every call
     * therefore replaces the same notification instead of stacking new ones.
     */
    private void setNotification(int progress) {
        if (context != null) {
            int icon = R.drawable.ic_launcher;
            String title = context.getApplicationInfo()
                    .loadLabel(context.getPackageManager()).toString();
            StringBuilder sb = new StringBuilder();
            sb.append(title);
            Intent intent;
            // At 100% and with the APK present, tapping the notification opens the package
            // installer for that file; otherwise, or while downloading, it opens Workspace.
            if (progress == 100) {
                sb.append("下载完成");
                File apkfile = new File(getDownAppUrl(context));
                if (apkfile.exists()) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                            "application/vnd.android.package-archive");

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = new Intent(context, Workspace.class);
                }
            } else {
                sb.append("下载中...");
                intent = new Intent(context, Workspace.class);
            }

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(sb.toString()).setContentText(progress + "%")
                    .setSmallIcon(icon).setContentIntent(pendingIntent)
                    .getNotification();
            // FLAG_AUTO_CANCEL is assigned, not OR-ed, so any flags the builder set are replaced;
            // the notification disappears once tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(icon, notification);
        }
    }

    /**
     * The activity is kept as context for dialogs, preferences and finishing, so the manager
     * should not outlive it.
     */
    public AppUpdateManager(Activity activity) {
        this.context = activity;
    }

    public void check() {
        init();
    }

    /**
     * Re-shows the last check's result from stored preferences only, without a network call. It
     * uses the dialog variant without an ignore button, and offers install if the APK for the
     * stored latest version is already on storage.
     */
    public void checkAgain() {
        if (!isAppNeedUpdate(context)) {
            Toast.makeText(context, "当前已经是最新版本", Toast.LENGTH_LONG).show();
        } else {
            downloadUrl = getDownloadUrl(context);
            appVersion = getLatestVersion(context);
            // getAppContent fills appContent and appDownloadedContent from preferences, which the
            // dialogs below read.
            getAppContent(context);
            if (isAppExists(context)) {
                showDownLoadedUpdateDialog(true);
            } else {
                showUpdateDialog(true);
            }
        }
    }

    /**
     * The need flag is cleared before the request, so if the request fails (onError does nothing)
     * the app reports no pending update.
     */
    private void init() {
        setAppIsNeedUpdate(false);
        MainUtil.update(context, new OnResponseListener<NewUpdateData>(NewUpdateData.class) {
            @Override
            public void onResponse(final NewUpdateData newUpdateData) {
                // Only the entry at index 0 of the Android update data is used; every link of the
                // chain is null-checked before indexing.
                if (newUpdateData != null && newUpdateData.getEntry() != null && newUpdateData.getEntry().getAndroidUpdate() != null && newUpdateData.getEntry().getAndroidUpdate().get(0) != null) {
                    updateInfo = newUpdateData.getEntry().getAndroidUpdate().get(0);
                    if(updateInfo!=null&&context!=null){
                        doResponse();
                    }
                }
                //处理补丁包信息下载管理
                doResponse(newUpdateData);
            }

            @Override
            public void onError(String content) {

            }
        });
    }

    /**
     * 处理补丁包信息
     */
    private void doResponse(final NewUpdateData data) {
        // Runs on a Workshop worker thread because it reads the patch file and computes its MD5;
        // any exception is only printed, leaving the stored flags as they were.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //1.检测是否支持补丁升级
                    if (BuildConfigProvider.isSupportPatch()) {
                        Context appContext = context.getApplicationContext();
                        PreferenceProvider preferenceProvider = PreferenceProvider.instance(appContext);
                        //数据性校验
                        if (data == null || data.getEntry() == null) {
                            preferenceProvider.setLoadPatch(false);
                            return;
                        }
                        NewUpdateEntry entry = data.getEntry();
                        Map<Integer, NewUpdatePatchInfo> patchMap = entry.getAndroidPatch();
                        if (patchMap == null || patchMap.get(0) == null) {
                            preferenceProvider.setLoadPatch(false);
                            return;
                        }
                        //2.获取之前patchTag
                        String prePatchMd5 = preferenceProvider.getPatchTag();
                        //3.获取服务器的patchTag
                        NewUpdatePatchInfo newUpdatePatchInfo = patchMap.get(0);
                        String tag = newUpdatePatchInfo.getTag();
                        //4.校验补丁包
                        String patchFileName = OneApplication.getPatchFilename(appContext);
                        // The local patch lives under the app's files directory in DroidFix's
                        // code-cache folder, named by OneApplication.getPatchFilename.
                        File patchFile = new File(context.getFilesDir(), DroidFix.DROID_CODE_CACHE + File.separator + patchFileName);
                        byte[] oldData = OneApplication.readFile(patchFile);
                        String patchFileMd5 = Md5Util.stringMD5(oldData);

                        if (!TextUtils.isEmpty(tag)) {
                            //5.拉取新的补丁包：记录的tag或本地补丁md5与服务器不一致
                            if (!(TextUtils.equals(prePatchMd5, tag)) || !TextUtils.equals(patchFileMd5, tag)) {
                                TaskController controller = TaskController.getInstance();
                                controller.addToTaskQueue(new PatchTask(appContext, newUpdatePatchInfo));
                                // The tag is stored as soon as the PatchTask is queued, before it
                                // has run, so the next check relies on the file MD5 comparison to
                                // notice an unfinished download.
                                preferenceProvider.setPatchTag(tag);
                            }
                        }
                        // The server's load flag is stored even when the tag is empty and nothing
                        // was queued.
                        preferenceProvider.setLoadPatch(newUpdatePatchInfo.isLoadPatch());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Workshop.instance().postWorkerTask(runnable);

    }

    /**
     * Handles the APK update entry on the response thread. It copies the server values into fields
     * and preferences, then picks one of four outcomes: forced, needed and not ignored, needed but
     * ignored, or not needed.
     */
    private void doResponse() {
        downloadUrl = updateInfo.getFile();
        appVersion = updateInfo.getAppVersion();
        // Both texts come from format string resources: the first gets version, size and content,
        // the second gets version and content. Both are persisted so checkAgain can show them
        // later without a new request.
        appContent = context.getResources().getString(R.string.update_content,
                appVersion, updateInfo.getSize(),
                updateInfo.getContent());
        appDownloadedContent = context.getResources().getString(R.string.update_downloaded_content,
                appVersion, updateInfo.getContent());
        // setLatestVersion must run before any download or path lookup, since getDownAppUrl and
        // isAppExists build the APK file name from the stored latest version.
        setLatestVersion(updateInfo.getAppVersion());
        setDownloadUrl(updateInfo.getFile());
        setAppContent();

        if (updateInfo.isForce()) {
            showForceUpdateDialog();
            setAppIsNeedUpdate(true);
        } else if (updateInfo.isNeed() && !(getIgnoreVersion(context).equals(updateInfo.getAppVersion()))) {
            setAppIsNeedUpdate(true);
            // On Wi-Fi the APK is fetched silently and the "downloaded" dialog appears when it
            // completes; on other networks the user is asked first.
            if (isWiFiActive(context)) {
                showDownLoaded = true;
                downloadApk();
                SLog.d("nyb", "wifi下载包:");
            } else {
                showUpdateDialog(false);
            }
        }else if(updateInfo.isNeed() && (getIgnoreVersion(context).equals(updateInfo.getAppVersion()))){
            setAppIsNeedUpdate(true);
        }else {
            setAppIsNeedUpdate(false);
        }

        // Fires "action_refresh_setting_point" with an empty message through SActionManager after
        // the need flag has been stored.
        SActionMessage message = new SActionMessage();
        SActionManager.getInstance().watchingAction("action_refresh_setting_point", message);
    }

    /**
     * Offers to install an APK that is already on storage. The flag picks the dialog type: true
     * comes from checkAgain and uses DIALOG_APP_UPDATE_NO_IGNORE, false uses DIALOG_APP_UPDATE.
     */
    private void showDownLoadedUpdateDialog(boolean comeFromIgnoreVersion) {
        if (context != null) {
            int WhichSDialog;
            if(comeFromIgnoreVersion){
                WhichSDialog = SDialog.DIALOG_APP_UPDATE_NO_IGNORE;
            }else{
                WhichSDialog = SDialog.DIALOG_APP_UPDATE;
            }

            updateDialog = new SDialog(context, WhichSDialog);
            updateDialog.setDialogContent(Html.fromHtml(appDownloadedContent));
            updateDialog.setDialogOkAndCancelButton("安装", "取消");
            updateDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    // Install clears isForceUpdate, and THREE stores the version as ignored. Any
                    // other button drops the dialog reference so isDialogShowing stops seeing it.
                    // Each choice reports a click event carrying appVersion.
                    if (which == SDialog.OK) {
                        isForceUpdate = false;//立即安装
                        installApk(context);
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_update.c_1.d_2", appVersion);
                    } else if (which == SDialog.THREE) {
                        setIgnoreVersion(appVersion);//忽略此版本
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_update.c_1.d_1", appVersion);
                    } else {
                        updateDialog = null;//监听关闭
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_update.c_1.d_3", appVersion);
                    }
                }
            });
            STAgent.onUpdateClickEvent(context, "a_garsabex.b_update", appVersion);
        }
    }

    /**
     * Same dialog choice as above but for a version not yet downloaded: OK starts an optional
     * download that reports progress through the notification.
     */
    private void showUpdateDialog(boolean comeFromIgnoreVersion) {
        if (context != null) {
            int WhichSDialog;
            if(comeFromIgnoreVersion){
                WhichSDialog = SDialog.DIALOG_APP_UPDATE_NO_IGNORE;
            }else{
                WhichSDialog = SDialog.DIALOG_APP_UPDATE;
            }

            updateDialog = new SDialog(context, WhichSDialog);
            updateDialog.setDialogContent(appContent);
            updateDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    if (which == SDialog.OK) {
                        isForceUpdate = false;//立即更新
                        downloadApk();
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_update.c_1.d_2", appVersion);
                    } else if (which == SDialog.THREE) {//忽略此版本
                        setIgnoreVersion(appVersion);
                        // Re-persists the current content texts alongside the newly ignored
                        // version.
                        setAppContent();
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_update.c_1.d_1", appVersion);
                    } else {
                        updateDialog = null;//监听关闭
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_update.c_1.d_3", appVersion);
                    }
                }
            });
            STAgent.onUpdateClickEvent(context, "a_garsabex.b_update", appVersion);
        }
    }

    /**
     * The forced-update dialog has only two results: update, or finish the activity.
     */
    private void showForceUpdateDialog() {
        if (context != null) {
            forceUpdateDialog = new SDialog(context, SDialog.DIALOG_APP_FORCE_UPDATE);
            forceUpdateDialog.setDialogContent(appContent);
            forceUpdateDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    if (which == SDialog.OK) {//更新
                        // isForceUpdate and updatingDialog are set before the thread starts, so
                        // every DOWN_UPDATE message already finds the progress dialog to update.
                        isForceUpdate = true;//更新
                        updatingDialog = new SDialog(context, SDialog.DIALOG_UPDATING);
                        downloadApk();
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_updatef.c_1.d_2", appVersion);
                    } else {//退出应用
                        STAgent.onUpdateClickEvent(context, "a_garsabex.b_updatef.c_1.d_1", appVersion);
                        if(context != null){
                            context.finish();
                        }
                    }
                }
            });
            STAgent.onUpdateClickEvent(context, "a_garsabex.b_updatef", appVersion);
        }
    }

    /**
     * Each call starts a new thread with the current downloadUrl and appVersion, so these fields
     * must be filled before it runs.
     */
    private void downloadApk() {
        Thread downLoadThread = new Thread(new DownLoadRunnable(mHandler,
                downloadUrl, appVersion));
        downLoadThread.start();
    }

    /**
     * Returns true if any of the three dialogs is currently showing, checked in the order
     * progress, forced, optional.
     */
    public boolean isDialogShowing(){
        if(updatingDialog != null && updatingDialog.isShowing()){
            return updatingDialog.isShowing();
        }else if(forceUpdateDialog != null && forceUpdateDialog.isShowing()){
            return forceUpdateDialog.isShowing();
        }else if( updateDialog != null && updateDialog.isShowing()){
            return updateDialog.isShowing();
        }
        return false;
    }

    /**
     * Does nothing when no APK for the stored latest version exists, since getDownAppUrl then
     * returns "" and new File("") does not exist.
     */
    public static void installApk(Context context) {
        File apkfile = new File(getDownAppUrl(context));
        if (apkfile.exists() && context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns "" when no version was ignored or context is null. doResponse() compares this
     * against the server version with equals, so a server version of "" would count as ignored.
     */
    public static String getIgnoreVersion(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences mySharePre = context.getSharedPreferences(
                APPUPDATEMANAGER, 0);
        return mySharePre.getString(IGNOREVERSION, "");
    }

    private void setIgnoreVersion(String ignoreVersion) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            mySharePre.edit().putString(IGNOREVERSION, ignoreVersion).commit();
        }
    }

    public static String getLatestVersion(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences mySharePre = context.getSharedPreferences(
                APPUPDATEMANAGER, 0);
        return mySharePre.getString(LATESTVERSION, "");
    }

    /**
     * The parameter carries the latest version. The old stored value is read before the new one is
     * committed, so the red-point flag is raised only on a real change, for example "2.3" stored
     * and "2.4" received.
     */
    private void setLatestVersion(String ignoreVersion) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            SharedPreferences.Editor editor = mySharePre.edit();
            if (!TextUtils.equals(ignoreVersion, getLatestVersion(context))) {
                setRealShowPoint(context, true);
            }
            editor.putString(LATESTVERSION, ignoreVersion).commit();
        }
    }

    public static void setRealShowPoint(Context context, boolean value) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            mySharePre.edit().putBoolean(REALSHOWPOINT, value).commit();
        }
    }

    public static boolean isRealShowPoint(Context context) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            return mySharePre.getBoolean(REALSHOWPOINT, false);
        }
        return false;
    }


    /**
     * Returns the installed versionName, or the fixed fallback string when the package lookup
     * throws.
     */
    public static String getVersion(Context context) {
        String version;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = "错误";
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isAppNeedUpdate(Context context) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            return mySharePre.getBoolean(NEEDBUTIGNORE, false);
        }
        return false;
    }

    /**
     * All preference writes here use commit() and run synchronously on the calling thread;
     * setAppContent is the only one using apply().
     */
    private void setAppIsNeedUpdate(boolean isNeed) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            mySharePre.edit().putBoolean(NEEDBUTIGNORE, isNeed).commit();
        }
    }

    public static String getDownloadUrl(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences mySharePre = context.getSharedPreferences(
                APPUPDATEMANAGER, 0);
        return mySharePre.getString(DOWNLOADURL, "");
    }

    private void setDownloadUrl(String url) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            SharedPreferences.Editor editor = mySharePre.edit();
            editor.putString(DOWNLOADURL, url);
            editor.commit();
        }
    }

    /**
     * Fills the instance's content fields, not a return value; the parameter shadows the activity
     * field.
     */
    public void getAppContent(Context context) {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            appContent = mySharePre.getString(APPCONTENT, "");
            appDownloadedContent = mySharePre.getString(APPDOWNLOADEDCONTENT, "");
        }
    }

    private void setAppContent() {
        if (context != null) {
            SharedPreferences mySharePre = context.getSharedPreferences(
                    APPUPDATEMANAGER, 0);
            SharedPreferences.Editor editor = mySharePre.edit();
            editor.putString(APPCONTENT, appContent);
            editor.putString(APPDOWNLOADEDCONTENT, appDownloadedContent);
            editor.apply();
        }
    }

    /**
     * Builds the APK path from external storage, the update folder, the build type, the stored
     * latest version and ".apk". For example, build type "release" and version "2.3" give
     * ".../com.melteno.garsabex/update/release2.3.apk". An unmounted storage yields an empty path,
     * which never exists.
     */
    public static boolean isAppExists(Context context) {
        if (context != null) {
            String ignoreVersion = getLatestVersion(context);
            // 保存的文件名
            String apkNameStr = BuildConfigProvider.getBuildType() + ignoreVersion + ".apk";
            String apkFilePath = "";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
                apkFilePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + catalogueFile + apkNameStr;
            }
            File apkFile = new File(apkFilePath);
            return (apkFile.exists());
        }
        return false;
    }

    /**
     * Folder under external storage shared by the path helpers and DownLoadRunnable; a file
     * downloaded here is found later only if the stored latest version still matches.
     */
    private static final String catalogueFile = "/" + APPPACKAGENAME + "/update/";

    /**
     * Same path rule as isAppExists, but returns the path itself, or "" when storage is unmounted
     * or the file is absent.
     */
    public static String getDownAppUrl(Context context) {
        if (context == null) {
            return "";
        }
        String apkFilePath;
        String ignoreVersion = getLatestVersion(context);
        String apkNameStr = BuildConfigProvider.getBuildType() + ignoreVersion + ".apk";

        apkFilePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
            apkFilePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + catalogueFile + apkNameStr;
        }
        File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            apkFilePath = "";
        }
        return apkFilePath;
    }

    /**
     * Deletes every regular file in dir except the one named targetFile; subdirectories are left
     * alone. Called before a download, it removes older APKs and leftover temp files.
     */
    public static void deleteOthers(File dir, String targetFile) {
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (TextUtils.equals(targetFile,file.getName())) {
                    continue;
                }
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Downloads one APK version to a timestamped temp file in the update folder, then renames it
     * to the final name. The final file therefore only ever appears once the download is complete.
     */
    private static class DownLoadRunnable implements Runnable {
        private String downloadUrl;
        private Handler mHandler;
        private String appVersion;

        public DownLoadRunnable(Handler mHandler, String downloadUrl, String appVersion) {
            this.mHandler = mHandler;
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }

        /**
         * Used by the static downloadAPK; with no handler, progress, completion and failure are
         * not reported to anyone.
         */
        public DownLoadRunnable(String downloadUrl, String appVersion) {
            super();
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }

        @Override
        public void run() {
            File tmpFile;
            File apkFile;
            URL url = null;
            InputStream is = null;
            FileOutputStream fos = null;
            String apkFilePath = "";
            String tmpFilePath = "";
            try {
                final String apkNameStr = BuildConfigProvider.getBuildType() + appVersion + ".apk";// 保存的文件名

                // flagStr tags this run's log lines. The temp name takes its own timestamp, so two
                // concurrent downloads of one version write to different temp files.
                final String flagStr = System.currentTimeMillis() + "";
                final String tmpNameStr = System.currentTimeMillis() + BuildConfigProvider.getBuildType() + appVersion + ".tmp";
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
                    String savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + catalogueFile; // 保存文件的目录
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    deleteOthers(file,apkNameStr);
                    apkFilePath = savePath + apkNameStr;
                    tmpFilePath = savePath + tmpNameStr;
                }

                // An empty final path means storage was not mounted.
                if (TextUtils.isEmpty(apkFilePath)) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler
                                .obtainMessage(DOWN_NOSDCARD));
                    }
                    return;
                }

                try {
                    apkFile = new File(apkFilePath);
                    // A finished APK already present skips the network and reports completion
                    // right away, without any progress messages.
                    if (apkFile.exists()) {
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(DOWN_OVER));
                        }
                        return;
                    }
                    tmpFile = new File(tmpFilePath);
                    fos = new FileOutputStream(tmpFile);

                    url = new URL(downloadUrl);

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length. Then
                    // count/length is negative, progress never rises, and no DOWN_UPDATE is sent
                    // until the final 100.
                    int length = conn.getContentLength();

                    is = conn.getInputStream();
                    int progress = 0;
                    int count = 0;
                    byte[] buff = new byte[1024];
                    while (true) {
                        int numread = is.read(buff);
                        // 流结束：长度已知时说明下载不完整
                        if (numread < 0) {
                            // With a known length, end of stream before count reaches length means
                            // a truncated body, so it is reported as DOWN_FAIL and the temp file
                            // is not renamed.
                            if (length > 0) {
                                throw new IOException("incomplete download");
                            }
                            break;
                        }
                        count += numread;
                        // Progress is posted only when the whole percentage increases. For
                        // example, with length 2048 the first 1024-byte read gives 50, and a
                        // second read of the same size gives 100.
                        if(progress < (int)(((float) count / length) * 100)){
                            progress = (int)(((float) count / length) * 100);
                            SLog.d("nyb",flagStr+"progress:" + progress);
                            if (mHandler != null) {
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        DOWN_UPDATE, progress, 0));
                                SLog.d("nyb",flagStr+"通知进度:" + progress);
                            }
                        }
                        fos.write(buff, 0, numread);
                        // With a known length the loop stops as soon as all bytes arrive, without
                        // waiting for the stream to end.
                        if (count == length) {
                            break;
                        }
                    }

                    SLog.d("nyb",flagStr+"完成:" + 1);
                    // The rename can fail while the APK already exists, if another download
                    // finished first; completion is still reported in that case.
                    if (tmpFile.renameTo(apkFile)) {
                        SLog.d("nyb",flagStr+"完成:" + 2);
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    DOWN_UPDATE, 100, 0));
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(DOWN_OVER));
                            SLog.d("nyb",flagStr+"完成:" + 3);
                        }
                        FileUtils.deleteFile(tmpFilePath);
                    } else {
                        SLog.d("nyb",flagStr+"完成:" + 4);
                        if (!apkFile.exists()) {
                            FileUtils.deleteFile(tmpFilePath);//修改名字失败就删除临时文件
                        } else {
                            SLog.d("nyb",flagStr+"完成:" + 5);
                            if (mHandler != null) {
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        DOWN_UPDATE, 100, 0));
                                mHandler.sendMessage(mHandler
                                        .obtainMessage(DOWN_OVER));
                                SLog.d("nyb",flagStr+"完成:" + 6);
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_FAIL));
                    }
                } catch (IOException error) {
                    error.printStackTrace();
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_FAIL));
                    }
                }

            } finally {
                // Both streams are closed whatever the outcome, each in its own try so one failure
                // does not skip the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException error) {
                        error.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException error) {
                        error.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Starts a background download with no UI when the need flag is set, the APK for the stored
     * version is not yet on storage, and a stored version and URL exist.
     */
    public static void downloadAPK(Context context) {
        if(context != null){
            if (isAppNeedUpdate(context) && !isAppExists(context)) {
                String appVersion = getLatestVersion(context);
                if (!TextUtils.isEmpty(appVersion)) {
                    String downloadUrl = getDownloadUrl(context);
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        Thread downLoadThread = new Thread(new DownLoadRunnable(downloadUrl, appVersion));
                        downLoadThread.start();
                        SLog.d("nyb","wifi自动下载触发:");
                    }
                }
            }
        }
    }

    //Check whether WiFi is turned ON or OFF
    public static boolean isWiFiActive(Context inContext) {
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
