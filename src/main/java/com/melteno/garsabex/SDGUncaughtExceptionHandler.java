package com.melteno.garsabex;

import android.content.Context;

import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.statistics.Statistics;

/**
 * Records an uncaught exception as an "exc" statistics entry, then hands it to the handler that
 * was installed before (the system's, which ends the process).
 */
public class SDGUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Statistics.getInstance(context).addExceptionStatistics(ex,
                    ServerTimeUtil.getCurServerTimeFromLocal(context));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
