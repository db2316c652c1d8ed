/*
 * Process-wide publish-subscribe hub: watchers register for action names, and triggerAction calls
 * back each watcher registered for that name. The holder class creates the singleton on first
 * getInstance. Registration and the snapshot of matching watchers happen under the instance lock.
 * The callbacks run outside the lock, in the order the watchers first registered.
 */
package com.raldavik.glue;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内 action 的注册与分发。triggerAction 在调用线程中依次通知注册了该 action 的监听。
 */
public class SActionManager {

    public interface SActionWatcher {
        void onTrigger(String action, SActionMessage msg);
    }

    /**
     * 每个监听对应它关心的 action 列表（不重复）
     */
    private final Map<SActionWatcher, List<String>> mapAction = new LinkedHashMap<SActionWatcher, List<String>>();

    private static class Instance {
        private static final SActionManager instance = new SActionManager();
    }

    private SActionManager() {
    }

    public static SActionManager getInstance() {
        return Instance.instance;
    }

    /**
     * 注册监听，null 监听或空 action 忽略
     */
    public synchronized void registerActionWatch(SActionWatcher watcher, String action) {
        if (watcher == null || TextUtils.isEmpty(action)) {
            return;
        }
        // A watcher's first registration creates its list, and later ones append to it, so one
        // watcher can follow several actions. Registering the same pair twice changes nothing.
        List<String> actions = mapAction.get(watcher);
        if (actions == null) {
            actions = new ArrayList<String>();
            mapAction.put(watcher, actions);
        }
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    /**
     * 取消该监听的全部 action
     */
    public synchronized void unregisterActionWatch(SActionWatcher watcher) {
        mapAction.remove(watcher);
    }

    /**
     * 通知注册了 action 的监听；msg 为 null 时给一个空消息。监听可以在回调中注册或取消注册。
     */
    public void triggerAction(String action, SActionMessage msg) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Matching watchers are copied under the lock and called after it is released, so a
        // callback can change registrations without a ConcurrentModificationException. A watcher
        // removed during dispatch is still called in this round.
        List<SActionWatcher> watchers = new ArrayList<SActionWatcher>();
        synchronized (this) {
            for (Map.Entry<SActionWatcher, List<String>> entry : mapAction.entrySet()) {
                if (entry.getValue().contains(action)) {
                    watchers.add(entry.getKey());
                }
            }
        }
        // All watchers of one trigger share the same message object, so a change one makes is seen
        // by the next.
        SActionMessage message = msg != null ? msg : new SActionMessage();
        for (SActionWatcher watcher : watchers) {
            watcher.onTrigger(action, message);
        }
    }
}
