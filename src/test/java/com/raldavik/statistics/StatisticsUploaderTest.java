/*
 * Inserts one htmlClick log and settles the app until the row shows in the statistics table. It
 * then calls upload directly. The row must be gone as soon as upload returns, so upload has to
 * finish its work before returning.
 */
package com.raldavik.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.statistics.db.StatisticsDaoUtil;
import com.raldavik.statistics.model.StatisticsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Logged events wait in the statistics database until the collector takes the upload. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploaderTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void loggedEventsAreUploadedToTheCollectorAndThenDropped() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StatisticsDaoUtil rows = new StatisticsDaoUtil(StatisticsDBUtil.getInstance(ctx).getDb(), 1);
        StatisticsInsert.getInstance(ctx).insertLog("htmlClick", "{\"spm\":\"home.banner.1\"}");
        Start app = new Start().quiet();
        // The insert is not stored at once, so the test settles in 100 ms steps, up to 50, until
        // the row is there.
        for (int i = 0; i < 50 && !tags(rows).contains("htmlClick"); i++) {
            app.settle(100);
        }
        assertTrue(tags(rows).contains("htmlClick"));

        StatisticsUploader.getInstance(ctx).upload();
        assertFalse(tags(rows).contains("htmlClick"));
    }

    /**
     * Reads every stored row and keeps only its tag key, so the checks ignore the logged JSON.
     */
    private static List<String> tags(StatisticsDaoUtil rows) {
        List<String> tags = new ArrayList<>();
        for (StatisticsInfo info : rows.getStatisticsList()) {
            tags.add(info.getTagKey());
        }
        return tags;
    }
}
