/*
 * Key-value string store that fronts a database helper with two in-memory layers: an LRU cache of
 * 20 entries and a list of pending writes. Reads check the cache, then the pending list, then
 * BridgingUtil. Writes go to both memory layers and are flushed to BridgingUtil once the pending
 * list reaches its limit. The pending list also serves as the lock for flushing and deleting. The
 * async variants run the same steps on a DBWorkshop worker and report back through
 * AsyncResultNotice.
 */
package com.melteno.garsabex.module.glue;

import android.content.Context;

import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.raldavik.cornerstone.module.DBWorkshop;
import com.raldavik.cornerstone.module.LRUCache;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.model.BridgingInfo;
import com.melteno.garsabex.module.db.BridgingUtil;

import java.util.ArrayList;
import java.util.List;

public class DataProcess {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DataProcess dataProcess;

    private static final int CACHE_SIZE = 20;

    private LRUCache lruCache = new LRUCache(CACHE_SIZE);


    public static DataProcess getInstance() {
        if (dataProcess == null) {
            dataProcess = new DataProcess();
        }
        return dataProcess;
    }

    private DataProcess() {
    }

    /**
     * With a limit of 1, the size check after each add always passes, so every save and saveAsync
     * flushes the pending list.
     */
    private static final int WAITING_SAVE_MAX_SIZE = 1;

    /**
     * Writes not yet handed to BridgingUtil; this list is also the monitor that guards scans,
     * flushes and deletes of itself.
     */
    List<BridgingInfo> waitingSaveList = new ArrayList<>();

    public String get(Context context, String key) {
        final Context fCtx = context.getApplicationContext();
        // A memory hit skips the database; only a miss creates a BridgingUtil with the application
        // context.
        Object value = getFromMemory(key);
        if (value == null) {
            value = new BridgingUtil(fCtx).getValue(key);
        }
        return value != null ? (String) value : null;
    }

    /**
     * Checks the LRU cache first, then scans pending writes from the front, so if a key was queued
     * twice the earlier value is returned.
     */
    private String getFromMemory(String key) {
        Object value = lruCache.get(key);
        if (value == null) {
            synchronized (waitingSaveList) {
                for (int i = 0; i < waitingSaveList.size(); i++) {
                    if (waitingSaveList.get(i) != null && waitingSaveList.get(i).getKey() != null &&
                            waitingSaveList.get(i).getKey().equals(key)) {
                        value = waitingSaveList.get(i).getValue();
                        break;
                    }
                }
            }
        }
        return value != null ? (String) value : null;
    }

    public void getAsync(final Context context, final String key, final AsyncResultNotice resultNotice) {
        if (resultNotice != null) {
            final Context fCtx = context.getApplicationContext();
            final String value = getFromMemory(key);
            // Even a memory hit is delivered through postWorkerTask rather than inline, so
            // processFinish is never called directly by getAsync.
            if (value != null) {
                DBWorkshop.instance().postWorkerTask(new Runnable() {
                    public void run() {
                        resultNotice.processFinish(value);
                    }
                });
            } else {
                DBWorkshop.instance().postWorkerTask(new Runnable() {
                    public void run() {
                        // The database read happens only inside the worker task, never on the
                        // calling thread.
                        String value = new BridgingUtil(fCtx).getValue(key);
                        if (resultNotice != null) {
                            resultNotice.processFinish(value);
                        }
                    }
                });
            }
        }
    }

    public void save(Context context, String key, String value) {
        BridgingInfo bridging = new BridgingInfo();
        bridging.setValue(value);
        bridging.setKey(key);
        synchronized (waitingSaveList) {
            waitingSaveList.add(bridging);
        }
        // The cache is updated after queuing, so a read between the two steps still finds the
        // value in the pending list.
        lruCache.put(key, value);

        // Flushes synchronously on the calling thread, passing the whole pending list to
        // deleteList and then saveList before clearing it.
        if (waitingSaveList.size() >= WAITING_SAVE_MAX_SIZE) {
            synchronized (waitingSaveList) {
                // Uses the caller's context as given, while the other methods take the application
                // context.
                BridgingUtil bridgingUtil = new BridgingUtil(context);
                bridgingUtil.deleteList(waitingSaveList);
                bridgingUtil.saveList(waitingSaveList);
                waitingSaveList.clear();
            }
        }
    }

    public void saveAsync(Context context, String key, String value, final AsyncResultNotice resultNotice) {
        final Context fCtx = context.getApplicationContext();
        BridgingInfo bridging = new BridgingInfo();
        bridging.setValue(value);
        bridging.setKey(key);

        synchronized (waitingSaveList) {
            waitingSaveList.add(bridging);
        }
        lruCache.put(key, value);

        if (waitingSaveList.size() >= WAITING_SAVE_MAX_SIZE) {
            // The flush and the callback both run on the worker inside the lock, and processFinish
            // receives null.
            DBWorkshop.instance().postWorkerTask(new Runnable() {
                public void run() {
                    synchronized (waitingSaveList) {
                        BridgingUtil bridgingUtil = new BridgingUtil(fCtx);
                        bridgingUtil.deleteList(waitingSaveList);
                        bridgingUtil.saveList(waitingSaveList);
                        waitingSaveList.clear();

                        if (resultNotice != null) {
                            resultNotice.processFinish(null);
                        }
                    }
                }
            });
        }
    }

    public void immediatelySaveToDao(Context context) {
        // Does nothing when nothing is pending; unlike save, it calls saveList without calling
        // deleteList first.
        if (waitingSaveList.size() != 0) {
            final Context fCtx = context.getApplicationContext();
            synchronized (waitingSaveList) {
                BridgingUtil bridgingUtil = new BridgingUtil(fCtx);
                bridgingUtil.saveList(waitingSaveList);
                waitingSaveList.clear();
            }
        }
    }

    public void deleteBykey(Context context, String key) {
        final Context fCtx = context.getApplicationContext();
        synchronized (waitingSaveList) {
            lruCache.remove(key);
            // Decrementing i after remove makes the loop recheck the slot the next element shifted
            // into; for [k, k, x], removing index 0 rechecks index 0 and also drops the second k.
            for (int i = 0; i < waitingSaveList.size(); i++) {
                if (waitingSaveList.get(i).getKey().equals(key)) {
                    waitingSaveList.remove(i--);
                }
            }
            // The database delete stays inside the lock, so no flush holding the same lock can run
            // between clearing memory and deleting the row.
            new BridgingUtil(fCtx).deleteByKey(key);
        }
    }

    public void deleteBykeyAsync(Context context, final String key, final AsyncResultNotice resultNotice) {
        final Context fCtx = context.getApplicationContext();
        // The whole delete, including cache eviction, runs on the worker, so a get before the task
        // runs can still return the old value.
        DBWorkshop.instance().postWorkerTask(new Runnable() {
            public void run() {
                synchronized (waitingSaveList) {
                    lruCache.remove(key);
                    for (int i = 0; i < waitingSaveList.size(); i++) {
                        if (waitingSaveList.get(i).getKey().equals(key)) {
                            waitingSaveList.remove(i--);
                        }
                    }
                    new BridgingUtil(fCtx).deleteByKey(key);

                    if (resultNotice != null) {
                        resultNotice.processFinish(null);
                    }
                }
            }
        });


    }


    /**
     * Logs when the garbage collector finalizes the instance, then calls Object.finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        SLog.e("Test", "finalize");
        super.finalize();
    }
}
