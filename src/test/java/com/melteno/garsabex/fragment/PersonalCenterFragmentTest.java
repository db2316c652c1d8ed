/*
 * Drives the whole app from a fresh launch to the user tab through Start's step strings (click=,
 * type=, item=, swipe=, wait=, navigate=, back), then checks views, stored preferences, toasts and
 * intents that left the app. Each test calls openTab first; after that, logIn, openGridPage,
 * webPage and view all work on app.top(), whichever activity is in front at that moment. Waiting
 * goes through until, which settles the app in 50 ms steps and never fails by itself, so the
 * assertion after it is what reports a timeout. find and dots walk the view tree depth-first to
 * reach the web view and to count reminder dots.
 */
package com.melteno.garsabex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.provider.AppUpdateManager;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.melteno.garsabex.view.ReminderView;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;
import com.raldavik.login.mpwdreset.PwdResetActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The personal centre tab run from the program's start against the stub server (seed users Ann, Bob, Cora). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    /** Where the settings page's "Log out" button goes (the bridge's checkLogin, type logout). */
    private static final String LOGOUT = "daguanjia://operation?%7B%22action%22%3A%22checkLogin%22%2C%22params%22%3A"
            + "%7B%22type%22%3A%22logout%22%2C%22callback%22%3A%22onLogout%22%7D%7D";

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * One Start serves every helper: steps, the front activity, settling and the list of outgoing
     * intents all come from it.
     */
    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before each test, so the application context is installed before openTab launches
        // the app.
        Start.install(context);
    }

    @Test
    public void captchaLoginShowsTheUserAndLogoutOnTheSettingsPageBringsBackTheLoggedOutView() throws Exception {
        openTab();
        assertEquals(View.VISIBLE, view(R.id.not_login).getVisibility());
        logIn("13800000000");
        assertEquals(View.VISIBLE, view(R.id.already_login).getVisibility());
        assertEquals(View.GONE, view(R.id.not_login).getVisibility());
        assertEquals("Ann", ((TextView) view(R.id.user_info_edit)).getText().toString());
        assertEquals(View.GONE, view(R.id.set_pwd_tips).getVisibility());
        // The address entry, refused to a logged-out user, now opens the address page.
        assertEquals(UrlProvider.getConfigUrl(context, "addressManager"), openGridPage(0));
        // Returns to the tab so the grid is in front again for the settings entry.
        app.perform("back");

        // Index 7 is the settings entry; the logout bridge URL is then sent to its web page.
        assertEquals(UrlProvider.getConfigUrl(context, "setting"), openGridPage(7));
        app.perform("navigate=" + LOGOUT);
        // The bridge answers by loading the page's onLogout callback with 'true'; waiting for that
        // URL means the logout has finished before the tab is checked.
        until(() -> "javascript:onLogout('true')".equals(webPage()));
        app.perform("back");
        assertEquals(View.VISIBLE, view(R.id.not_login).getVisibility());
        assertEquals(View.GONE, view(R.id.already_login).getVisibility());
        PreferenceProvider preferences = PreferenceProvider.instance(context);
        assertFalse(preferences.getIsLogin());
        // After logout the mobile is an empty string, not null, while the cookies are null.
        assertEquals("", preferences.getMobile());
        assertNull(preferences.getCookies());
    }

    @Test
    public void aSessionTheServerHasEndedShowsAsLoggedOutWhenTheTabComesBack() throws Exception {
        openTab();
        logIn("13800000000");
        // A one-element array lets the callback set a flag that the test thread can poll; the
        // callback's arguments are ignored.
        final boolean[] ended = new boolean[1];
        // Ends the session through the login library instead of the tab's buttons.
        LoginContext.getInstance(context).logout("buyer", (response, code) -> ended[0] = true);
        until(() -> ended[0]);
        // Leaving for the home tab and coming back shows the fragment again, which is when the
        // test expects the logged-out view.
        app.perform("click=tab_home");
        app.perform("click=tab_user");
        until(() -> view(R.id.not_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.already_login).getVisibility());
        assertFalse(PreferenceProvider.instance(context).getIsLogin());
    }

    @Test
    public void aUserWithoutPasswordIsOfferedOneAndTheTipGoesOnceItIsSet() throws Exception {
        openTab();
        // A number built from the clock's last eight digits is new on each run; for example
        // 1700000012345 ms mod 100000000 is 12345, formatted as 00012345, giving 13700012345.
        String mobile = "137" + String.format("%08d", System.currentTimeMillis() % 100000000L);
        logIn(mobile);
        assertEquals(View.VISIBLE, view(R.id.set_pwd_tips).getVisibility());
        app.perform("click=set_pwd_btn");
        // The set-password button opens PwdResetActivity; the reference is kept to wait for it to
        // finish.
        Activity page = app.top();
        assertTrue(page instanceof PwdResetActivity);
        app.perform("click=send_verify_code_btn");
        // Every login and reset in these tests types 0000 as the verification code.
        app.perform("type=verify_code_edit:0000");
        app.perform("type=pwd_edit:garden42");
        app.perform("click=commit_btn");
        until(page::isFinishing);
        // Settling after the page closes lets the tab, now in front, update before its toast and
        // tip are read.
        app.settle(1000);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.set_pwd_tips).getVisibility());
        assertTrue(PreferenceProvider.instance(context).getHasPwd());
    }

    @Test
    public void aForgottenPasswordIsResetFromThePasswordPageAndBothLoginPagesCloseOnLogin() throws Exception {
        openTab();
        // Three pages are stacked here: captcha login, password login on top of it, then the reset
        // page.
        app.perform("click=goto_login_btn");
        Activity captchaPage = app.top();
        app.perform("type=mobile_edit:13900000000");
        app.perform("click=login_by_pwd_tv");
        Activity pwdPage = app.top();
        app.perform("click=forget_pwd_tv");
        Activity resetPage = app.top();
        app.perform("click=send_verify_code_btn");
        app.perform("type=verify_code_edit:0000");
        app.perform("type=pwd_edit:orchard77");
        app.perform("click=commit_btn");
        until(resetPage::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // Closing the reset page returns to the password page, not to the captcha page.
        assertEquals(pwdPage, app.top());
        app.perform("type=pwd_edit:orchard77");
        app.perform("click=commit_btn");
        // One login with the new password closes both the captcha page and the password page.
        until(captchaPage::isFinishing);
        assertTrue(pwdPage.isFinishing());
        app.settle(1000);
        // 13900000000 logs in as the seed user Bob.
        assertEquals("Bob", ((TextView) view(R.id.user_info_edit)).getText().toString());
    }

    @Test
    public void anEmptyOrMalformedMobileIsRefusedWithTheLoginPagesOwnMessage() throws Exception {
        openTab();
        app.perform("click=goto_login_btn");
        Activity page = app.top();
        TextView tips = (TextView) view(R.id.mobile_tips_tv);
        // A number that begins with 2 fails the format check at once, while it is typed.
        app.perform("type=mobile_edit:23800000000");
        assertEquals("请输入正确的手机号", tips.getText().toString());
        app.perform("click=send_verify_code_btn");
        // Sending with a malformed number leaves the button at its initial label.
        assertEquals("获取验证码", ((TextView) view(R.id.send_verify_code_btn)).getText().toString());
        // An empty value replaces the format message with the empty-number message.
        app.perform("type=mobile_edit:");
        assertEquals("请输入手机号", tips.getText().toString());
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Commit with an empty number keeps the page open, shows no toast and leaves the user
        // logged out.
        app.perform("click=commit_btn");
        assertFalse(page.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(PreferenceProvider.instance(context).getIsLogin());
    }

    @Test
    public void gridEntriesOpenTheirConfiguredPagesRateGoesToTheMarketAndTheHotlineDials() throws Exception {
        openTab();
        // Config tags by grid index: index 0 is skipped by the loop because the address page needs
        // a login, and index 4 is null because that entry opens the market instead of a web page.
        String[] tags = {"addressManager", "feedback", "fans_4.0", "businessCooperation_4.0", null, "qa", "about_us", "setting"};
        for (int i = 1; i < tags.length; i++) {
            if (tags[i] != null) {
                assertEquals(UrlProvider.getConfigUrl(context, tags[i]), openGridPage(i));
                app.perform("back");
            }
        }
        // Up to date: no update dot on settings.
        assertEquals(0, dots(view(R.id.uesr_gridview), "settingPoint", View.VISIBLE));
        // Logged out, the address entry asks for a login first.
        app.perform("item=uesr_gridview:0");
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
        app.perform("back");

        app.perform("item=uesr_gridview:4");
        // app.elsewhere keeps the intents that left the app in order, so the market intent is
        // first and the dial intent second.
        Intent market = app.elsewhere.get(0);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.melteno.garsabex", market.getDataString());
        app.perform("click=call_service");
        Intent dial = app.elsewhere.get(1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057100000000", dial.getDataString());
        assertEquals("057100000000", ((TextView) view(R.id.tv_number)).getText().toString());
        // A cell the grid hands back for another entry shows that entry.
        Adapter cells = ((AdapterView<?>) view(R.id.uesr_gridview)).getAdapter();
        // Getting position 1 with the cell made for position 0 as the view to reuse must rebind
        // the label; comparing it with a fresh cell for position 1 would show a reused cell still
        // carrying entry 0's text.
        TextView reused = cells.getView(1, cells.getView(0, null, null), null).findViewById(R.id.tv_item);
        TextView fresh = cells.getView(1, null, null).findViewById(R.id.tv_item);
        assertEquals(fresh.getText().toString(), reused.getText().toString());
    }

    @Test
    public void couponAndMessageDotsFollowTheServerAndGoOnceTheirPagesAreOpened() throws Exception {
        openTab();
        // The decor view of the tab's activity is kept so later counts cover every dot on the
        // screen; a null type counts dots of all types.
        View tab = app.top().getWindow().getDecorView();
        assertEquals(0, dots(tab, null, View.VISIBLE));
        // Cora has one unread message and one coupon she has not seen.
        logIn("13600000000");
        // The dots arrive after the server answers, so the test waits for the coupon dot before
        // reading the others.
        until(() -> dots(view(R.id.coupon_layout), "NewCouponPoint", View.VISIBLE) == 1);
        assertEquals(1, dots(view(R.id.user_message_layout), "NewMessagePoint", View.VISIBLE));
        assertEquals(1, dots(view(R.id.tab_user), "TabPoint", View.VISIBLE));

        app.perform("click=coupon_layout");
        assertTrue(webPage().startsWith(UrlProvider.getConfigUrl(context, "userCoupons")));
        app.perform("back");
        // Settling after back lets the tab update its dots before they are counted.
        app.settle(1000);
        assertEquals(0, dots(view(R.id.coupon_layout), "NewCouponPoint", View.VISIBLE));
        assertEquals(1, dots(view(R.id.user_message_layout), "NewMessagePoint", View.VISIBLE));
        // The tab's dot follows the coupon dot; the message dot stands alone.
        assertEquals(0, dots(view(R.id.tab_user), "TabPoint", View.VISIBLE));

        app.perform("click=user_message_layout");
        assertTrue(webPage().startsWith(UrlProvider.getConfigUrl(context, "messageCenter_4.0")));
        app.perform("back");
        app.settle(1000);
        // Once both pages have been opened, no dot of any type is visible anywhere on the tab.
        assertEquals(0, dots(tab, null, View.VISIBLE));
    }

    @Test
    public void anUpdateTheServerOffersPutsADotOnSettingsThatGoesOnceSettingsIsOpened() throws Exception {
        // The installed package is older than the server's latest version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "4.4.0";
        openTab();
        app.perform("click=umeng_update_id_cancel"); // "Later" on the update offer
        View grid = view(R.id.uesr_gridview);
        // Child 7 is the settings cell: its update dot is visible while the tab's dot stays
        // hidden, so the update dot does not reach the tab.
        assertEquals(1, dots(((ViewGroup) grid).getChildAt(7), "settingPoint", View.VISIBLE));
        assertEquals(0, dots(view(R.id.tab_user), "TabPoint", View.VISIBLE));
        openGridPage(7);
        app.perform("back");
        assertEquals(0, dots(grid, "settingPoint", View.VISIBLE));
        // Opening settings hides the dot for good, yet the app is still reported as needing the
        // update.
        assertFalse(AppUpdateManager.isRealShowPoint(context));
        assertTrue(AppUpdateManager.isAppNeedUpdate(context));
    }

    @Test
    public void nineQuickTapsOnTheHeaderOpenTheLogAndAPauseStartsTheCountAgain() throws Exception {
        openTab();
        View header = view(R.id.user_info_top);
        // Seven taps, a 600 ms pause, then eight taps: fifteen taps open nothing, so the pause
        // restarted the count; two more make nine quick taps after the pause and write exactly one
        // slog entry.
        tap(header, 7);
        Thread.sleep(600);
        tap(header, 8);
        assertTrue(ShadowLog.getLogsForTag("slog").isEmpty());
        tap(header, 2);
        assertEquals(1, ShadowLog.getLogsForTag("slog").size());
    }

    private void openTab() throws Exception {
        app.launchApp();
        // Three swipes pass the guide pages, then a two-second wait before the user tab is tapped
        // and the app settles one more second.
        String guide = "swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;";
        // Guide and tab steps are joined and split on ';', so each element is one step for
        // perform.
        for (String step : (guide + "click=tab_user;wait=1000").split(";")) {
            app.perform(step);
        }
    }

    /** From the tab's login button through the captcha page, back to the tab. */
    private void logIn(String mobile) throws Exception {
        app.perform("click=goto_login_btn");
        Activity page = app.top();
        app.perform("type=mobile_edit:" + mobile);
        app.perform("click=send_verify_code_btn");
        app.perform("type=verify_code_edit:0000");
        app.perform("click=commit_btn");
        // Waiting for the captcha page to close, then settling, leaves the tab in front showing
        // the logged-in view.
        until(page::isFinishing);
        app.settle(1000);
    }

    /** Taps a grid entry and returns the page the opened web screen loaded. */
    private String openGridPage(int index) throws Exception {
        app.perform("item=uesr_gridview:" + index);
        // Every grid entry used with this helper must open WindVaneActivity; otherwise there is no
        // web view to read.
        assertTrue(app.top() instanceof WindVaneActivity);
        return webPage();
    }

    private String webPage() {
        // Returns the last URL loaded into the first WebView of the front activity, which may be a
        // page address or a javascript: callback.
        return shadowOf(find(app.top().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Pre-order depth-first search: the view itself if it matches, else the first match among its
     * children in order, else null; for a view that is not a group the loop stops at once.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The reminder dots of a type (null: any) under a view with the given visibility. */
    private static int dots(View view, String type, int visibility) {
        // The view itself counts only if it is a ReminderView of the type with that visibility;
        // descendants are then added, so a dot nested at any depth is counted.
        int count = view instanceof ReminderView && (type == null || type.equals(((ReminderView) view).getViewType()))
                && view.getVisibility() == visibility ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += dots(((ViewGroup) view).getChildAt(i), type, visibility);
        }
        return count;
    }

    private View view(int id) {
        // Ids resolve in the front activity, so while a page is open they are looked up in that
        // page, not in the tab.
        return app.top().findViewById(id);
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private void until(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 50 ms, about five seconds of settling; stops as soon as done
        // holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            app.settle(50);
        }
    }
}
