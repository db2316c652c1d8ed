/*
 * Launches the app at a given installed version and checks the update dialog the main screen
 * shows. setUp installs the app, puts the device on mobile data through Start.device, skips the
 * guide, sets version code 450 and the home city Beijing, which the splash tests show has no
 * current advert. launchAt writes the version name into Robolectric's package info, launches, and
 * waits up to 5 s for AppUpdateManager to report an update needed; it returns the latest dialog
 * only if it is showing. The tests cover a normal update that downloads the APK, a forced one
 * whose cancel quits, and an ignored version.
 */
package com.melteno.garsabex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.cornerstone.utils.SLog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The update check the main screen makes, against the stub's seed (latest 4.5.0, at least 4.0.0): the installed
 * version decides the answer; the device is on mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
        Start.device(context, false);
        PreferenceProvider.instance(context).setShowGuidePage(false);
        PreferenceProvider.instance(context).setVersionCode(450);
        PreferenceProvider.instance(context).setHomeCityName("Beijing");
    }

    /** Launches the app installed at the given version and returns the update dialog, once the answer is in. */
    private Dialog launchAt(String version) throws Exception {
        // The version name is what the update check compares with the server's latest and minimum
        // versions.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
        app.launchApp();
        // For a version that needs no update the loop runs the full 5 s.
        for (int waited = 0; waited < 5000 && !AppUpdateManager.isAppNeedUpdate(context); waited += 200) {
            app.settle(200);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing, which the ignored-version test relies on.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aNormalUpdateIsOfferedAndUpdateDownloadsTheApkFromTheServer() throws Exception {
        SLog.openPrint(); // Statistics logs each call failure it records
        Dialog dialog;
        try {
            dialog = launchAt("4.2.0");
        } finally {
            // printOpened is private in SLog, so it is reset through reflection.
            Field printOpened = SLog.class.getDeclaredField("printOpened");
            printOpened.setAccessible(true);
            printOpened.set(null, false); // closed again, as a start leaves it, for the tests after this one
        }
        // The answer is a success: no call failure is logged for it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Statistics")) {
            assertFalse(item.msg, item.msg.contains("version/app/update"));
        }
        // The ignore check box shows only for a normal update; the forced test expects it gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.umeng_update_id_check).getVisibility());
        app.perform("click=umeng_update_id_ok");
        // The download runs in the background; the kept path stays empty until it finishes.
        for (int waited = 0; waited < 5000 && AppUpdateManager.getDownAppUrl(context).isEmpty(); waited += 200) {
            app.settle(200);
        }
        File apk = new File(AppUpdateManager.getDownAppUrl(context));
        // The file is named after the latest version, 4.5.0.
        assertEquals("release4.5.0.apk", apk.getName());
        assertTrue(apk.length() > 0);
        assertTrue(app.top() instanceof Workspace);
    }

    @Test
    public void aForcedUpdateCannotBeIgnoredAndQuitLeavesTheApp() throws Exception {
        Dialog dialog = launchAt("3.9.0");
        // 3.9.0 is below the minimum 4.0.0, so the update is forced and cannot be ignored.
        assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_check).getVisibility());
        app.perform("click=umeng_update_id_cancel");
        // Cancel on a forced update finishes the app, leaving no activity on top.
        assertNull(app.top());
    }

    @Test
    public void anIgnoredVersionIsNotOfferedAgain() throws Exception {
        launchAt("4.2.0");
        // Clicking the check box records the offered version as ignored.
        app.perform("click=umeng_update_id_check");
        assertEquals("4.5.0", AppUpdateManager.getIgnoreVersion(context));
        // The second launch at the same version finds 4.5.0 ignored and shows no dialog.
        assertNull(launchAt("4.2.0"));
        assertTrue(app.top() instanceof Workspace);
    }
}
