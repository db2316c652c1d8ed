/*
 * Runs the config task so the preload manager learns which web pages must be refreshed. It then
 * opens the refresh dialog and clicks its update button. Finally it checks that the forced page is
 * in the web cache and that the main screen is shown.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.melteno.garsabex.module.task.ConfigTask;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.preload.toolbox.PreLoadWebResourceCacheManager;
import com.raldavik.taskmanager.TaskController;
import com.raldavik.webcache.WebCacheController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The forced web-resource refresh screen, started after the remote config named the pages to refresh. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static final String FORCED = "http://www.flashmart.example/h5/about.html";

    @Test
    public void updatingFetchesTheForcedPagesIntoTheCacheAndGoesToTheMainScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Start.install(ctx);
        Start app = new Start().quiet();
        TaskController.getInstance().addToTaskQueue(new ConfigTask(ctx));
        // Waits up to 100 steps of 50 ms (5 s in all) for the config task to pass on its preload
        // info; the next assertion then shows the config alone did not cache the page.
        for (int i = 0; i < 100 && PreLoadWebResourceCacheManager.getInstance(ctx).getPreloadInfo() == null; i++) {
            app.settle(50);
        }
        assertNull(WebCacheController.getInstance(ctx).getWebCacheEntry(FORCED));

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from an application context
        // rather than from an activity.
        ctx.startActivity(new Intent(ctx, UpdateDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("isNeedClick", true));
        app.settle(500);
        app.perform("click=update_id");
        // Up to 50 steps of 100 ms, so the fetch and the move to the main screen have 5 s to
        // finish.
        for (int i = 0; i < 50 && !(app.top() instanceof Workspace); i++) {
            app.settle(100);
        }

        assertTrue(app.top() instanceof Workspace);
        assertNotNull(WebCacheController.getInstance(ctx).getWebCacheEntry(FORCED));
    }
}
