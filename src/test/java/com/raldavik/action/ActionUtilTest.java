/*
 * Runs the splash advert load against the server for a 720-wide screen and a city. The callback
 * delivers a success flag, the advert entry and the image bytes. The test settles the app in 50 ms
 * steps until the callback fires, checks the image bytes start like a PNG file, then polls a fresh
 * ActionUtil until it returns the same bytes for that advert from storage.
 */
package com.raldavik.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.data.ActionJsonDataInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The splash advert: its entry and image from the server, the image kept for the next launch. */
@RunWith(RobolectricTestRunner.class)
public class ActionUtilTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void theAdvertAndItsImageArriveAndTheImageIsKeptForTheNextLaunch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A copy-on-write list lets the callback add its result on any thread while the test loop
        // reads it.
        final List<Object[]> results = new CopyOnWriteArrayList<>();
        new ActionUtil(ctx).startLoadAction(720, UrlProvider.getActionUrl(ctx), "Shanghai",
                (ok, info, data) -> results.add(new Object[]{ok, info, data}));
        Start app = new Start().quiet();
        // The loop ends as soon as a result arrives, after at most 30 settles of 50 ms each.
        for (int i = 0; i < 30 && results.isEmpty(); i++) {
            app.settle(50);
        }

        // Exactly one callback must have fired, so the result is neither missing nor delivered
        // twice.
        assertEquals(1, results.size());
        assertTrue((Boolean) results.get(0)[0]);
        ActionJsonDataInfo advert = (ActionJsonDataInfo) results.get(0)[1];
        byte[] image = (byte[]) results.get(0)[2];
        assertEquals((byte) 0x89, image[0]);
        assertEquals('P', image[1]);

        byte[] kept = null;
        // Storing the image can finish after the callback, so a new ActionUtil is asked again
        // after each settle until it returns bytes.
        for (int i = 0; i < 30 && kept == null; i++) {
            app.settle(50);
            kept = new ActionUtil(ctx).getActionData(advert, 720);
        }
        assertArrayEquals(image, kept);
    }
}
