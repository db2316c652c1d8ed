/*
 * Checks that BackgroundService fetches the config's preload pages into the web cache and stops
 * itself when there is nothing to fetch. The first test queues a ConfigTask on TaskController and
 * waits for the preload info it produces, seeds an old copy of one preload page, then starts the
 * service and waits until PreloadController's list of URLs needing the network is empty. waitFor
 * polls every 20 ms for up to 10 s, idling the main looper so posted work runs.
 */
package com.melteno.garsabex.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melteno.garsabex.module.task.ConfigTask;
import com.melteno.garsabex.start.FreshApp;
import com.raldavik.cache.base.WCache;
import com.raldavik.preload.PreloadController;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.taskmanager.TaskController;
import com.raldavik.webcache.WebCacheController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The preload list of the config, fetched into the web cache by the background service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String H5 = "http://www.flashmart.example/h5/";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void thePreloadListIsFetchedIntoTheCacheReplacingAStalePage() throws Exception {
        TaskController.getInstance().addToTaskQueue(new ConfigTask(ctx));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreLoadWebResourceCacheManager.getInstance(ctx).getPreloadInfo() != null;
            }
        });
        // An outdated copy of about.html, the forced-refresh page of the served config; it must
        // still be listed for loading and be replaced.
        WebCacheController.getInstance(ctx).saveWebCacheEntry(H5 + "about.html", "<p>old about</p>".getBytes("utf-8"),
                Collections.singletonMap("Content-Type", "text/html; charset=utf-8"));
        // All three preload URLs are needed, in this order, despite the kept copy of about.html.
        assertEquals(Arrays.asList(H5 + "app.css", H5 + "about.html", H5 + "qa.html"),
                PreloadController.getInstance(ctx).getNeedLoadFromNetworkUrlList());

        // startCommand with flags 0 and start id 1 runs the service's work as a system start
        // would.
        Robolectric.buildService(BackgroundService.class, new Intent(ctx, BackgroundService.class)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreloadController.getInstance(ctx).getNeedLoadFromNetworkUrlList().isEmpty();
            }
        });

        WCache.Entry about = WebCacheController.getInstance(ctx).getWebCacheEntry(H5 + "about.html");
        // The kept entry now holds the served page, not the seeded one.
        assertTrue(new String(about.data, "utf-8").contains("Garsabex stand-in pages"));
    }

    @Test
    public void withNothingToPreloadItStopsItselfOffWifiToo() throws Exception {
        // Robolectric's network is a mobile one; the config bundled with the app names no pages.
        final Service service = Robolectric.buildService(BackgroundService.class,
                new Intent(ctx, BackgroundService.class)).create().startCommand(0, 1).get();
        // No ConfigTask ran, so the service finds an empty list and must stop itself, which the
        // Robolectric shadow reports.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
