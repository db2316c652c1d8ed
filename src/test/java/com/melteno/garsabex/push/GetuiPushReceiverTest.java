/*
 * Drives the app's push receiver by broadcasting intents shaped like the Getui SDK's, then checks
 * what the app makes of them. A pass-through message becomes a single notification whose tap leads
 * through the guide to the web screen with the pushed page. A client id is stored where
 * DataProcess and DataInteraction read it back. FreshApp gives each test a fresh app, and deliver
 * idles the main looper so the receiver has run before any check.
 */
package com.melteno.garsabex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** What the push service delivers to the app's receiver, as the Getui SDK broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushReceiverTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String PAGE = "http://www.flashmart.example/h5/about.html";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aPassThroughMessageIsNotifiedOnceAndItsTapOpensThePushedPage() throws Exception {
        Start.install(ctx);
        String message = "{\"title\":\"Fruit week\",\"text\":\"Apples 20% off\",\"url\":\"" + PAGE
                + "\",\"msgid\":\"m1\"}";
        deliver(10001, "payload", message.getBytes("utf-8"));
        deliver(10001, "payload", message.getBytes("utf-8")); // the same message again

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two deliveries of the same message, msgid m1 both times, must leave one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Fruit week", shown.extras.getString(Notification.EXTRA_TITLE));

        // A quiet Start writes no screens; its settle launches the activity the notification's
        // PendingIntent starts.
        Start app = new Start().quiet();
        shown.contentIntent.send();
        app.settle(1500);
        // Three leftward swipes page through the guide shown on a first start before the web
        // screen opens.
        for (int i = 0; i < 3; i++) {
            app.perform("swipe=viewpager_guide"); // a first start: the guide shows first
        }
        app.settle(1500);
        assertTrue(app.top() instanceof WindVaneActivity);
        // startsWith lets anything appended after the pushed address still pass.
        assertTrue(app.top().getIntent().getStringExtra("entry_url").startsWith(PAGE));
    }

    @Test
    public void theClientIdIsKeptForThePushRegistrationAndTheLogin() throws Exception {
        deliver(10002, "clientid", "cid-0001");
        assertEquals("cid-0001", DataProcess.getInstance().get(ctx, "token"));
        Map<String, String> info = new DataInteraction(ctx).getInfo();
        assertEquals("cid-0001", info.get("getui_cid"));
        assertEquals("", info.get("umeng_token")); // no Umeng token is kept
    }

    private void deliver(int action, String key, Object value) {
        // setPackage keeps the broadcast to the app's own receivers.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").setPackage(ctx.getPackageName());
        intent.putExtra("action", action);
        // The payload travels as bytes and the client id as a string, so the cast picks the
        // matching putExtra overload.
        if (value instanceof byte[]) {
            intent.putExtra(key, (byte[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        ctx.sendBroadcast(intent);
        // Idling the main looper runs the receiver before deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
