/*
 * Gathers pending statistics records from a local database, writes them as a JSON file, packs that
 * file into a single-entry zip and posts it to a collector URL. Rows are deleted only when the
 * server answers "OK". A lazily created singleton holds the database handle, the preferences and
 * the cached device description. The public upload entry points take a static lock and a reentry
 * flag. A background thread with its own Looper fires a merge upload on a timer: it first inserts
 * a counters record through StatisticsInsert and uploads from that insert's success callback,
 * while retry and backoff logic adjusts the timer interval.
 */
package com.raldavik.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.cornerstone.utils.NetworkUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.DevInfo;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.statistics.network.HttpConnector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class StatisticsUploader {

    /**
     * Preference key under which the device-description JSON is cached between runs.
     */
    public static final String DEVINFO = "devInfo";

    /**
     * All three names are resolved under the pathName directory through FileUtil, so the JSON file
     * and its zip sit side by side.
     */
    private final static  String zipName = "logzip.zip";
    private final static  String pathName = "stalog";
    private final static  String oriName = "logjson.json";
    private Context ctx;
    private static StatisticsUploader instance;

    private  SQLiteDatabase db;

    /**
     * Passed to the DAO; a zero value changes the precondition check in createStatisticsDB.
     */
    private  int schemaVersion;

    private StatisticsDaoUtil mStatisticsDaoUtil;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;

    private static final int BUFFER = 1024;

    /**
     * A single thread object for the life of the singleton; Java allows each Thread to be started
     * only once.
     */
    private UploadTask task;

    /**
     * Current delay in milliseconds between periodic uploads. It is reset to configuredDuration
     * after a successful request and raised to 30000 after repeated failed rounds.
     */
    private int duration;

    private int configuredDuration = 20*1000;

    private String UA;

    private String udid;

    private String devInfo;

    /**
     * Counts consecutive failed rounds, where each round is up to four HTTP attempts; reset only
     * by a successful request.
     */
    private int failTimes;

    private int uploadTimes;

    private  String uploadUrl ;

    /**
     * Ids of the rows written to the current JSON file, so that only rows actually uploaded are
     * deleted. Cleared after every zipped attempt.
     */
    private List<Long> idList;

    /**
     * Static lock shared by upload and upload_MergeData, so two callers cannot build files at the
     * same time.
     */
    private static final Object syncObj = new Object();

    /**
     * Reentry guard for executeUpload; restored in a finally block so an exception cannot leave
     * uploads blocked.
     */
    private boolean isLastUploadFinished;

    /**
     * Loop condition for UploadTask's run; volatile because caller threads write it while the
     * upload thread reads it.
     */
    private volatile boolean flag;

    /**
     * True while the handler is processing a tick, so checkAlive does not try to restart the
     * thread mid-upload.
     */
    private volatile boolean isUploading;

    private StatisticsUploader(Context context) {
        UA = "";
        udid = "";
        duration = 20*1000;
        isLastUploadFinished = true;
        flag = false;
        isUploading = false;
        SLog.w("statslog", "# StatisticsUploader init");
        // Keeping the application context stops the singleton from holding on to an Activity. It
        // must be assigned before getBuildConfigValue runs, since that method falls back to ctx.
        this.ctx = context.getApplicationContext();
        idList = new ArrayList<>();
        db = StatisticsDBUtil.getInstance(context).getDb();
        schemaVersion = StatisticsDBUtil.getInstance(context).getSchemaVersion();
        task = new UploadTask();
        mSharedPreferences = context.getSharedPreferences("StatisticsInfo", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        editor = mSharedPreferences.edit();
        String buildType;
        // A null build type falls back to "release", and only the exact value "daily" selects the
        // daily endpoint.
        if(getBuildConfigValue("BUILD_TYPE") != null){
            buildType = getBuildConfigValue("BUILD_TYPE").toString();
        } else {
            buildType = "release";
        }
        if(!TextUtils.isEmpty(buildType)&&buildType.equals("daily")){
            uploadUrl = "http://daily.stats.example/collector/uploadStream";
        }else{
            uploadUrl = "http://collector.stats.example:48005/appstat/log/uploadStream";
        }
        SLog.w("statslog", "uploadUrl: " + uploadUrl);
    }

    /**
     * The first context passed in builds the instance; contexts passed to later calls are ignored.
     */
    public static synchronized StatisticsUploader getInstance(Context context){
        if(instance == null) {
            instance = new StatisticsUploader(context);
        }
        return instance;
    }

    /**
     * Reads a static BuildConfig field by reflection. The package name comes from
     * ActivityThread.currentPackageName, or the context's package if that is empty. Any of the
     * caught exceptions yields null.
     */
    private Object getBuildConfigValue(String filedName) {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentPackage = activityThreadClass.getMethod("currentPackageName");
            String currentPackageName = (String) currentPackage.invoke(null, (Object[]) null);
            if (TextUtils.isEmpty(currentPackageName)) {
                currentPackageName = ctx.getPackageName();
            }
            // Strip a flavor suffix so the base package's BuildConfig is found
            String[] temp = currentPackageName.split("\\.");
            String temp1 = temp[temp.length-1];
            // For example, "com.app.daily" becomes "com.app": every segment except the last is
            // rejoined with dots.
            if(temp1.equals("debug") || temp1.equals("daily") || temp1.equals("gray") || temp1.equals("onlineDev")){
                StringBuilder pnStringBuilder = new StringBuilder();
                for (int i = 0; i < temp.length-1; i++){
                    pnStringBuilder.append(temp[i]);
                    if(i!= temp.length-2){
                        pnStringBuilder.append(".");
                    }
                }
                currentPackageName = pnStringBuilder.toString();
            }
            Class<?> buildConfigClass = Class.forName(currentPackageName + ".BuildConfig");
            Object result = buildConfigClass.getField(filedName).get(null);
            return result;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getDevInfoSp(){
        String devInfo = mSharedPreferences.getString(DEVINFO, "");
        return devInfo;
    }

    private void setDevInfoSp(String devInfo){
        // commit writes synchronously, so the value is on disk before getDevInfo returns.
        editor.putString(DEVINFO, devInfo).commit();
    }

    /**
     * Both fields are set so that the reset after a successful request restores this new interval
     * rather than the default.
     */
    public StatisticsUploader setDuration(int duration) {
        this.duration = duration;
        this.configuredDuration = duration;
        return this;
    }

    public StatisticsUploader setUA(String UA) {
        this.UA = UA;
        return this;
    }

    public StatisticsUploader setUdid(String udid) {
        this.udid = udid;
        return this;
    }


    /**
     * Returns the in-memory value once built. If no udid has been set and preferences hold a
     * value, that stored value is returned without caching it in the field. Otherwise the JSON is
     * built from the model, release, UA and udid, then cached in the field and in preferences.
     * Once cached, later setUA or setUdid calls no longer change the result. A JSON error returns
     * "" and caches nothing.
     */
    private String getDevInfo(){
        if(TextUtils.isEmpty(devInfo)){
            if(TextUtils.isEmpty(udid) && !TextUtils.isEmpty(getDevInfoSp())){
                SLog.w("statslog", "Get devInfo from sp...");
                return getDevInfoSp();
            }
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            DevInfo devInfo_obj = new DevInfo();
            devInfo_obj.setModel(model);
            devInfo_obj.setRelease(release);
            devInfo_obj.setUA(UA);
            devInfo_obj.setUdid(udid);
            try{
                JSONObject devInfoObj = new JSONObject();
                devInfoObj.put("model", devInfo_obj.getModel());
                devInfoObj.put("release", devInfo_obj.getRelease());
                devInfoObj.put("udid", devInfo_obj.getUdid());
                devInfoObj.put("UA", devInfo_obj.getUA());
                devInfo = devInfoObj.toString();
                setDevInfoSp(devInfo);
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }
        }
        return devInfo;
    }

    private String getOrgLogPath(){
        String path = FileUtil.getStoragePath(ctx, pathName, oriName);
        return path;
    }

    private String getDestLogPath(){
        String path = FileUtil.getStoragePath(ctx, pathName, zipName);
        return path;
    }

    private void createStatisticsDB() {
        // Throws only when the DAO and the db are both null and schemaVersion is non-zero; in
        // every other case the DAO is created lazily once.
        if(mStatisticsDaoUtil == null && db == null && schemaVersion != 0){
            throw new NullPointerException("Params error,config or db or daoConfigMap is empty");
        }
        if(mStatisticsDaoUtil == null) {
            mStatisticsDaoUtil = new StatisticsDaoUtil(db, schemaVersion);
            SLog.w("statslog", "DaoUtil created in StatisticsUploader...");
        }
    }

    private List<StatisticsInfo> fromDB(){
        SLog.w("statslog", "Start to read data from DB...");
        createStatisticsDB();
        List<StatisticsInfo> list = mStatisticsDaoUtil.getStatisticsList();
        // Returns null for an empty table, which toFile treats as nothing to upload.
        if (list==null || list.size()==0){
            SLog.w("statslog", "DB has no data...");
            return null;
        }
        SLog.w("statslog", "Read data from DB successfully...");
        String devInfo = getDevInfo();
        SLog.w("statslog", "Constant devInfo: " + devInfo);
        // Every record is stamped with the same device JSON and the OS name before it is
        // serialised.
        for(int i=0; i<list.size(); i++){
            list.get(i).setDev(devInfo);
            list.get(i).setOs("Android");
        }
        return list;
    }

    private boolean toFile(){
        boolean toFileSuccess = false;
        List<StatisticsInfo> jsonObjectsFromDB = fromDB();
        if(jsonObjectsFromDB != null){
            SLog.w("statslog", "Start to write data to file...");
            String jsonString;
            try{
                jsonString = JSON.toJSONString(jsonObjectsFromDB);
                SLog.w("statslog", "Data JsonString: " + jsonString);
            }catch (Exception e){
                SLog.w("statslog", "Db data toJSONString failed...");
                return toFileSuccess;
            }
            toFileSuccess = FileUtil.saveDataToSDOrMobile(ctx, pathName, oriName, jsonString);
            // Ids are recorded only after the file write succeeds, so the later delete matches
            // exactly what was written.
            if(toFileSuccess) {
                SLog.w("statslog", "Write JsonString to file successfully...");
                for(int i=0; i<jsonObjectsFromDB.size(); i++){
                    idList.add(jsonObjectsFromDB.get(i).getId());
                }
            }
            else{
                SLog.w("statslog", "Write JsonString to file failed...");
            }
        }
        return toFileSuccess;
    }

    private boolean toZip(){
        // Returns false both when the database is empty and when writing the file fails, so
        // executeUpload skips the network step.
        if(toFile()){
            SLog.w("statslog", "Start to zip...");
            FileInputStream is = null;
            FileOutputStream dest_is = null;
            try {
                byte buffer[] = new byte[BUFFER];
                String tmpFile = getOrgLogPath();
                is = new FileInputStream(tmpFile);
                BufferedInputStream origin = new BufferedInputStream(is, BUFFER);
                // The entry is named with the full storage path of the JSON file.
                ZipEntry entry = new ZipEntry(tmpFile);
                String dest = getDestLogPath();
                dest_is = new FileOutputStream(dest);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest_is));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(buffer, 0, BUFFER)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Closing the ZipOutputStream writes the central directory; the finally block then
                // closes the raw streams again, which the close helper tolerates.
                origin.close();
                out.close();
                File file = new File(dest);
                long length = FileUtil.getFileSize(file);
                SLog.w("statslog", "Zip successfully, file size: " + length + " bytes");
                return true;
            }catch (IOException e){
                e.printStackTrace();
                SLog.w("statslog", "Zip failed...");
            } finally {
                closeQuietly(is);
                closeQuietly(dest_is);
            }
        }
        return false;
    }

    private void closeQuietly(Closeable c){
        if(c != null){
            try{
                c.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Recursive retry. The first call passes 0, and each failure below 3 sleeps 2 seconds and
     * recurses, so a round makes at most four requests. Trace: attempts 0, 1, 2 and 3 all fail,
     * then failTimes is incremented. Once failTimes exceeds 3, on the fourth consecutive failed
     * round, duration becomes 30000 until a success restores configuredDuration.
     */
    private boolean requestWithRetry(File file, int retryTimes){
        boolean result = false;
        String res = HttpConnector.performRequest(uploadUrl, file, null);
        if(res != null && res.equals("OK")){
            duration = configuredDuration;
            failTimes = 0;
            result = true;
        } else {
            if(retryTimes<3){
                try{
                    Thread.sleep(2000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                retryTimes++;
                SLog.w("statslog", "Request retry times: " + retryTimes);
                result = requestWithRetry(file, retryTimes);
            }else{
                failTimes++;
                if(failTimes > 3){
                    duration = 30000;
                    SLog.w("statslog", "Upload duration: " + duration);
                }
            }
        }
        return result;
    }

    /**
     * isMerge only selects the closing log banner. Whenever a zip was produced, both files are
     * deleted and idList cleared, whether or not the upload succeeded. Rows from a failed upload
     * therefore stay in the database and are re-read on the next round.
     */
    private void executeUpload(boolean isMerge) {
        if(!isLastUploadFinished){
            SLog.w("statslog", "Last upload execution is not finished...");
        } else{
            isLastUploadFinished = false;
            try {
            if (toZip()) {
                File file = new File(getDestLogPath());
                boolean uploadSucc = requestWithRetry(file, 0);
                if (uploadSucc) {
                    SLog.w("statslog", "***********************");
                    SLog.w("statslog", "* Upload successfully *");
                    SLog.w("statslog", "***********************");
                    createStatisticsDB();
                    // createStatisticsDB is called again so that the DAO exists before the delete.
                    mStatisticsDaoUtil.deleteAllById(idList);
                    SLog.w("statslog", "DB data deleted...");
                }
                FileUtil.deleteFile(ctx, pathName, zipName);
                SLog.w("statslog", "Zip file deleted...");
                FileUtil.deleteFile(ctx, pathName, oriName);
                SLog.w("statslog", "Origin file deleted...");
                idList.clear();
            }
            if(isMerge){
                SLog.w("statslog", "------------------------------------------- <周期上传结束> -------------------------------------------");
            } else {
                SLog.w("statslog", "------------------------------------------- <强制上传结束> -------------------------------------------");
            }
            } finally {
                isLastUploadFinished = true;
            }
        }
    }

    /**
     * Without network the call only logs. Otherwise it uploads under syncObj on the caller's
     * thread, and any exception is printed and swallowed.
     */
    public void upload(){
        if(!NetworkUtil.isAvailable(ctx)){
            SLog.w("statslog", "Network is not available...");
        }
        else{
            try{
                synchronized (syncObj) {
                    SLog.w("statslog", "Upload without merge data started...");
                    executeUpload(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the counters record by hand with values quoted as strings. For example, counts 5 and
     * 12 give {"clickMonitor":"5","allCount":"12"}.
     */
    public void upload_MergeData(){
        if(!NetworkUtil.isAvailable(ctx)){
            SLog.w("statslog", "Network is not available...");
        }
        else{
            try{
                synchronized (syncObj) {
                    SLog.w("statslog", "Upload with merge data started...");
                    int clickCount = StatisticsInsert.getInstance(ctx).getClickMonitorConut();
                    int allCount = StatisticsInsert.getInstance(ctx).getAllCount();
                    SLog.w("statslog", "ClickMonitorConut: " + clickCount + ", AllCount: " + allCount);
                    StringBuilder mergData = new StringBuilder();
                    mergData.append("{")
                            .append("\"clickMonitor\"").append(":").append("\"").append(clickCount).append("\"").append(",")
                            .append("\"allCount\"").append(":").append("\"").append(allCount).append("\"")
                            .append("}");
                    // The counters are zeroed and the upload runs only in the success callback. If
                    // the insert fails, nothing is reset and the counts carry into the next cycle.
                    StatisticsInsert.getInstance(ctx).insertLog("mergeData", mergData.toString(), new StatisticsInsert.InsertCallback() {
                        @Override
                        public void success() {
                            StatisticsInsert.getInstance(ctx).setClickMonitorConut(0);
                            StatisticsInsert.getInstance(ctx).setAllCount(0);
                            SLog.w("statslog", "Count of this cycle is erased...");
                            executeUpload(true);
                        }
                        @Override
                        public void failed() {}
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs upload on a Workshop worker thread instead of the caller's thread.
     */
    public void uploadAsync(){
        Workshop.instance().postWorkerTask(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    public void startUploadTask(){
        if (task != null){
            task.startTask();
        }
    }

    public void stopUploadTask(){
        if (task!=null){
            task.stopTask();
        }
    }

    /**
     * Restarts the thread only when it is not alive and no tick is in progress. Starting a Thread
     * that has already run throws IllegalThreadStateException, which is caught here and clears
     * flag.
     */
    public void checkAlive(){
        if (task!=null){
            if(!task.isAlive() && !isUploading){
                try{
                    task.startTask();
                    SLog.w("statslog", "UploadTask restarted...");
                }catch (IllegalThreadStateException e){
                    flag = false;
                    e.printStackTrace();
                }
            }else{
                SLog.w("statslog", "UploadTask is working...");
            }
        }
    }

    /**
     * Looper-backed thread whose handler message 0 is the periodic upload tick.
     */
    class UploadTask extends Thread{

        private Handler handler;

        @Override
        public void run() {
            while (flag) {
                SLog.w("statslog", "------------------------------------------- <上传任务启动> -------------------------------------------");
                // Each pass prepares a Looper only if the thread lacks one, creates a handler on
                // it, schedules the first tick 5 seconds out and then blocks inside Looper.loop.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                handler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            isUploading = true;
                            SLog.w("statslog", "Upload duration: " + duration);
                            // The next tick is queued before the upload runs, using the duration
                            // value at that moment. A backoff change made during this upload
                            // therefore applies one tick later. For example, at 20000 the next
                            // tick is already set 20 seconds out even if this round raises
                            // duration to 30000.
                            handler.sendEmptyMessageDelayed(0, duration);
                            upload_MergeData();
                            uploadTimes++;
                            SLog.w("statslog", "Upload times: " + uploadTimes);
                            isUploading = false;
                        }
                    }
                };
                if(flag){
                    handler.sendEmptyMessageDelayed(0, 5000);
                }
                Looper.loop();
            }

        }

        /**
         * flag is set before start so the run loop is entered. If the thread is already running
         * and no tick is pending, for example after stopTask removed it, a new first tick is
         * queued 5 seconds out.
         */
        public void startTask(){
            flag = true;
            if(!isAlive()){
                start();
                long id = getId();
                SLog.w("statslog", "UploadThreadId: " + id);
            } else if (handler != null && !handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        }

        /**
         * Removes the pending tick and clears flag. The thread stays blocked in Looper.loop, so a
         * later startTask only needs to queue a new tick.
         */
        public void stopTask(){
            if (handler!=null && handler.hasMessages(0)){
                handler.removeMessages(0);
                SLog.w("statslog", "------------------------------------------- <上传任务结束> -------------------------------------------");
            }
            flag = false;
        }


    }

}
