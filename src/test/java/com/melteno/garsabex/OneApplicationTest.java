package com.melteno.garsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.network.util.Md5Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The hot-fix patch: the stub's seed has one for version 4.4.0. The update answer names it, PatchTask fetches it and
 * the next start hands it to the loader (the stand-in logs what it is given) only while its MD5 is the one recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class OneApplicationTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;
    private File patch;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
        Start.device(context, false);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "4.4.0";
        PreferenceProvider.instance(context).setShowGuidePage(false);
        PreferenceProvider.instance(context).setVersionCode(450);
        PreferenceProvider.instance(context).setHomeCityName("Beijing");
        patch = new File(context.getFilesDir(), "droid_code_cache/4_4_0_patch.apk");
    }

    /** Runs the app until the patch the update answer names is downloaded. */
    private void fetchPatch() throws Exception {
        app.launchApp();
        for (int waited = 0; waited < 8000 && !patch.isFile(); waited += 200) {
            app.settle(200);
        }
        app.settle(200);
        assertTrue(patch.isFile());
    }

    /** Whether the Application of the next start hands the patch to the loader. */
    private boolean nextStartInstallsPatch() {
        new OneApplication().attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DroidFix")) {
            if (item.msg.equals("installPatch " + patch)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thePatchIsFetchedWithItsMd5AndLoadFlagAndInstalledOnTheNextStart() throws Exception {
        fetchPatch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(Md5Util.stringMD5(Files.readAllBytes(patch.toPath())), prefs.getString("dex_patch_md5", ""));
        assertTrue(prefs.getBoolean("load_dex_patch", false));
        assertTrue(nextStartInstallsPatch());
    }

    @Test
    public void aPatchWhoseMd5DoesNotMatchIsNotInstalled() throws Exception {
        fetchPatch();
        Files.write(patch.toPath(), new byte[]{0}, StandardOpenOption.APPEND);
        assertFalse(nextStartInstallsPatch());
    }
}
