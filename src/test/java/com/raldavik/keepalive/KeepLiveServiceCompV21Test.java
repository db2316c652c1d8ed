/*
 * Starts KeepLiveServiceCompV21 through the context and checks what it leaves behind. It expects a
 * pending job with id 1 that is periodic, persisted and aimed at the service itself. The service
 * must stay in the foreground with notification 1001. An InnerService must have stopped itself.
 * Start.services lists the created services in order, and the test relies on that: index 0 is the
 * outer service and index 1 the inner one.
 */
package com.raldavik.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keep-alive service as Android starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceCompV21Test {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void itSchedulesItsJobAndStaysInTheForegroundWithNoNotificationLeft() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Start app = new Start().quiet();
        ctx.startService(new Intent(ctx, KeepLiveServiceCompV21.class));
        // Settles in 100 ms steps, at most 30, until a second service exists and has called
        // stopSelf. Checking the size first keeps get(1) from throwing.
        for (int i = 0; i < 30 && (app.services.size() < 2 || !shadowOf(app.services.get(1)).isStoppedBySelf()); i++) {
            app.settle(100);
        }

        JobInfo job = ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(new ComponentName(ctx, KeepLiveServiceCompV21.class), job.getService());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());

        assertEquals(2, app.services.size());
        KeepLiveServiceCompV21 keep = (KeepLiveServiceCompV21) app.services.get(0);
        assertEquals(1001, shadowOf(keep).getLastForegroundNotificationId());
        assertFalse(shadowOf(keep).isForegroundStopped());
        assertFalse(shadowOf(keep).isStoppedBySelf());
        // The inner service took the same notification to the foreground and away again, then stopped.
        assertTrue(app.services.get(1) instanceof KeepLiveServiceCompV21.InnerService);
        assertTrue(shadowOf(app.services.get(1)).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification 1001 remains posted, even though the outer service still holds the
        // foreground with that id.
        assertNull(shadowOf(notifications).getNotification(1001));
    }
}
