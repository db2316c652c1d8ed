/*
 * Singleton list of watchers that are told which keys a web-page action touched. watchingAction
 * reads the action name and parameter map from an ActionEvent. For set_sync it passes the
 * non-empty "key" parameter to each watcher, for save it passes every non-empty parameter name,
 * and it ignores any other action.
 */
package com.melteno.garsabex.module.glue;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * WebActionManager 网页Action的监听管理
 */
public class WebActionManager {

    public interface WebActionWatcher {
        public void watch(String key);

    }

    /**
     * Watchers are kept in registration order, and register skips one already present by equals.
     */
    private List<WebActionWatcher> mWatchList = new ArrayList<WebActionWatcher>();

    private static class Instance {
        private static WebActionManager instance = new WebActionManager();
    }

    private WebActionManager() {

    }

    /**
     * 获取单例
     *
     * @return WebActionManager 实例对象
     */
    public static WebActionManager getInstance() {
        return Instance.instance;
    }

    /**
     * 注册Action监听
     *
     * @param webActionWatcher  监听
     */
    public void registerActionWatch(WebActionWatcher webActionWatcher) {
        if (!mWatchList.contains(webActionWatcher)) {
            mWatchList.add(webActionWatcher);
        }
    }

    /**
     * 取消注册Action监听
     *
     * @param webActionWatcher 监听
     */
    public void unregisterActionWatch(WebActionWatcher webActionWatcher) {
        if (mWatchList.contains(webActionWatcher)) {
            mWatchList.remove(webActionWatcher);
        }
    }

    /**
     * 发出监听通知
     *
     * @param actionEvent  Action
     */
    public void watchingAction(ActionEvent actionEvent) {
        String action = actionEvent.getAction();
        Map<String, Object> actionParam = actionEvent.getParams();

        // Matching ignores case, and a null action matches neither branch because equalsIgnoreCase
        // returns false for null.
        if ("set_sync".equalsIgnoreCase(action)) {
            // For params {key: "token"}, each watcher gets watch("token"); a missing or empty
            // value notifies no one.
            String key = actionParam != null ? (String) actionParam.get("key") : null;
            if (!TextUtils.isEmpty(key)) {
                for (WebActionWatcher listener : mWatchList) {
                    listener.watch(key);
                }
            }
        } else if ("save".equalsIgnoreCase(action) && actionParam != null && !actionParam.isEmpty()) {
            // Only parameter names are passed on; for {a: 1, b: 2}, each watcher is called with a
            // and with b, in the map's key order.
            for (String key : actionParam.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    for (WebActionWatcher listener : mWatchList) {
                        listener.watch(key);
                    }
                }
            }
        }
    }
}
