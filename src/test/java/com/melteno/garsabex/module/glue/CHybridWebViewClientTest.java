/*
 * Drives CHybridWebViewClient the way a WebView does, checking which resources come from the
 * network and which from the web cache, and that onPageFinished ends a fullscreen page's loading.
 * setUp waits until the web cache has a verify map, then applies the kept config to the app's
 * globals before it builds the client and a HybridWebView on a Robolectric activity, so each test
 * sees that config in force. load runs shouldInterceptRequest on a single worker thread, as the
 * WebView's own thread would, while waitFor keeps idling the main looper so work posted there can
 * finish. A response whose data is a WebResInputStream counts as fetched from the network.
 */
package com.melteno.garsabex.module.glue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.company.sdk.webview.HybridWebView;
import com.melteno.garsabex.config.ConfigUtil;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.raldavik.cache.CacheController;
import com.raldavik.config.ConfigController;
import com.raldavik.config.ConfigGlobals;
import com.raldavik.webcache.WebCacheController;
import com.raldavik.webviewcachesdk.webview.WebResInputStream;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The page's resources as the app's WebView client serves them: from the web cache when a good copy is kept. */
@RunWith(RobolectricTestRunner.class)
public class CHybridWebViewClientTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String H5 = "http://www.flashmart.example/h5/";

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One thread serves every interception, so requests run off the main looper as in a real
     * WebView and in the order they are submitted.
     */
    private final ExecutorService webViewThread = Executors.newSingleThreadExecutor();
    private CHybridWebViewClient client;
    private HybridWebView webView;

    @Before
    public void setUp() throws Exception {
        // once the start has applied the kept config, the server's, as ConfigTask applies it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-null verify map marks that the config has reached the web cache; the tests
                // rely on it before asking for any resource.
                return WebCacheController.getInstance(ctx).getVerifyMap() != null;
            }
        });
        ConfigGlobals.setConfigUrl(UrlProvider.getWebViewConfigUrl());
        ConfigController config = ConfigController.getInstance(ctx);
        // Sets the app's config-dependent variables from the parsed kept config string; the config
        // URL is set first, so the client below is built with them in place.
        ConfigUtil.setVariableDependOnConfig(ctx, config.getConfigJsonInfo(config.getConfigStr()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new CHybridWebViewClient(activity);
        webView = new HybridWebView(activity);
    }

    @Test
    public void aStylesheetIsFetchedOnceThenServedFromTheCacheAsCss() throws Exception {
        final String css = H5 + "app.css";
        Served first = load(css);
        // The first request has no cached copy, so its data is the network stream.
        assertTrue(first.fromNetwork);
        assertEquals("text/css", first.response.getMimeType());
        // The copy may not be kept yet when load returns, so the second load waits until the cache
        // reports the URL kept; loading at once could go to the network again.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CacheController.getInstance(ctx).isCacheExisted(css);
            }
        });

        Served second = load(css);
        assertFalse(second.fromNetwork);
        assertEquals("text/css", second.response.getMimeType());
        assertEquals("utf-8", second.response.getEncoding());
        // The cached body must match the network body byte for byte.
        assertArrayEquals(first.body, second.body);
    }

    @Test
    public void aKeptPageThatFailsItsMd5IsFetchedAgain() throws Exception {
        // Seeds an old copy of the page under its URL without a query; the request below, with a
        // query, must still come from the network and return the page the server serves now.
        WebCacheController.getInstance(ctx).saveWebCacheEntry(H5 + "about.html", "<p>old about</p>".getBytes("utf-8"),
                Collections.singletonMap("Content-Type", "text/html; charset=utf-8"));

        Served page = load(H5 + "about.html?from=home");
        assertTrue(page.fromNetwork);
        assertEquals("text/html", page.response.getMimeType());
        assertTrue(new String(page.body, "utf-8").contains("Garsabex stand-in pages"));
    }

    @Test
    public void aFullscreenPageEndsItsLoadingToo() throws Exception {
        // The reload leaves the view in a reloading state that onPageFinished has to end, which
        // the getIsReloaded assertion checks.
        webView.reload();
        client.setIsOnRefresh(false);
        client.setIsTitleBarVisible(true);
        client.setIsTspBar(true);
        client.onPageFinished(webView, H5 + "about.html?fullscreen=true");
        assertFalse(webView.getWvUIModel().getIsReloaded());
        // The client's last action is loading a javascript: URL into the underlying platform
        // WebView, read through its Robolectric shadow.
        String injected = shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
        assertTrue(injected, injected.startsWith("javascript:function setAlphaX()"));
    }

    private static class Served {
        WebResourceResponse response;
        boolean fromNetwork;
        byte[] body;
    }

    /** What the WebView does on its own thread: asks the client for the resource and reads it. */
    private Served load(final String url) throws Exception {
        Future<Served> f = webViewThread.submit(new Callable<Served>() {
            public Served call() throws Exception {
                Served s = new Served();
                s.response = client.shouldInterceptRequest(webView, url);
                // Network responses carry a WebResInputStream; any other stream type means the
                // body came from the cache.
                s.fromNetwork = s.response.getData() instanceof WebResInputStream;
                // Reading the whole body on the same thread consumes the stream as the WebView
                // would.
                s.body = s.response.getData().readAllBytes();
                return s;
            }
        });
        // Polls instead of blocking on get, so the main looper keeps being idled while the worker
        // may be waiting on it.
        waitFor(f::isDone);
        return f.get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls done every 20 ms for up to 10 s and fails with "timed out" past the deadline; each
        // round runs the main looper's pending tasks, which Robolectric runs only when told.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
