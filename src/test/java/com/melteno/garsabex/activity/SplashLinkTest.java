/*
 * Opens a web page in WindVaneActivity from an app link and from a push, both on a cold start and
 * while the main screen is already up. After each page, back must lead to the main screen. setUp
 * marks the guide as seen and picks a city with no splash advert, so launch goes straight through.
 * page() waits for the web screen, then finds its WebView and reads its last loaded URL.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A link to the app (garsabex:?{"params":{"url":…}}) and a push notification open their page, cold or running. */
@RunWith(RobolectricTestRunner.class)
public class SplashLinkTest {

    private static final String ABOUT = "http://www.flashmart.example/h5/about.html";
    private static final String COUPONS = "http://www.flashmart.example/h5/coupons.html?a=1";

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.install(context);
        PreferenceProvider.instance(context).setShowGuidePage(false);
        PreferenceProvider.instance(context).setVersionCode(450);
        // A city with no current splash advert, so the splash goes straight on.
        PreferenceProvider.instance(context).setHomeCityName("Beijing");
    }

    private static String link(String url) {
        return "open=garsabex://open?{\"params\":{\"url\":\"" + url + "\"}}";
    }

    /** The page the top screen's web view was asked to load, once it shows one. */
    private String page() throws Exception {
        // Polls in 200 ms steps for up to 5000 ms (25 settles), because a cold start passes
        // through the splash and the main screen before the web screen is on top.
        for (int waited = 0; waited < 5000 && !(app.top() instanceof WindVaneActivity); waited += 200) {
            app.settle(200);
        }
        Activity top = app.top();
        // The message names the screen that is on top if the wait ran out.
        assertTrue(String.valueOf(top), top instanceof WindVaneActivity);
        return shadowOf(webView(top.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search from the given view; the first WebView in child order is returned, or
     * null if there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLinkOnAColdStartOpensItsPageOverTheMainScreen() throws Exception {
        app.launchApp(Start.intent(link(ABOUT)));
        assertEquals(ABOUT, page());
        // Back must land on the main screen, which shows the page was opened over it rather than
        // in its place.
        app.perform("back");
        assertTrue(app.top() instanceof Workspace);
    }

    @Test
    public void aPushOnAColdStartOpensItsPageOverTheMainScreen() throws Exception {
        app.launchApp(Start.intent("push=" + COUPONS));
        assertEquals(COUPONS, page());
        app.perform("back");
        assertTrue(app.top() instanceof Workspace);
    }

    @Test
    public void whileTheAppRunsALinkAndAPushEachOpenTheirPage() throws Exception {
        app.launchApp();
        assertTrue(app.top() instanceof Workspace);
        app.perform(link(ABOUT));
        assertEquals(ABOUT, page());
        app.perform("back");
        app.perform("push=" + COUPONS);
        assertEquals(COUPONS, page());
        app.perform("back");
        assertTrue(app.top() instanceof Workspace);
    }
}
