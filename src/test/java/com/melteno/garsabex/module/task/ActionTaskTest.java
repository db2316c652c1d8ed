/*
 * Tests the splash advert on a launch after the first: whether one is shown, its countdown, its
 * cached image, and where its image and skip button lead. setUp installs the app, turns the guide
 * pages off, sets the kept version code to 450 and raises ActionUtil's static timeout, which
 * tearDown restores. launchIn sets the home city that picks the advert, launches, and waits until
 * the splash shows its countdown or gives way to another screen. The three tests cover a city with
 * a current advert, skipping it, and a city whose only advert has expired.
 */
package com.melteno.garsabex.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.SplashActivity;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.action.ActionUtil;
import com.raldavik.cache.CacheController;
import com.raldavik.cornerstone.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The splash advert on a later launch, as the stub's seed has them: Shanghai gets "Spring fruit week" (3 s, opens the
 * search page), Beijing only the expired "Last winter sale", so none.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {

    private static final String IMAGE = "http://www.flashmart.example/img/ad/spring-fruit.png";
    private static final String PAGE = "http://www.flashmart.example/h5/search.html?shopIds=7,8&q=a";

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    /**
     * Kept to restore the static timeout after each test, so the raised value does not carry over
     * into other test classes.
     */
    private final long timeout = ActionUtil.timeoutMS;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
        PreferenceProvider.instance(context).setShowGuidePage(false);
        PreferenceProvider.instance(context).setVersionCode(450);
        // The advert's answer and image may take longer than the app's 1 s on a cold test JVM.
        ActionUtil.timeoutMS = 10000;
    }

    @After
    public void tearDown() {
        ActionUtil.timeoutMS = timeout;
    }

    private Activity launchIn(String city) throws Exception {
        PreferenceProvider.instance(context).setHomeCityName(city);
        app.launchApp();
        // Waits in 200 ms steps for at most 8 s, stopping once the countdown is visible or the top
        // activity is no longer the splash.
        for (int waited = 0; waited < 8000 && app.top() instanceof SplashActivity
                && app.top().findViewById(R.id.countdown_ll).getVisibility() != View.VISIBLE; waited += 200) {
            app.settle(200);
        }
        return app.top();
    }

    @Test
    public void theCurrentAdvertIsStoredAndShownWithItsCountdownAndItsImageOpensItsPage() throws Exception {
        Activity splash = launchIn("Shanghai");
        assertTrue(splash instanceof SplashActivity);
        // The countdown shows whole seconds left of the advert's 3; the range 1 to 3 allows for
        // time already spent.
        int seconds = Integer.parseInt(((TextView) splash.findViewById(R.id.countDown_tv)).getText().toString());
        assertTrue("countdown " + seconds, seconds >= 1 && seconds <= 3);
        assertNotNull(((ImageView) splash.findViewById(R.id.action_iv)).getDrawable());
        // The image is cached under the URL ActionUtil derives for the screen width, not under the
        // bare image URL.
        assertTrue(CacheController.getInstance(context).isCacheExisted(
                ActionUtil.getImageUrl(IMAGE, Utilities.getScreenWidthPixels(context))));

        // Tapping the image opens the advert's page in WindVaneActivity, with that page's URL as
        // entry_url.
        app.perform("click=action_iv");
        assertTrue(app.top() instanceof WindVaneActivity);
        assertEquals(PAGE, app.top().getIntent().getStringExtra("entry_url"));
    }

    @Test
    public void skipOpensTheMainScreenAtOnceAndTheCountdownOpensNoSecond() throws Exception {
        launchIn("Shanghai");
        app.perform("click=countdown_ll");
        Activity main = app.top();
        assertTrue(main instanceof Workspace);
        // 3.5 s outlasts the 3 s countdown; the same Workspace must still be on top, so the
        // countdown opened no second main screen.
        app.settle(3500);
        assertSame(main, app.top());
    }

    @Test
    public void whereOnlyAnExpiredAdvertIsAimedTheSplashGoesStraightOn() throws Exception {
        // No countdown ever shows here, so launchIn returns once the splash has moved on.
        Activity top = launchIn("Beijing");
        assertTrue(top instanceof Workspace);
    }
}
