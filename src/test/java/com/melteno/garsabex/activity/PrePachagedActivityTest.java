/*
 * Checks the tool screen that fetches pre-packaged web pages. It makes Wi-Fi the active network,
 * starts the app and then the tool, taps the tool's first view, and waits until the web cache
 * holds both qa.html and about.html under the H5 base. It then compares the config and MD5 files
 * saved on storage, byte for byte, with what their URLs serve.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.cornerstone.utils.FileUtil;
import com.raldavik.webcache.WebCacheController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The tool screen that downloads the pre-packaged web resources named by the remote config. */
@RunWith(RobolectricTestRunner.class)
public class PrePachagedActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Base address of the pages expected in the cache; cache entries are looked up by full URL.
     */
    private static final String H5 = "http://www.flashmart.example/h5/";

    @Test
    public void aTapKeepsTheServedConfigWithItsMd5AndLoadsItsPagesIntoTheCache() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The pages wait for a free Wi-Fi network, as low-priority requests do.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Start.install(ctx);
        Start app = new Start().quiet();
        app.launchApp(); // the tool is the app's own (not exported): it runs once the app has started
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        ctx.startActivity(new Intent(ctx, PrePachagedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle(500);
        ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0).performClick();

        WebCacheController cache = WebCacheController.getInstance(ctx);
        // At most 100 polls of 100 ms each, about 10 s, for both entries.
        for (int i = 0; i < 100 && (cache.getWebCacheEntry(H5 + "qa.html") == null
                || cache.getWebCacheEntry(H5 + "about.html") == null); i++) {
            app.settle(100);
        }
        assertNotNull(cache.getWebCacheEntry(H5 + "qa.html"));
        assertNotNull(cache.getWebCacheEntry(H5 + "about.html"));
        // The saved files must equal, byte for byte, what the config and MD5 URLs serve now.
        assertArrayEquals(read(UrlProvider.getWebViewConfigUrl()), kept(ctx, "config.json"));
        assertArrayEquals(read(UrlProvider.getWebViewConfigMD5Url()), kept(ctx, "config-md5.json"));
    }

    private static byte[] kept(Context ctx, String name) throws Exception {
        File file = new File(FileUtil.getStoragePath(ctx, "config", name));
        // The failure message is the path, so a missing file shows where it was looked for.
        assertTrue(file.getPath(), file.isFile());
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] read(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
