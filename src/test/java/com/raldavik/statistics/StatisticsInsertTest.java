/*
 * Watches StatisticsInsert's upload trigger through the row count in the statistics table.
 * Forty-nine inserts stay stored and the fiftieth empties the table. Fifty-one more stay stored
 * because the last upload was under five seconds ago. One insert after that window empties the
 * table again.
 */
package com.raldavik.statistics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melteno.garsabex.start.FreshApp;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics queue: a full queue (50 logs) is uploaded at once, but not again within five seconds. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsInsertTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void aFullQueueIsUploadedAtOnceAtMostOnceInFiveSeconds() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StatisticsDaoUtil rows = new StatisticsDaoUtil(StatisticsDBUtil.getInstance(ctx).getDb(), 1);
        StatisticsInsert queue = StatisticsInsert.getInstance(ctx);
        for (int i = 0; i < 49; i++) {
            queue.insertLog("clickMonitor", "{\"spm\":\"a_garsabex.b_index.c_bottom.d_1\"}");
        }
        waitFor(rows, 49);
        queue.insertLog("clickMonitor", "{\"spm\":\"a_garsabex.b_index.c_bottom.d_2\"}");
        waitFor(rows, 0);
        // The five-second window is measured from here, a little after the upload itself, so the
        // waits below err toward the later side.
        long uploaded = System.currentTimeMillis();

        for (int i = 0; i < 51; i++) {
            queue.insertLog("htmlClick", "{}");
        }
        waitFor(rows, 51);
        assertTrue(System.currentTimeMillis() - uploaded < 5000); // the test is still within the five seconds

        // Sleeps until 5.2 s past that mark; max(0, …) stops a negative argument, which would make
        // sleep throw, if that time has already passed.
        Thread.sleep(Math.max(0, uploaded + 5200 - System.currentTimeMillis()));
        queue.insertLog("htmlClick", "{}");
        waitFor(rows, 0);
    }

    private static void waitFor(StatisticsDaoUtil rows, long count) throws InterruptedException {
        // Polls every 20 ms and fails with the current count after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (rows.getCount() != count) {
            assertTrue("rows: " + rows.getCount(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
