/*
 * Launches the app after a fresh install and checks three paths of the splash screen. On a first
 * run it shows a three-page guide that leads to the main screen and clears the guide flag. Once
 * preferences mark the guide as seen, no visible guide is shown. An install with other signature
 * bytes is stopped with a prompt and a killed process. setUp installs before each test, and the
 * signature test installs again with its own bytes.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;


/** The launch: guide on a first run, none on a later one, and the integrity check before the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
    }

    @Test
    public void firstRunShowsTheGuideAndSwipingPastItsEndOpensTheMainScreen() throws Exception {
        app.launchApp();
        Activity splash = app.top();
        ViewPager guide = (ViewPager) splash.findViewById(R.id.viewpager_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(3, guide.getAdapter().getCount());

        app.perform("swipe=viewpager_guide");
        app.perform("swipe=viewpager_guide");
        assertTrue(app.top() instanceof SplashActivity);
        app.perform("swipe=viewpager_guide");
        assertTrue(app.top() instanceof Workspace);
        // Reaching the main screen turns the guide flag off, so the next launch takes the
        // later-run path.
        assertFalse(PreferenceProvider.instance(context).isShowGuidePage());
    }

    @Test
    public void laterRunSkipsTheGuide() throws Exception {
        // Makes the launch count as a later run: the guide is marked as seen and a version code is
        // stored before the app starts.
        PreferenceProvider.instance(context).setShowGuidePage(false);
        PreferenceProvider.instance(context).setVersionCode(450);
        app.launchApp();
        // With no splash advert for the city the main screen may already be up.
        ViewPager guide = (ViewPager) app.top().findViewById(R.id.viewpager_guide);
        // Any one of these passes: no guide view on the top screen, a guide without an adapter, or
        // a guide that is not visible.
        assertTrue(guide == null || guide.getAdapter() == null || guide.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aPackageSignedOtherwiseIsRefusedWithThePromptAndTheProcessEnds() throws Exception {
        // Installs again, after setUp's default install, with these bytes, so the integrity check
        // made on leaving the guide fails.
        Start.install(context, new byte[]{1, 2, 3, 4});
        app.launchApp();
        app.perform("swipe=viewpager_guide");
        app.perform("swipe=viewpager_guide");
        app.perform("swipe=viewpager_guide");
        app.settle(1500);
        // The splash stays on top, so the main screen is never opened; the prompt is toasted and
        // the shadow records the process as killed.
        assertTrue(app.top() instanceof SplashActivity);
        assertEquals(context.getString(R.string.sign_check_fail_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
