/*
 * Stores statistics events in a SQLite database and counts them in SharedPreferences. insertLog()
 * checks the database, then posts a task that runs under a shared lock. The task builds a record
 * from the location and user fields (refilled from preferences when unset), the version, the
 * network type, the tag pair and the time. It inserts the record, bumps the counters and, once the
 * table holds 50 or more rows, asks StatisticsUploader to upload at most once per 5 seconds. The
 * public location and user setters write both the field and preferences, so later records carry
 * those values.
 */
package com.raldavik.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.concurrent.Workshop;
import com.raldavik.cornerstone.utils.NetworkUtil;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.AreaInfo;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.statistics.model.UserInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * @description: 统计日志入库
 */
public class StatisticsInsert {

    /**
     * Application context of the one passed to the first getInstance call; later calls reuse the
     * instance and ignore their context.
     */
    private Context ctx;

    /**
     * Null when the package lookup fails; records then carry a null version.
     */
    private String versionName;
    //db save
    private StatisticsDaoUtil mStatisticsDaoUtil;
    /**
     * The database and schema version are taken once, in the constructor; insertLog() checks
     * whether the database is still open before each use.
     */
    private SQLiteDatabase db;
    private int schemaVersion;
    //sp
    private SharedPreferences mSharedPreferences;
    /**
     * One shared editor; each put is followed by commit(), which writes before returning.
     */
    private SharedPreferences.Editor editor;
    private static StatisticsInsert instance;

    //purely statistics keys
    public static final String CLICKMONITORCOUNT = "clickMonitorConut";
    /**
     * Stored key strings, spelled as shown; changing them would make the counts and values start
     * again from their defaults.
     */
    public static final String ALLCOUNT = "allConut";

    //user requirement key
    public static final String CITY = "city";
    public static final String LAT = "latitude";
    public static final String LNG = "longitude";
    public static final String LANDMARKID = "landmarkId";
    public static final String SHOPIDS = "shopIds";
    public static final String PHONE = "phone";

    //user info though user requirement
    private double lat = 0;
    /**
     * In-memory copies: 0 and empty strings mean unset, and dataInit() then refills them from
     * preferences.
     */
    private double lng = 0;
    private String city = "";
    private String landmarkId = "";
    private String shopIds = "";
    private String phone = "";

    /**
     * Static lock held for each worker task, so DAO creation, insert, counting and the upload
     * check of one task never interleave with another's.
     */
    private static final Object syncObj = new Object();

    private static final int MAX_LOG_COUNT = 50;
    /**
     * Starts at 0, so the first time the table reaches the limit the upload always runs.
     */
    private long uploadTime;
    /**
     * 5000 ms between forced uploads.
     */
    private static final long INTERVAL = 5 * 1000;

