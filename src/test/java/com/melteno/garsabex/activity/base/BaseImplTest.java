package com.melteno.garsabex.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.webcache.WebCacheController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/** The app going to the background from its main screen: BaseImpl.onStop starts BackgroundService. */
@RunWith(RobolectricTestRunner.class)
public class BaseImplTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String EXPIRED = "http://www.flashmart.example/h5/old.css";

    @Test
    public void theHomeKeyRunsTheBackgroundWorkWhichThenStopsItself() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Start.install(ctx, Files.readAllBytes(Paths.get(Start.CERTIFICATE)));
        Start app = new Start().quiet();
        app.launchApp();
        for (int i = 0; i < 3; i++) {
            app.perform("swipe=viewpager_guide");
        }
        app.settle(6000); // past the first periodic statistics upload
        assertTrue(app.top() instanceof Workspace);
        CacheController.getInstance(ctx).saveCacheEntry(EXPIRED, "a{}", Collections.<String, String>emptyMap(), 1);
        StatisticsDaoUtil rows = new StatisticsDaoUtil(StatisticsDBUtil.getInstance(ctx).getDb(), 1);
        assertNull(WebCacheController.getInstance(ctx).getWebCacheEntry("http://www.flashmart.example/h5/qa.html"));

        app.perform("home");
        for (int i = 0; i < 50 && (app.services.isEmpty() || !shadowOf(app.services.get(0)).isStoppedBySelf()); i++) {
            app.settle(100);
        }

        assertEquals(1, app.services.size());
        assertTrue(app.services.get(0) instanceof BackgroundService);
        assertTrue(shadowOf(app.services.get(0)).isStoppedBySelf());
        for (StatisticsInfo row : rows.getStatisticsList()) {
            // The stop's log went up; only what the service's own requests logged after the upload waits.
            assertNotEquals("leaveApp", row.getTagKey());
        }
        assertNull(CacheController.getInstance(ctx).getCacheEntry(EXPIRED));
        assertNotNull(WebCacheController.getInstance(ctx).getWebCacheEntry("http://www.flashmart.example/h5/qa.html"));
    }
}
