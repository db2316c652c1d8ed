/*
 * Tests the home tab's states other than the feed by changing the stub settings and the network
 * before the app launches. placeAt copies the settings file named by the stub.settings property
 * into a temp file with new location lines and points the property at that file. restoreSettings
 * puts the original path back after each test so that one test's place does not leak into the
 * next. start launches the app, swipes past the guide and waits up to 30 s for a condition,
 * reporting the screen if the wait fails. The tests cover an offline retry, no fix, an unserved
 * city, no one-hour shops, a moved-location notice, a city advert and signing in.
 */
package com.melteno.garsabex.fragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.AdvActivity;
import com.melteno.garsabex.activity.MapActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.melteno.garsabex.view.ReminderView;
import com.raldavik.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The states the home tab shows besides the feed: where the user is (stub settings) and what the server says. */
@RunWith(RobolectricTestRunner.class)
public class HomeStatesTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    /**
     * Read once per test instance, before any test changes it; JUnit makes a new instance for each
     * test.
     */
    private final String settings = System.getProperty("stub.settings");
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
    }

    @After
    public void restoreSettings() {
        // Puts back the path saved at construction so the next test reads the shared settings file
        // again.
        System.setProperty("stub.settings", settings);
    }

    /** The location stand-in places the user at lat, lng, or gives no fix (null), as its settings file says. */
    private void placeAt(String lat, String lng) throws Exception {
        List<String> lines = new ArrayList<>();
        // Drops every location.* line, so a null latitude leaves the file with no location at all
        // and therefore no fix.
        for (String line : Files.readAllLines(Paths.get(settings), UTF_8)) {
            if (!line.startsWith("location.")) {
                lines.add(line);
            }
        }
        if (lat != null) {
            lines.add("location.latitude=" + lat);
            lines.add("location.longitude=" + lng);
        }
        // Each call writes a new temp file, so the shared settings file itself is never modified.
        Path file = Files.createTempFile("place", ".properties");
        Files.write(file, lines, UTF_8);
        System.setProperty("stub.settings", file.toString());
    }

    /** From the launcher past the guide, until the home shows what is awaited (a missing fix is given up after 5 s). */
    private void start(BooleanSupplier shown) throws Exception {
        app.launchApp();
        for (int i = 0; i < 3; i++) {
            app.perform("swipe=viewpager_guide");
        }
        // app.screen() is the failure message, showing what the screen held when the wait timed
        // out.
        assertTrue(app.screen(), app.settleUntil(shown, 30000));
    }

    private BooleanSupplier inSight(final String idName) {
        // The lambda looks the view up again at each check that settleUntil makes.
        return () -> app.inSight(idName) != null;
    }

    /** Takes the device off its network (null) or back onto it, and tells the app as Android does. */
    private void network(NetworkInfo info) {
        // Sets the active network through Robolectric's shadow; null means no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The app hears of the change through this broadcast, the same action the platform sends.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private int feedSize() {
        return ((PullToRefreshListView) app.top().findViewById(R.id.one_hour_list)).getRefreshableView().getCount();
    }

    @Test
    public void offlineTheHomeShowsTheNetworkErrorAndItsRetryLoadsTheFeedOnceOnline() throws Exception {
        // The current network is kept so the test can put the device back online after the app has
        // started.
        NetworkInfo online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        // id_iv_right is the retry control that the network error state shows.
        start(inSight("id_iv_right"));
        network(online);
        app.settle(500);
        app.perform("click=id_iv_right");
        // More than 20 rows means the feed loaded after the retry.
        assertTrue(app.settleUntil(() -> app.inSight("one_hour_list") != null && feedSize() > 20, 30000));
    }

    @Test
    public void withoutAFixTheHomeOffersToSearchAnAddressOrTurnOnLocation() throws Exception {
        placeAt(null, null);
        start(inSight("state_open_locate_service"));
        app.perform("click=state_open_locate_service");
        // Clicking the open-location button sets the location-back preference.
        assertTrue(PreferenceProvider.instance(context).isLocationBack());
        app.perform("click=state_manual_search_address");
        assertTrue(app.top() instanceof MapActivity);
    }

    @Test
    public void aPlaceInACityNotServedShowsSo() throws Exception {
        placeAt("39.9042", "116.4074");
        // ok_button marks the not-served state, and the feed stays empty.
        start(inSight("ok_button"));
        assertEquals(0, feedSize());
    }

    @Test
    public void aPlaceWithoutOneHourShopsShowsSoAndHidesTheCart() throws Exception {
        placeAt("31.03", "121.22");
        start(inSight("image_ok"));
        // With no one-hour shops, the cart icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, app.top().findViewById(R.id.cart_home).getVisibility());
    }

    @Test
    public void startingAwayFromTheSavedPlaceShowsTheLocationChangedNotice() throws Exception {
        ((OneApplication) context).getDirector().setLandmark(JSON.parseObject("{\"id\":101,\"landmarkId\":\"101\","
                + "\"landmarkName\":\"People's Square\",\"lat\":\"31.2317\",\"lng\":\"121.4726\"}", Landmark.class), false);
        // This fix lies away from the saved landmark set just above, and that difference is what
        // makes the notice show at start.
        placeAt("31.2397", "121.4998");
        start(() -> app.top() instanceof Workspace
                && app.top().findViewById(R.id.layout_notify_container).getVisibility() == View.VISIBLE);
        assertEquals("You seem to be near Lujiazui Center now",
                ((TextView) app.top().findViewById(R.id.notify_text)).getText().toString());
    }

    @Test
    public void theFocusAdvertForTheCityPopsUpOnceAndClosingItReturnsHome() throws Exception {
        placeAt("30.2590", "120.1650");
        // For this place the advert activity comes up by itself after launch.
        start(() -> app.top() instanceof AdvActivity);
        // The intent extras carry the advert's link and the address of its image.
        assertTrue(app.top().getIntent().getStringExtra("adv_content").endsWith("&firstId=1"));
        assertTrue(app.top().getIntent().getStringExtra("adv_image").startsWith("http://www.flashmart.example/img/ad/focus-strawberry.png"));
        app.perform("click=adv_close");
        assertTrue(app.top() instanceof Workspace);
        // A pull reload after the advert is closed must not bring it back, which shows it pops up
        // only once.
        app.perform("pull=one_hour_list");
        app.settle(2000);
        assertTrue(app.top() instanceof Workspace);
    }

    @Test
    public void signingInBringsTheServerCartAndTheMessageDot() throws Exception {
        start(inSight("one_hour_list"));
        app.perform("click=tab_user");
        app.perform("click=goto_login_btn");
        // Logs in through the app's own screens by typing the number and the code into their
        // fields.
        app.perform("type=mobile_edit:13500000000");
        app.perform("click=send_verify_code_btn");
        app.perform("type=verify_code_edit:0000");
        app.perform("click=commit_btn");
        app.settle(2000);
        app.perform("click=tab_home");
        ViewGroup msg = (ViewGroup) app.top().findViewById(R.id.title_bar_msg_father);
        // The reminder dot is taken as the message container's last child.
        final View dot = msg.getChildAt(msg.getChildCount() - 1);
        assertTrue(dot instanceof ReminderView);
        // The wait's result is not asserted; the two assertions below report which of the two
        // conditions missed.
        app.settleUntil(() -> CartManager.getInstance(context).getSum() == 3 && dot.getVisibility() == View.VISIBLE, 20000);
        // 3 is the cart sum the stub server holds for this user.
        assertEquals(3, CartManager.getInstance(context).getSum());
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
