/*
 * Feeds network states to the app by setting the shadow ConnectivityManager's active network,
 * broadcasting CONNECTIVITY_ACTION and draining the main looper, then checks UrlProvider's image
 * quality, the Director's availability and the NetWorkChange messages. The watcher registered with
 * SActionManager records each message's msg, so the final list shows the order in which changes
 * were announced.
 */
package com.melteno.garsabex.module.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's connectivity watcher (made with the Director) as Android tells it of a network change. */
@RunWith(RobolectricTestRunner.class)
public class HuskiesTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void imageQualityAndTheNetWorkChangeActionFollowTheNetworkType() {
        // The Director is taken from the running application, the same object the broadcast
        // updates.
        Director director = ((OneApplication) ctx).getDirector();
        final List<String> told = new ArrayList<>();
        SActionManager.getInstance().registerActionWatch(new SActionManager.SActionWatcher() {
            @Override
            public void watch(String action, SActionMessage message) {
                told.add(message.msg);
            }
        }, "NetWorkChange");

        // EDGE counts as 2G and sets quality 50; LTE counts as 4G and sets 90.
        change(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(50, UrlProvider.QUALITY);
        change(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(90, UrlProvider.QUALITY);
        change(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        // EDGE followed by wifi shows that wifi raises the quality back from 50 to 90.
        change(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(90, UrlProvider.QUALITY);
        assertTrue(director.isNetworkAvailable());

        change(ConnectivityManager.TYPE_WIFI, 0, false); // connection lost: no action, the app knows it is offline
        assertFalse(director.isNetworkAvailable());
        // Four connected changes give four messages in order; the disconnect adds none.
        assertEquals(Arrays.asList("2G", "4G", "2G", "wifi"), told);
    }

    private void change(int type, int subType, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how a lost connection is simulated.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED) : null);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