    private StatisticsInsert(Context ctx) {
        SLog.w("statsdev", "# StatisticsInsert init");
        // The application context is kept, while the DB helper and preferences are opened with the
        // context as passed.
        this.ctx = ctx.getApplicationContext();
        versionName = getCurVersionName();
        db = StatisticsDBUtil.getInstance(ctx).getDb();
        schemaVersion = StatisticsDBUtil.getInstance(ctx).getSchemaVersion();

        mSharedPreferences = ctx.getSharedPreferences("StatisticsInfo",
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public synchronized static StatisticsInsert getInstance(
            Context ctx) {
        if (instance == null) {
            instance = new StatisticsInsert(ctx);
        }
        return instance;
    }

    /**
     * 点击监测数
     */
    public int getClickMonitorConut() {
        return mSharedPreferences.getInt(CLICKMONITORCOUNT, 0);
    }

    /**
     * Overwrites the stored count; addCount() increments the same key.
     */
    public void setClickMonitorConut(int conut) {
        editor.putInt(CLICKMONITORCOUNT, conut).commit();
    }

    /**
     * 总点击数
     */
    public int getAllCount() {
        return mSharedPreferences.getInt(ALLCOUNT, 0);
    }

    public void setAllCount(int count) {
        editor.putInt(ALLCOUNT, count).commit();
    }

    /**
     * 地点信息
     */
    private String getCitySp() {
        return mSharedPreferences.getString(CITY, "");
    }

    private void setCitySp(String city) {
        editor.putString(CITY, city).commit();
    }

    private String getLatSp() {
        return mSharedPreferences.getString(LAT, "");
    }

    private void setLatSp(String lat) {
        editor.putString(LAT, lat).commit();
    }

    private String getLngSp() {
        return mSharedPreferences.getString(LNG, "");
    }

    private void setLngSp(String lng) {
        editor.putString(LNG, lng).commit();
    }

    private String getLandmarkIdSp() {
        return mSharedPreferences.getString(LANDMARKID, "");
    }

    private void setLandmarkIdSp(String landmarkId) {
        editor.putString(LANDMARKID, landmarkId).commit();
    }

    private String getShopIdsSp() {
        return mSharedPreferences.getString(SHOPIDS, "");
    }

    private void setShopIdsSp(String shopIds) {
        editor.putString(SHOPIDS, shopIds).commit();
    }

    private String getPhoneSp() {
        return mSharedPreferences.getString(PHONE, "");
    }

    private void setPhoneSp(String phone) {
        editor.putString(PHONE, phone).commit();
    }


    /**
     * Stored as text, so 31.25 becomes "31.25", which dataInit() parses back.
     */
    public StatisticsInsert setLat(double lat) {
        this.lat = lat;
        setLatSp(String.valueOf(lat));
        return this;
    }

    public StatisticsInsert setLng(double lng) {
        this.lng = lng;
        setLngSp(String.valueOf(lng));
        return this;
    }

    /**
     * Each public setter returns this so calls can be chained, as in
     * setCity(c).setLat(a).setLng(b).
     */
    public StatisticsInsert setCity(String city) {
        this.city = city;
        setCitySp(city);
        return this;
    }

    public StatisticsInsert setShopIds(String shopIds) {
        this.shopIds = shopIds;
        setShopIdsSp(shopIds);
        return this;
    }

    public StatisticsInsert setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
        setLandmarkIdSp(landmarkId);
        return this;
    }

    public StatisticsInsert setPhone(String phone) {
        this.phone = phone;
        setPhoneSp(phone);
        return this;
    }


    /**
     * 获取当前客户端版本信息
     */
    private String getCurVersionName() {
        String versionName = null;
        String packagename = ctx.getPackageName();
        try {
            PackageInfo mmInfo = ctx.getPackageManager().getPackageInfo(
                    packagename, 0);
            versionName = mmInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 其他的异常不用管
        }

        return versionName;
    }

    /**
     * 数据初始化拼装
     */
    private void dataInit() {
        // A field is refilled only while it is empty or zero, so a value set in this process wins
        // over the stored one; a real 0 coordinate is re-read from preferences for every record.
        if (TextUtils.isEmpty(city)) {
            city = getCitySp();
        }
        // A coordinate that is not stored stays 0, and the remaining fields are still loaded. A
        // stored value that is not a number makes parseDouble throw
        // NumberFormatException.
        if (lat == 0) {
            String temp = getLatSp();
            if (!TextUtils.isEmpty(temp)) {
                lat = Double.parseDouble(temp);
            }
        }
        if (lng == 0) {
            String temp = getLngSp();
            if (!TextUtils.isEmpty(temp)) {
                lng = Double.parseDouble(temp);
            }
        }
        if (TextUtils.isEmpty(shopIds)) {
            shopIds = getShopIdsSp();
        }
        if (TextUtils.isEmpty(landmarkId)) {
            landmarkId = getLandmarkIdSp();
        }

        if (TextUtils.isEmpty(phone)) {
            phone = getPhoneSp();
        }
    }


    /**
     * 获取保存的bean
     */
    private StatisticsInfo getDataBean(String tagKey, String tagValue) {
        // Runs dataInit() first, so every record picks up stored values that the in-memory fields
        // lack.
        dataInit();

        StatisticsInfo statisticsInfo = new StatisticsInfo();
        statisticsInfo.setId(null);

        //area info collect
        AreaInfo area = new AreaInfo();
        area.setCity(city);
        area.setLat(lat);
        area.setLng(lng);
        area.setLandmarkId(landmarkId);
        area.setShopIds(shopIds);
        // Area and user details go into the record as JSON text.
        statisticsInfo.setArea(JSON.toJSONString(area));

        //user info colloect
        UserInfo user = new UserInfo();
        user.setPhone(phone);
        statisticsInfo.setUser(JSON.toJSONString(user));

        //version collect
        statisticsInfo.setVer(versionName);

        //net type
        statisticsInfo.setNet(NetworkUtil.getNetWork(ctx)+"");

        //extra kv
        statisticsInfo.setTagKey(tagKey);
        statisticsInfo.setTagValue(tagValue);

        //time
        statisticsInfo.setTime(System.currentTimeMillis());

        //upload priority
        statisticsInfo.setPriority(Priority.HIGH.ordinal());

        // The record is serialized only for the log line; if that fails, the log shows null and
        // the record is still returned.
        String data = null;
        try {
            data = JSON.toJSONString(statisticsInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLog.w("statsdev", "InsertData: " + data);

        return statisticsInfo;
    }

    /**
     * Only HIGH exists, so every record stores priority ordinal 0.
     */
    public enum Priority {
        HIGH;

        Priority() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }


    public void insertLog(String tagKey, String tagValue) {
        // Same as the overload below, with no callback.
        insertLog(tagKey,tagValue, null);
    }

    /**
     * success() runs in the worker task after the insert and the upload check; failed() runs when
     * the database is null or closed, or when the checks or the posting throw.
     */
    interface InsertCallback {
        void success();

        void failed();
    }

    public void insertLog(final String tagKey, final String tagValue,
                          final InsertCallback callback) {
        try {
            // Checked before posting, so an unusable database fails at once on the caller's
            // thread.
            if (db == null || !db.isOpen()) {
                if (callback != null) {
                    callback.failed();
                }
                return;
            }
            if (mStatisticsDaoUtil == null && db == null && schemaVersion != 0) {
                if (callback != null) {
                    callback.failed();
                }
                throw new NullPointerException("Params error,db is empty");
            }
            Workshop.instance().postWorkerTask(new Runnable() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void run() {
                    synchronized (syncObj) {
                        // Created lazily inside the lock, so only one DAO is ever made.
                        if (mStatisticsDaoUtil == null) {
                            mStatisticsDaoUtil = new StatisticsDaoUtil(db, schemaVersion);
                            SLog.w("statsdev", "DaoUtil created in StatisticsInsert...");
                        }
                        // Checked again because the database can be closed between posting and
                        // running.
                        if (db == null || !db.isOpen()) {
                            if (callback != null) {
                                callback.failed();
                            }
                            return;
                        }
                        // The insert happens before the counters are bumped, so an insert that
                        // throws leaves them unchanged.
                        mStatisticsDaoUtil.insert(getDataBean(tagKey, tagValue));
                        //set sp
                        addCount(tagKey);

                        // Every insert made while the table holds 50 or more rows repeats the
                        // upload check.
                        if (mStatisticsDaoUtil.getCount() >= MAX_LOG_COUNT) {
                            SLog.w("statsdev", "Conut in DB is more than Max: " + mStatisticsDaoUtil.getCount());

                            // With uploadTime at 0, the first hit uploads and records the time; a
                            // hit 3 s later is skipped; a hit 6 s after the upload runs it again.
                            if (System.currentTimeMillis() - uploadTime > INTERVAL) {
                                StatisticsUploader.getInstance(ctx).upload();
                                uploadTime = System.currentTimeMillis();
                            } else {
                                SLog.w("statsdev", "Last force upload executed within 10 seconds...");
                            }

                        }
                        // Called even when the upload was skipped.
                        if (callback != null) {
                            callback.success();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.failed();
            }
        }
    }

    /**
     * 记录异常日志
     */
    public void addExceptionStatistics(Throwable ex) {
        // Writes the trace of ex and then each cause's own trace into one string, stored under tag
        // key "exc".
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            // Closing flushes the print writer, so toString() sees the whole text.
            printWriter.close();
            String result = writer.toString();
            insertLog("exc", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * counts inserted logs
     */
    private void addCount(String tagKey) {
        // A "clickMonitor" tag bumps both counters and any other tag bumps only the total, so
        // counts of 3 and 10 become 4 and 11.
        if (TextUtils.equals(tagKey, "clickMonitor")) {
            int clickMonitorConut = mSharedPreferences.getInt(CLICKMONITORCOUNT, 0);
            clickMonitorConut += 1;
            editor.putInt(CLICKMONITORCOUNT, clickMonitorConut).commit();
        }
        int allCount = mSharedPreferences.getInt(ALLCOUNT, 0);
        allCount += 1;
        editor.putInt(ALLCOUNT, allCount).commit();
        SLog.w("statsdev", "AllCount: " + allCount);
    }
}
