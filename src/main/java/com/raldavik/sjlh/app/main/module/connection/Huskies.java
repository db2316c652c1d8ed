/*
 * Tracks the device network type by listening for connectivity-change broadcasts, and registers
 * itself on the application context as soon as it is built. On each change it re-reads the type
 * and sets UrlProvider.QUALITY. When the type is not "none", it also triggers the "NetWorkChange"
 * action with the type as the message. unregisterBroadcast ends the registration.
 */
package com.raldavik.sjlh.app.main.module.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.NetworkUtils;

/**
 * 网络连接管理
 */
public class Huskies extends BroadcastReceiver {

    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private String netType;
    private Context context;


    public Huskies(Context context) {
        // The application context is kept so the registration is not tied to a passed-in activity,
        // and so unregisterBroadcast unregisters on the same context.
        this.context = context.getApplicationContext();
        registerBroadcast();
        netType = NetworkUtils.getCurrentNetType(context);

    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTIVITY_CHANGE);
        context.registerReceiver(this, filter);
    }

    public void unregisterBroadcast() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_CONNECTIVITY_CHANGE)) {
            netType = NetworkUtils.getCurrentNetType(context);
            setImageLevel(netType);
            downloadAPK(netType);
            isNetWorkConnect();
        }
    }

    private void setImageLevel(String netType) {
        if ("wifi".equals(netType)) {
            // 2G gets quality 50. Wifi and every other type, including "none", get 90.
            UrlProvider.QUALITY = 90;
        } else if ("2G".equals(netType)) {
            UrlProvider.QUALITY = 50;
        } else {
            UrlProvider.QUALITY = 90;
        }

    }

    private void downloadAPK(String netType) {
    }

    /**
     * 判断当前网络是否为可用网络
     */
    public boolean isNetWorkAvailable() {
        // A null type counts as available, because only the exact string "none" is excluded.
        return !TextUtils.equals(netType, "none");
    }

    /**
     * 网络是否在线
     */
    public void isNetWorkConnect() {
        if (isNetWorkAvailable()) {
            SActionMessage msg = new SActionMessage();
            msg.msg = netType;
            SActionManager.getInstance().triggerAction("NetWorkChange", msg);
        }
    }
}
