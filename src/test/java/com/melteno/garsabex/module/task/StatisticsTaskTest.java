/*
 * Logs three events through STAgent, waits until the statistics database holds three rows, then
 * queues StatisticsTask and waits until the rows are gone. StatisticsInsert's click and total
 * counts are checked before and after the upload, showing the task resets them for the next cycle.
 * waitFor polls the row count, letting the app settle 50 ms at a time for up to 10 s.
 */
package com.melteno.garsabex.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.taskmanager.TaskController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's statistics upload task: what STAgent logs goes up to the collector once a period. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTaskTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void thePeriodicUploadTakesTheLogsWithTheCycleCountsAndStartsTheNextCycle() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Counts rows in the app's statistics database; both waits go through it.
        StatisticsDaoUtil rows = new StatisticsDaoUtil(StatisticsDBUtil.getInstance(ctx).getDb(), 1);
        STAgent.onOpenAppEvent(ctx);
        STAgent.onClickEvent(ctx, STAgent.CATEGORY, "index");
        STAgent.onHtmlEvent(ctx, "http://www.flashmart.example/h5/about.html");
        waitFor(rows, 3);
        // Only the click event counts as a click; all three count toward the total.
        assertEquals(1, StatisticsInsert.getInstance(ctx).getClickMonitorConut());
        assertEquals(3, StatisticsInsert.getInstance(ctx).getAllCount());

        TaskController.getInstance().addToTaskQueue(new StatisticsTask(ctx));
        waitFor(rows, 0);

        // The counts went up as the cycle's mergeData log; the next cycle counts from nothing.
        assertEquals(0, StatisticsInsert.getInstance(ctx).getClickMonitorConut());
        assertEquals(0, StatisticsInsert.getInstance(ctx).getAllCount());
    }

    private static void waitFor(StatisticsDaoUtil rows, long count) throws Exception {
        // A Start is made here only to settle the app between polls.
        Start app = new Start().quiet();
        long end = System.currentTimeMillis() + 10000;
        while (rows.getCount() != count) {
            assertTrue("rows: " + rows.getCount(), System.currentTimeMillis() < end);
            app.settle(50);
        }
    }
}
