package com.raldavik.customnetwork;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.network.storage.PreferencesStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request path the app's calls share: waiting queue, the app's request queue with its signed headers, the stub
 * server through the proxy, and the text delivered on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeUtilTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void syncReplacesAStaleClockOffsetWithTheServersTime() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferencesStorage.getInstance(ctx).setErrorTime(3600 * 1000L);

        ServerTimeUtil.getServerTimeFromNetwork(ctx, UrlProvider.getServerTimeUrl());
        Start app = new Start().quiet();
        for (int i = 0; i < 100 && offset(ctx) > 2500; i++) {
            app.settle(100);
        }
        assertTrue("server time is off by " + offset(ctx) + " ms", offset(ctx) <= 2500);
    }

    private static long offset(Context ctx) {
        return Math.abs(ServerTimeUtil.getCurServerTimeFromLocal(ctx) - System.currentTimeMillis());
    }
}
