/*
 * Process-wide registry that maps each watcher to the internal action names it listens for and
 * dispatches actions to those watchers. Registering adds a name to the watcher's list without
 * duplicates, unregistering drops the watcher with all its names, and watchingAction calls every
 * watcher whose list holds the name. All three hold the manager's lock, so watchers run
 * synchronously on the dispatching thread while that lock is held.
 */
package com.melteno.garsabex.module.glue;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SActionManager 内部Action的注册与分发
 */
public class SActionManager {

    public interface SActionWatcher {
        public void watch(String action, SActionMessage actionMessage);
    }

    /**
     * HashMap keyed by the watcher, so the call order across watchers follows hash order, not
     * registration order.
     */
    private Map<SActionWatcher, List<String>> mapAction = new HashMap<SActionWatcher, List<String>>();

    /**
     * One shared message object handed to watchers whenever a dispatch has no message, so watchers
     * never receive null.
     */
    private SActionMessage emptyMessage = new SActionMessage();

    /**
     * Holder class: the instance is built on first access to Instance, and class initialization
     * makes that happen only once.
     */
    private static class Instance {
        private static SActionManager instance = new SActionManager();
    }

    private SActionManager() {

    }

    /**
     * 获取单例
     *
     * @return SActionManager 实例对象
     */
    public static SActionManager getInstance() {
        return Instance.instance;
    }

    /**
     * 注册Action监听
     *
     * @param actionWatcher  监听
     * @param actionName Action
     */
    public void registerActionWatch(SActionWatcher actionWatcher, String actionName) {
        // A null watcher or an empty name is ignored without error.
        if (actionWatcher == null || TextUtils.isEmpty(actionName)) {
            return;
        }

        synchronized (this) {
            if (mapAction.get(actionWatcher) == null) {
                List<String> listAction = new ArrayList<String>();
                listAction.add(actionName);
                mapAction.put(actionWatcher, listAction);
            } else if (!mapAction.get(actionWatcher).contains(actionName)) {
                mapAction.get(actionWatcher).add(actionName);
            }
        }
    }

    /**
     * 取消注册Action监听
     *
     * @param actionWatcher 监听
     */
    public void unregisterActionWatch(SActionWatcher actionWatcher) {
        synchronized (this) {
            // Removes all of the watcher's actions at once; there is no per-action unregister.
            mapAction.remove(actionWatcher);
        }
    }

    /**
     * 发出监听通知
     *
     * @param actionName  Action
     * @param actionMessage 信息
     */
    public void watchingAction(String actionName, SActionMessage actionMessage) {
        synchronized (this) {
            if (TextUtils.isEmpty(actionName)) {
                return;
            }
            SActionWatcher actionWatcher;
            Set<SActionWatcher> set = mapAction.keySet();
            for (Iterator<SActionWatcher> iterator = set.iterator(); iterator.hasNext(); ) {
                actionWatcher = iterator.next();
                if (mapAction.get(actionWatcher) != null) {
                    for (String action : mapAction.get(actionWatcher)) {
                        if (actionName.equals(action)) {
                            if (actionMessage != null) {
                                actionWatcher.watch(actionName, actionMessage);
                            } else {
                                actionWatcher.watch(actionName, emptyMessage);
                            }
                        }
                    }
                }
            }
        }
    }
}
