/*
 * Turns push-service events into stored identifiers, a request map and system notifications.
 * saveInfo and Login write to the single-row table kept by DataSave. getInfo reads that row
 * together with device and location values from the JS preference store, then flattens them into a
 * string map through a fastjson round trip. receiveInfo parses a JSON push message, drops repeats
 * and messages meant for another mobile, posts a notification through notification, and records
 * the message and protocol versions. The constructor sets both preference handles before any other
 * method can run.
 */
package com.melteno.garsabex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.SplashActivity;
import com.melteno.garsabex.model.DeviceInfo;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DataInteraction {

    /**
     * Shared by all instances so that each posted notification gets a new id. It starts from the
     * clock value truncated to int and is incremented once per notification. It also serves as the
     * PendingIntent request code, so the intents of different notifications don't replace one
     * another under FLAG_UPDATE_CURRENT.
     */
    private static final AtomicInteger sNotifyId = new AtomicInteger((int) System.currentTimeMillis());
    private Context context;
    private DataSave dataSave;
    protected SharedPreferences.Editor mJsEditor;
    protected SharedPreferences mJsSharedPreferences;

    /**
     * Keeps only the application context, so a receiver or activity context passed in is not held.
     * It then opens the DataSave table and the JS preference handles.
     */
    public DataInteraction(Context context) {
        this.context = context.getApplicationContext();
        if (dataSave == null) {
            dataSave = new DataSave(this.context);
        }
        initJsSharedPreferences();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Fetches the JS parameter preferences and their editor from PreferenceProvider once; the null
     * check keeps a second call from replacing them. Always returns true.
     */
    private boolean initJsSharedPreferences() {
        if (null == mJsSharedPreferences) {
            PreferenceProvider pp = PreferenceProvider.instance(context);
            mJsSharedPreferences = pp.getJSParamsPreference();
            mJsEditor = pp.getJSEditor();
        }
        return true;
    }


    /**
     * Sets the flag column of the stored row to "true"; updateData with field "flag" writes the
     * given value into flag itself.
     */
    public void Login(){
        dataSave.updateData("true","flag");
    }

    /**
     * Writes msg into the column only when it changes. An empty or null msg is ignored, a null
     * stored value (no row yet) inserts the row, a differing value updates it, and an equal value
     * writes nothing. Example: stored "abc" and msg "abd" give one update.
     */
    public void saveInfo(String msg, String field) {
        if (!TextUtils.isEmpty(msg)) {
            String str = dataSave.getData(field);
            if(str==null)
            {
                dataSave.insertData(msg,field);
            }else if(!msg.equals(str))
            {
                dataSave.updateData(msg,field);
            }
        }
    }


    /**
     * 获取token等相关信息
     */
    public Map<String,String> getInfo() {
        String mobile = "";
        String getui_id = "";
        String umeng_id = "";
        String xiaomi_id = "";
        String apple_id = "";
        // The identity sent is always "1", and the umeng and apple values below are always empty.
        String identity = "1";
        // Each of these reads is null when the table has no row with _id 1.
        mobile = dataSave.getData("mobile");
        getui_id = dataSave.getData("getui_cid");
        umeng_id = "";
        xiaomi_id = dataSave.getData("xiaomi_id");
        apple_id = "";

        // These are empty strings when the keys were never set.
        String deviceInfo = mJsSharedPreferences.getString("deviceInfo", "");
        String longitude = mJsSharedPreferences.getString("longitude", "");
        String latitude = mJsSharedPreferences.getString("latitude", "");

        InfoBean infoBean = new InfoBean();
        infoBean.setMobile(mobile);
        infoBean.setIdentity(identity);
        infoBean.setGetui_cid(getui_id);
        infoBean.setUmeng_token(umeng_id);
        infoBean.setXiaomi_id(xiaomi_id);
        infoBean.setApple_token(apple_id);
        infoBean.setPhoneType(deviceInfo);
        infoBean.setId("");
        infoBean.setLongitude(longitude);
        infoBean.setLatitude(latitude);
        // isValid is only ever set to true here, once both coordinates are non-empty; nothing here
        // clears it afterwards.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            mJsEditor.putBoolean("isValid", true)
                    .commit();
        }

        String deviceId = DeviceInfo.instance(context).getUDID();
        infoBean.setDeviceId(deviceId);

        // The bean is serialized with fastjson and parsed back to get a map keyed by the bean's
        // property names. If serialization throws, null is returned, so callers must handle a null
        // map.
        Map<String, String> map = null;
        String info = null;
        try {
            info = JSON.toJSONString(infoBean);
        } catch (Exception e) {
            return map;
        }
        SLog.e("info",info);
        map = (Map<String, String>) JSON.parse(info);
        return map;

    }

    /**
     * Fields that are missing, null or empty in the message keep the defaults below. A malformed
     * message is logged and every default is kept, so a notification with the default texts can
     * still be posted.
     */
    public void receiveInfo(String message) {
        String title = "新消息";
        String text = "请点击打开链接";
        String ticker = "闪电购消息提示";
        String url = "";
        String msgid = "";
        boolean need_ack = false;
        String msg_version = "";
        String protocol_version = "";
        String mobile = "";
        String sound = "";
        // The mobile used for filtering comes from the "save" preference file, not from the
        // DataSave table.
        SharedPreferences preferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        String mobile_sp = preferences.getString("mobile",null);

        // Read before the new msgid is stored below, so the comparison uses the id of the previous
        // message.
        String msgid_sp = mJsSharedPreferences.getString("msgid",null);

        if (null != message) {
            try {
                JSONObject json = new JSONObject(message);
                if (!json.isNull("title")&&!TextUtils.isEmpty(json.getString("title"))) {
                    title = json.getString("title");
                }
                if (!json.isNull("text")&&!TextUtils.isEmpty(json.getString("text"))) {
                    text = json.getString("text");
                }
                if (!json.isNull("ticker")&&!TextUtils.isEmpty(json.getString("ticker"))) {
                    ticker = json.getString("ticker");
                }
                if (!json.isNull("url")&&!TextUtils.isEmpty(json.getString("url"))) {
                    url = json.getString("url");
                }
                if (!json.isNull("msgid")&&!TextUtils.isEmpty(json.getString("msgid"))) {
                    msgid = json.getString("msgid");
                }
                if (!json.isNull("need_ack")&&!TextUtils.isEmpty(json.getString("need_ack"))) {
                    // Any text other than a case-insensitive "true" yields false.
                    need_ack = Boolean.valueOf(json.getString("need_ack")).booleanValue();

                }
                if (!json.isNull("msg_version")&&!TextUtils.isEmpty(json.getString("msg_version"))) {
                    msg_version = json.getString("msg_version");
                }
                if (!json.isNull("v")&&!TextUtils.isEmpty(json.getString("v"))) {
                    protocol_version = json.getString("v");
                }
                if (!json.isNull("mobile")&&!TextUtils.isEmpty(json.getString("mobile"))) {
                    mobile = json.getString("mobile");
                }
                if (!json.isNull("sound")&&!TextUtils.isEmpty(json.getString("sound"))) {
                    sound = json.getString("sound");

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stored only when non-empty, so a message without an id leaves the previous id in place
        // for the next comparison.
        if (!TextUtils.isEmpty(msgid)) {
            mJsEditor.putString("msgid", msgid)
                    .commit();
        }
        // A notification is posted unless the new and previous msgid are both non-empty and equal,
        // and only when the mobile is empty, "0" or equal to the saved mobile, or no mobile is
        // saved. Example: previous "m1" and new "m1" is dropped; new "m2" with mobile "138" and
        // saved "139" is dropped too.
        if((TextUtils.isEmpty(msgid_sp)||TextUtils.isEmpty(msgid)
                ||(!TextUtils.isEmpty(msgid_sp)&&!TextUtils.isEmpty(msgid)&&!msgid.equals(msgid_sp))
                )&&(
                (!mobile.equals("0")&&mobile.equals(mobile_sp))||mobile.equals("0")||(TextUtils.isEmpty(mobile))
                        ||(TextUtils.isEmpty(mobile_sp))
                ))
        {
            notification(title, text, ticker, url, sound);
        }

        // Versions are stored whether or not a notification was posted.
        if (!TextUtils.isEmpty(msg_version)) {
            mJsEditor.putString("msg_version", msg_version)
                    .commit();
        }
        if (!TextUtils.isEmpty(protocol_version)) {
            mJsEditor.putString("protocol_version", protocol_version).commit();
        }


    }

    //发送通知
    public void notification(String title, String text, String ticker, String url, String sound){

       int notify_id = sNotifyId.incrementAndGet();
        Bitmap btm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

        // Opens SplashActivity as a launcher entry, with the push marker and URL as extras;
        // CLEAR_TOP removes activities above an existing instance of it.
        Intent resultIntent = new Intent();
        resultIntent.setClass(context.getApplicationContext(),
                SplashActivity.class);
        resultIntent.setAction("android.intent.action.MAIN");
        resultIntent.addCategory("android.intent.category.LAUNCHER");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("is_from_push", true);
        resultIntent.putExtra("from_push_url", url);
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(context, notify_id, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(text)
                .setTicker(ticker);
        mBuilder.setLargeIcon(btm);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentInfo("");
        mBuilder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL turns on the
        // default sound, vibration and lights.
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(notify_id, mBuilder.build());


    }


}
