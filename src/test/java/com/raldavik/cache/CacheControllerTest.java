package com.raldavik.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** The disk cache behind the web cache and the splash advert (WDiskBasedCache through CacheController). */
@RunWith(RobolectricTestRunner.class)
public class CacheControllerTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void entriesOutliveAReopenAndTheSweepDropsOnlyThoseWhosePeriodHasPassed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> headers = Collections.singletonMap("Content-Type", "text/html; charset=gbk");
        CacheController cache = CacheController.getInstance(ctx);
        cache.saveCacheEntry("http://h5.shop.example/cart.html?from=home", "购物车", headers, 60000);
        cache.saveCacheEntry("http://cdn.shop.example/logo.png?v=1", new byte[]{1, 2, 3}, headers, 1);
        Thread.sleep(10);
        // As the app's exit closes it; the next instance reads the entries back from disk.
        cache.close();
        cache = CacheController.getInstance(ctx);

        // A page is one entry whatever its query; a resource's query is part of its key.
        assertEquals("购物车", new String(cache.getCacheEntry("http://h5.shop.example/cart.html?from=mine").data, "gbk"));
        assertNotNull(cache.getCacheEntry("http://cdn.shop.example/logo.png?v=1"));
        assertNull(cache.getCacheEntry("http://cdn.shop.example/logo.png?v=2"));

        // BackgroundService's sweep.
        cache.clearExpire();
        assertNotNull(cache.getCacheEntry("http://h5.shop.example/cart.html"));
        assertNull(cache.getCacheEntry("http://cdn.shop.example/logo.png?v=1"));
    }
}
