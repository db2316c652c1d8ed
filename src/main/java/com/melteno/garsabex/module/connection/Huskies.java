/*
 * Watches connectivity changes and keeps the latest network type, as a string from
 * NetWork.getCurrentNetType. Building one registers it with the application context and reads the
 * current type. Each change broadcast then refreshes the type, sets the image quality in
 * UrlProvider, starts an APK download on wifi and, unless the type is "none", posts a
 * NetWorkChange action carrying the type. Call unregisterBroadcast when done, or the receiver
 * stays registered.
 */
package com.melteno.garsabex.module.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.company.sdk.webview.util.NetWork;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.provider.AppUpdateManager;
import com.melteno.garsabex.provider.UrlProvider;

/**
 *网络连接检测器 
 */
public class Huskies extends BroadcastReceiver {

    public final static String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    private Context context;

    public Huskies(Context context) {
        super();
        // The application context is kept so the registration outlives the caller's activity;
        // unregisterBroadcast must use this same context.
        this.context = context.getApplicationContext();
        registerBroadcast();
        netType = NetWork.getCurrentNetType(context);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTIVITY_CHANGE);
        context.registerReceiver(this, intentFilter);
    }
    
    public void unregisterBroadcast() {
        context.unregisterReceiver(this);
    }

    private String netType;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ACTION_CONNECTIVITY_CHANGE)) {
            netType = NetWork.getCurrentNetType(context);
            // 设置图片质量
            setImageLevel(netType);

            // 下载APK
            downloadAPK(netType);

            // 判断网络状态
            isNetWorkConnect();
        }
    }

    private void downloadAPK(String netType) {
        if ("wifi".equals(netType)) {
            // 下载APK
            AppUpdateManager.downloadAPK(context);
        }
    }

    /**
     * Wifi gets 90, 2G gets 50, and any other type, including null, falls back to 90.
     */
    private void setImageLevel(String netType) {
        
        if ("wifi".equals(netType)) {
            // 高
            UrlProvider.QUALITY = 90;
        } else if ("2G".equals(netType)) {
            // 低
            UrlProvider.QUALITY = 50;
        } else {
            UrlProvider.QUALITY = 90;
        }
    }
    
    /**
     * @return true 有网络， 反之。
     */
    public boolean isNetWorkAvailable() {
        // A null type counts as available; only the exact string "none" means no network.
        return !TextUtils.equals(netType, "none");
    }

    public void isNetWorkConnect() {
        if (isNetWorkAvailable()) {
            SActionMessage msg = new SActionMessage();
            msg.msg = netType;
            SActionManager.getInstance().watchingAction("NetWorkChange", msg);
        }
    }
}
