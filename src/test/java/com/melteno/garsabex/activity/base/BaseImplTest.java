/*
 * Takes the app to the main screen, adds an expired cache entry and a statistics row, then sends
 * the home key. It then checks what BackgroundService did before stopping itself. The statistics
 * rows logged earlier are gone, the expired entry is removed, and a web page is now in the web
 * cache. app.services lists the services the app started, read once the service reports it stopped
 * itself.
 */
package com.melteno.garsabex.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.module.service.BackgroundService;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.cache.CacheController;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.webcache.WebCacheController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app going to the background from its main screen: BaseImpl.onStop starts BackgroundService. */
@RunWith(RobolectricTestRunner.class)
public class BaseImplTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String EXPIRED = "http://www.flashmart.example/h5/old.css";

    @Test
    public void theHomeKeyRunsTheBackgroundWorkWhichThenStopsItself() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Start.install(ctx);
        Start app = new Start().quiet();
        app.launchApp();
        for (int i = 0; i < 3; i++) {
            app.perform("swipe=viewpager_guide");
        }
        app.settle(6000); // past the first periodic statistics upload
        assertTrue(app.top() instanceof Workspace);
        // Saved only after the main screen is up, so the background work is what has to remove it.
        CacheController.getInstance(ctx).saveCacheEntry(EXPIRED, "a{}", Collections.<String, String>emptyMap(), 1);
        final StatisticsDaoUtil rows = new StatisticsDaoUtil(StatisticsDBUtil.getInstance(ctx).getDb(), 1);
        StatisticsInsert.getInstance(ctx).insertLog("beforeHome", "{}");
        // Waits up to 5 s for the logged row to appear in the database before its id is recorded.
        assertTrue(app.settleUntil(() -> !rows.getStatisticsList().isEmpty(), 5000));
        // Keeps the id of every row present before the home key, whatever wrote it, so each can be
        // checked as gone after the upload.
        List<Long> logged = new ArrayList<>();
        for (StatisticsInfo row : rows.getStatisticsList()) {
            logged.add(row.getId());
        }
        // Not cached yet, so finding it later shows the background work fetched it.
        assertNull(WebCacheController.getInstance(ctx).getWebCacheEntry("http://www.flashmart.example/h5/qa.html"));

        app.perform("home");
        // Settles in 100 ms steps, up to 5 s, until a service exists and has stopped itself.
        for (int i = 0; i < 50 && (app.services.isEmpty() || !shadowOf(app.services.get(0)).isStoppedBySelf()); i++) {
            app.settle(100);
        }

        assertEquals(1, app.services.size());
        assertTrue(app.services.get(0) instanceof BackgroundService);
        assertTrue(shadowOf(app.services.get(0)).isStoppedBySelf());
        for (StatisticsInfo row : rows.getStatisticsList()) {
            // What was logged before the home key went up; the stop's own log may be written after the upload read.
            assertFalse(logged.contains(row.getId()));
        }
        assertNull(CacheController.getInstance(ctx).getCacheEntry(EXPIRED));
        assertNotNull(WebCacheController.getInstance(ctx).getWebCacheEntry("http://www.flashmart.example/h5/qa.html"));
    }
}
