/*
 * Checks the delivery address list opened from the home title bar. The first test logs in through
 * the captcha screen with a phone number and code. It then chooses each of two saved addresses in
 * turn and reads the application's Director to see the landmark id and the one-hour shop ids
 * change. Finally it opens the add-address page and the map from the list's buttons. The second
 * test builds the list activity directly, without a login, and expects the not-logged-in warning,
 * which opens the login screen when clicked.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.Address;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The delivery address list opened from the home title: choosing moves the home, its buttons open the new-address page and the map. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceAddressActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
    }

    /**
     * Runs a semicolon-separated script of step strings, in order, through the shared Start
     * driver.
     */
    private void steps(String steps) throws Exception {
        for (String step : steps.split(";")) {
            app.perform(step);
        }
    }

    /** Opens the list from the home title and chooses the address whose first part is the name. */
    private void choose(String name) throws Exception {
        steps("click=title_bar_location;wait=1500");
        ListAdapter addresses = ((ListView) app.top().findViewById(R.id.choice_address_listView)).getAdapter();
        // Exactly two saved addresses are expected; the loop taps the row whose first address part
        // matches the name, then waits for the home to reload.
        assertEquals(2, addresses.getCount());
        for (int i = 0; i < addresses.getCount(); i++) {
            if (name.equals(((Address) addresses.getItem(i)).getAddress_part1())) {
                steps("item=choice_address_listView:" + i + ";wait=2500");
            }
        }
        // If no row matched, no tap was made, the list stays on top and this check fails.
        assertTrue(app.top() instanceof Workspace);
    }

    @Test
    public void choosingASavedAddressReloadsTheHomeThereAndItsButtonsOpenTheNewAddressPageAndTheMap() throws Exception {
        app.launchApp();
        steps("swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;click=tab_user;click=goto_login_btn;"
                + "type=mobile_edit:13800000000;click=send_verify_code_btn;wait=1000;type=verify_code_edit:0000;click=commit_btn;"
                + "wait=2000;click=tab_home");
        // The Director is fetched once and read after each choice, so its values follow the latest
        // chosen address.
        Director director = ((OneApplication) context).getDirector();

        choose("Lujiazui Center");
        // Lujiazui Center gives landmark 103, served by shop 7 only; People's Square below gives
        // 101, served by shops 7 and 8.
        assertEquals("103", director.getLandmarkId());
        assertEquals("7", director.getOneHourShopIds());
        assertTrue(((TextView) app.top().findViewById(R.id.title_bar_location_text)).getText().toString().contains("Lujiazui"));

        choose("People's Square");
        assertEquals("101", director.getLandmarkId());
        assertEquals("7,8", director.getOneHourShopIds());

        steps("click=title_bar_location;wait=1500;click=choice_address_add_address");
        // The add button opens a web page whose entry_url extra names the address edit page.
        assertTrue(app.top().getIntent().getStringExtra("entry_url").contains("address-edit.html"));
        // back returns to the list before its map button is tapped.
        steps("back;click=choice_address_open_map;wait=1500");
        assertTrue(app.top() instanceof MapActivity);
    }

    @Test
    public void aNotLoggedInAnswerIsShownAndItsWarningOpensTheLogin() throws Exception {
        // The activity is built without launching the app or logging in, so the list's request
        // gets the not-logged-in answer.
        ChoiceAddressActivity list = Robolectric.buildActivity(ChoiceAddressActivity.class).setup().get();
        app.settle(1500);
        assertEquals("not login", ((TextView) list.findViewById(R.id.choice_address_warm_content)).getText().toString());
        // While the warning shows, the list view is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.choice_address_listView).getVisibility());

        list.findViewById(R.id.choice_address_warm).performClick();
        app.settle(500);
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
    }
}
