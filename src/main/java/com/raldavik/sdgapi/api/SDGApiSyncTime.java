/*
 * Keeps the difference between server and local clocks, taken from response Date headers. The
 * first parseable Date sets it, and later headers are ignored until run() asks for a new sync.
 * getServerTime adds the stored difference to the local clock.
 */
package com.raldavik.sdgapi.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务端时间校准：记录服务端与本地时钟的差值。run() 开始一次校准，之后第一个带 Date 头的响应
 * （由 SDGApiEngine 交给 onServerDate）确定差值。
 */
public class SDGApiSyncTime implements Runnable {

    private static final SDGApiSyncTime instance = new SDGApiSyncTime();

    /** 服务端时间减本地时间（毫秒） */
    private volatile long offset = 0;

    /**
     * Set by run() and cleared only after a successful parse.
     */
    private volatile boolean needSync = false;

    private volatile boolean synced = false;

    public static SDGApiSyncTime getInstance() {
        return instance;
    }

    private SDGApiSyncTime() {
    }

    @Override
    public void run() {
        needSync = true;
        SDGApiLog.logD("sync time requested");
    }

    /**
     * 用响应头 Date（RFC 1123）校准；尚未校准过或 run() 之后才生效，无法解析时忽略
     */
    void onServerDate(String date) {
        // Before the first sync every Date is tried; after it, only a pending run() lets a new one
        // through.
        if (date == null || (synced && !needSync)) {
            return;
        }
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and calls come
        // from several request threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long serverTime = format.parse(date).getTime();
            // Positive when the server clock is ahead; a server 2000 ms ahead gives an offset of
            // 2000.
            offset = serverTime - System.currentTimeMillis();
            synced = true;
            needSync = false;
            SDGApiLog.logD("sync time offset: " + offset);
        } catch (ParseException e) {
            // A bad header changes no flags, so a pending request stays open for the next
            // response.
            SDGApiLog.logW("sync time, bad Date header: " + date);
        }
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * 校准后的当前服务端时间（毫秒），未校准时为本地时间
     */
    public long getServerTime() {
        // With no sync yet the offset is 0, so this equals the local time.
        return System.currentTimeMillis() + offset;
    }
}
