/*
 * Runs ConfigTask through TaskController and checks when it replaces the kept config. Each test
 * waits until PreLoadWebResourceCacheManager has preload info, which both tests show the task sets
 * whether or not it fetched. When the kept MD5 differs, the served config is applied, its MD5 is
 * kept in ConfigSPProvider and its cache and preload rules take effect; when the kept MD5 equals
 * the server's, the bundled config stays. read and md5 fetch a URL directly and compute the digest
 * the test expects.
 */
package com.melteno.garsabex.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.raldavik.config.ConfigController;
import com.raldavik.config.provider.ConfigSPProvider;
import com.raldavik.preload.model.PreloadInfo;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.taskmanager.TaskController;
import com.raldavik.webcache.WebCacheController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/** The remote config as the app's ConfigTask gets it: fetched only when the server's MD5 differs from the kept one. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String H5 = "http://www.flashmart.example/h5/";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aChangedConfigIsFetchedAppliedAndKeptWithItsMd5() throws Exception {
        final ConfigController controller = ConfigController.getInstance(ctx);
        assertFalse(controller.getConfig().isCacheOn()); // the config bundled with the app
        // The served bytes are read directly so their MD5 can be compared with the one the task
        // keeps.
        byte[] served = read(UrlProvider.getWebViewConfigUrl());

        TaskController.getInstance().addToTaskQueue(new ConfigTask(ctx));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreLoadWebResourceCacheManager.getInstance(ctx).getPreloadInfo() != null;
            }
        });

        assertTrue(controller.getConfig().isCacheOn());
        // The kept MD5 is of the exact bytes served, so a later task can tell an unchanged config.
        assertEquals(md5(served), ConfigSPProvider.getInstance(ctx).getConfigMD5());
        assertTrue(ConfigSPProvider.getInstance(ctx).getConfig().isCacheOn()); // what the next start reads
        // The applied config turns caching on for app.css but not for cart.html.
        assertTrue(WebCacheController.getInstance(ctx).isNeedCache(H5 + "app.css"));
        assertFalse(WebCacheController.getInstance(ctx).isNeedCache(H5 + "cart.html"));
        PreloadInfo preload = PreLoadWebResourceCacheManager.getInstance(ctx).getPreloadInfo();
        // about.html is a forced refresh and qa.html a normal preload, each the first of its list.
        assertEquals(H5 + "about.html", preload.getForceRefresh().get(0).getMainUrl());
        assertEquals(H5 + "qa.html", preload.getNormal().get(0).getMainUrl());
    }

    @Test
    public void theKeptConfigStaysWhileTheServersMd5IsTheKeptOne() throws Exception {
        // Keeping the server's own MD5 text makes the kept and served MD5 equal, so the task must
        // not fetch the config.
        ConfigSPProvider.getInstance(ctx).saveConfigMD5(new String(read(UrlProvider.getWebViewConfigMD5Url()), "utf-8"));

        TaskController.getInstance().addToTaskQueue(new ConfigTask(ctx));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreLoadWebResourceCacheManager.getInstance(ctx).getPreloadInfo() != null;
            }
        });

        assertFalse(ConfigController.getInstance(ctx).getConfig().isCacheOn());
        // The preload info is still set, from the bundled config, whose normal list is empty.
        assertTrue(PreLoadWebResourceCacheManager.getInstance(ctx).getPreloadInfo().getNormal().isEmpty());
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads with zeros to 32 hex digits, so a
        // digest starting with a zero byte keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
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
