/*
 * Tests the orders tab against a stub server that is reached over real HTTP. setUp turns off the
 * guide through preferences, resets the static tab index and waits for Workspace. Each test then
 * creates users and orders directly at the stub with http, giving each order its status by posting
 * step endpoints, and reads the tab's three pages by position through their adapters. The http
 * helper saves the last Set-Cookie header in a field that logIn reads, so logIn has to parse it
 * right after its own login request. Row views are built straight from a page's adapter, so the
 * clicks run the adapter's listeners without any scrolling.
 */
package com.melteno.garsabex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melteno.garsabex.BuildConfig;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.ShopActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.model.OrderInfo;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.login.context.LoginContext;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;
import com.raldavik.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/** The orders tab from the launcher: its three lists, row actions and pages for a logged-in user, and without one. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    private static final String WWW = "http://www.flashmart.example";
    private static final String LOGIN = "http://www.shop.example/member/ka/";

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;
    private Workspace workspace;
    /**
     * The Set-Cookie header of the most recent http call, overwritten on each call and null when
     * the answer sets none; only logIn reads it.
     */
    private String setCookie;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
        // With the guide off and the current version code saved, launch is expected to reach
        // Workspace without the guide pages.
        PreferenceProvider.instance(context).setShowGuidePage(false);
        PreferenceProvider.instance(context).setVersionCode(BuildConfig.VERSION_CODE);
        // A new process opens on the home tab; the static tab index outlives the test before (FreshApp keeps ints).
        Workspace.mCurrentPage = Workspace.PAGE_HOME;
        app.launchApp();
        // Waits at most 40 × 250 ms = 10 s; if Workspace never comes up, the cast below fails.
        for (int i = 0; i < 40 && !(app.top() instanceof Workspace); i++) {
            app.settle(250);
        }
        workspace = (Workspace) app.top();
    }

    @Test
    public void notLoggedInTheTabAsksToLogInAndItsButtonOpensTheCaptchaLogin() throws Exception {
        app.perform("click=tab_order");
        // With no user, the tab shows its error container holding the state_ok button instead of
        // the lists.
        View errors = orders().getView().findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, errors.getVisibility());
        assertEquals(View.VISIBLE, errors.findViewById(R.id.state_ok).getVisibility());

        app.perform("click=state_ok");
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
    }

    @Test
    public void eachListHoldsItsOwnStatusesWithTheirSubOrders() throws Exception {
        String sid = newUser();
        // Two goods are ordered so that the row check further down has two lines to find.
        long unpaid = order(sid, "{\"1004\":1,\"1003\":1}");
        // Each later order is one carrot taken through steps, and the sequence decides which list
        // holds it; for example, pay then cancel lands in the third list.
        long paid = order(sid, null, "pay");
        long delivering = order(sid, null, "pay", "deliver");
        long done = order(sid, null, "pay", "deliver", "/trade/order/confirmOrder");
        long refunding = order(sid, null, "pay", "cancel");
        long closed = order(sid, null, "cancel");

        app.perform("click=tab_order");
        // Swiping to the last page lets every page load before the lists are read.
        app.perform("swipe=view_pager");
        app.perform("swipe=view_pager");
        // The expected order is creation order, so sorting by id assumes the stub hands out
        // ascending ids.
        assertEquals(Arrays.asList(unpaid, paid, delivering), sorted(ids(0)));
        assertEquals(Collections.singletonList(done), ids(1));
        assertEquals(Arrays.asList(refunding, closed), sorted(ids(2)));

        // The unpaid order's row lists both its goods, as a row inside the list is measured.
        View row = row(0, ids(0).indexOf(unpaid));
        // Measuring at an exact width of 480 and laying the row out makes the inner goods list
        // create its child rows, which an unmeasured row lacks.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        ListView goods = (ListView) row.findViewById(R.id.order_goods_list);
        assertEquals(2, goods.getChildCount());
        assertEquals("Carrot", ((TextView) goods.getChildAt(0).findViewById(R.id.good_title)).getText().toString());
        assertEquals("Spinach", ((TextView) goods.getChildAt(1).findViewById(R.id.good_title)).getText().toString());
    }

    @Test
    public void aLongListLoadsItsNextPageWhenItsLastRowComesIntoView() throws Exception {
        // This stub user already has orders, and the done list's first page holds 15 of them.
        logIn("13700000000", "&pwd=123456&loginType=pwd");
        app.perform("click=tab_order");
        app.perform("swipe=view_pager");
        assertEquals(15, ids(1).size());

        // Selecting index 14, the last row, brings it into view and triggers the next page, giving
        // 15 + 2 = 17 rows.
        list(1).setSelection(14);
        app.settle(1500);
        List<Long> ids = ids(1);
        assertEquals(17, ids.size());
        // 9217 is the last id on the second page of this user's data at the stub.
        assertEquals(9217L, (long) ids.get(16));
    }

    @Test
    public void confirmingReceiptAndDeletingChangeTheServerAndTheListsFollow() throws Exception {
        String sid = newUser();
        long id = order(sid, null, "pay", "deliver");
        app.perform("click=tab_order");

        // Confirming receipt sets status 4 at the server, removes the order from the first list
        // and opens the evaluate page.
        clickAndConfirm(row(0, 0), R.id.confirm_order_btn);
        assertEquals(4, statusAtServer(sid, id));
        assertFalse(ids(0).contains(id));
        assertEquals(WWW + "/h5/evaluate.html?a=1&bizOrderId=" + id + "&isGroup=0", page());
        // back leaves the web page, and one swipe shows the done list where the order now sits.
        app.perform("back");
        app.perform("swipe=view_pager");
        assertEquals(Collections.singletonList(id), ids(1));

        clickAndConfirm(row(1, 0), R.id.delete_order_btn);
        // -1 from statusAtServer means the deleted order has dropped out of the server's list.
        assertEquals(-1, statusAtServer(sid, id));
        assertFalse(ids(1).contains(id));
        assertEquals(context.getString(R.string.string_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrdersButtonsOpenItsPages() throws Exception {
        String sid = newUser();
        long done = order(sid, null, "pay", "deliver", "/trade/order/confirmOrder");
        // The unpaid order is the only one in the first list, so row(0, 0) is that order.
        long unpaid = order(sid, null);
        app.perform("click=tab_order");

        // A click on the row itself opens the order detail page with status 0.
        row(0, 0).performClick();
        assertEquals(WWW + "/h5/order.html?a=1&bizOrderId=" + unpaid + "&status=0", page());
        app.perform("back");
        row(0, 0).findViewById(R.id.go_pay).performClick();
        assertEquals(WWW + "/h5/pay.html?a=1&biz_order_ids=" + unpaid + "&isGroup=0", page());
        app.perform("back");
        // The shop header is hidden by the adapter; its listener still opens the native shop screen.
        row(0, 0).findViewById(R.id.order_shop_container).performClick();
        app.settle(300);
        assertTrue(app.top() instanceof ShopActivity);
        assertTrue(app.top().getIntent().getStringExtra("shop_url").endsWith("&shopId=7"));
        app.perform("back");

        app.perform("swipe=view_pager");
        // The done order is the only order in the second list.
        row(1, 0).findViewById(R.id.comment).performClick();
        assertEquals(WWW + "/h5/evaluate.html?a=1&bizOrderId=" + done + "&isGroup=0", page());
    }

    @Test
    public void aFormingGroupOrderOpensItsGroupAndInvitingGoesToWeChatWhichIsNotThere() throws Exception {
        logIn("13800000000", "&pwd=123456&loginType=pwd");
        app.perform("click=tab_order");
        // 9008 is a forming group order in this stub user's data.
        View row = row(0, ids(0).indexOf(9008L));
        assertEquals(View.VISIBLE, row.findViewById(R.id.invite_to_group).getVisibility());

        row.findViewById(R.id.order_group_detail).performClick();
        assertEquals(WWW + "/h5/group.html?a=1&groupId=7001", page());
        app.perform("back");

        row.findViewById(R.id.invite_to_group).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.title_id);
        // The invite dialog's title is checked only for its fixed prefix and the count.
        assertTrue(((TextView) dialog).getText().toString().startsWith("还差2人"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
        app.settle(500);
        // The share cannot go ahead, and the app shows its not-installed toast.
        assertEquals(context.getString(R.string.save_share_weixin_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLuckGameToastShowsWhenTheServerHasAnOrderToDrawFor() throws Exception {
        String sid = newUser();
        app.perform("click=tab_order");
        View toast = orders().getView().findViewById(R.id.order_coupon_toast);
        // With no order to draw for yet, the toast stays GONE.
        assertEquals(View.GONE, toast.getVisibility());

        long id = order(sid, null, "pay");
        // Leaving and reopening the tab makes it ask the server again, this time with a paid order
        // present.
        app.perform("click=tab_home");
        app.perform("click=tab_order");
        assertEquals(View.VISIBLE, toast.getVisibility());
        toast.performClick();
        assertEquals(WWW + "/h5/improve-order.html?a=1&orderId=" + id, page());
    }

    @Test
    public void whatTheServerRefusesOrLacksIsShown() throws Exception {
        String sid = newUser();
        app.perform("click=tab_order");
        TextView empty = (TextView) page(0).getView().findViewById(R.id.order_empty_content);
        // A new user sees the first page's empty text.
        assertEquals(context.getString(R.string.string_no_undone_text), empty.getText().toString());

        // Confirmed and deleted on another device: the app's own attempts are refused and the rows stay.
        long delivered = order(sid, null, "pay", "deliver");
        long closed = order(sid, null, "cancel");
        // Reloads the first page so that the two new orders appear in it.
        page(0).initOrderList();
        app.perform("swipe=view_pager");
        app.perform("swipe=view_pager");
        // These calls change the orders at the server without the app knowing, so its rows still
        // show the old state.
        http(WWW + "/trade/order/confirmOrder", sid, "{\"bizOrderId\":" + delivered + "}");
        http(WWW + "/trade/order/deleteOrder", sid, "{\"bizOrderId\":" + closed + "}");
        clickAndConfirm(row(0, ids(0).indexOf(delivered)), R.id.confirm_order_btn);
        assertEquals(context.getString(R.string.string_confirm_order_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(ids(0).contains(delivered));
        clickAndConfirm(row(2, 0), R.id.delete_order_btn);
        assertEquals(context.getString(R.string.string_delete_fail), ShadowToast.getTextOfLatestToast());
        // The closed order stays in the third list after the refused delete.
        assertEquals(Collections.singletonList(closed), ids(2));

        // The session ended at the server (signed out elsewhere): a refresh shows the log-in view, no orders.
        http(LOGIN + "logout.do", sid, "{}");
        page(0).initOrderList();
        app.settle(1000);
        assertEquals(View.VISIBLE, orders().getView().findViewById(R.id.error_container).getVisibility());
        assertTrue(ids(0).isEmpty());
    }

    // ------------------------------------------------------------------ the stub server and the screen

    /** Logs in at the stub and records it as the login screen does: the answer and the session cookie. */
    private String logIn(String mobile, String how) throws Exception {
        String answer = http(LOGIN + "login.do?mobile=" + mobile + how, null, null);
        // The session id is the text between "sid=" and the first ';' of the login answer's
        // Set-Cookie header; for example, "sid=abc; Path=/" gives "abc".
        String sid = setCookie.substring("sid=".length(), setCookie.indexOf(';'));
        List<String> cookies = Collections.singletonList("sid=" + sid);
        // Hands the app the same cookie and login answer that a login on screen would store.
        LoginContext.getInstance(workspace).setCookies(cookies);
        LoginHelper.loginSuccees(workspace, answer, cookies);
        app.settle(500);
        return sid;
    }

    /** A new user, registered by logging in with a captcha, with no orders yet. */
    private String newUser() throws Exception {
        // The suffix runs from 10000000 to 99999999, so "135" plus eight digits makes an 11-digit
        // number that is very likely new on each run.
        String mobile = "135" + (10000000 + new Random().nextInt(90000000));
        // A code is requested first for this number, before the captcha login that follows.
        http(LOGIN + "sendAuthCodeV1.do?mobile=" + mobile, null, null);
        return logIn(mobile, "&captcha=0000");
    }

    /** Orders goods (a carrot unless given) at the stub and takes the order through steps (the stub's own paths). */
    private long order(String sid, String items, String... steps) throws IOException {
        // Items are a JSON map from item id to quantity; when none are given, the body orders one
        // of item 1004.
        String body = "{\"items\":" + (items == null ? "{\"1004\":1}" : items) + "}";
        // The new order's id is read from entry.bizOrderId in the create answer.
        long id = JSON.parseObject(http(WWW + "/h5api/order/create", sid, body)).getJSONObject("entry").getLongValue("bizOrderId");
        for (String step : steps) {
            // A step that starts with "/" is a full path, and any other step is a name under
            // /h5api/order/; for example, "pay" posts to /h5api/order/pay. Each step posts the
            // order id.
            http(WWW + (step.startsWith("/") ? step : "/h5api/order/" + step), sid, "{\"bizOrderId\":" + id + "}");
        }
        return id;
    }

    /** The order's status at the server, -1 when the user's lists no longer hold it. */
    private int statusAtServer(String sid, long id) throws IOException {
        // An empty statusList with a page size of 100 asks for every status on one page, so orders
        // past the hundredth would not be seen.
        String query = "{\"statusList\":[],\"pageNum\":\"1\",\"pageSize\":\"100\"}";
        for (Object o : JSON.parseObject(http(WWW + "/trade/buyer/order/queryOrderList", sid, query)).getJSONArray("entry")) {
            if (((JSONObject) o).getLongValue("bizOrderId") == id) {
                return ((JSONObject) o).getIntValue("status");
            }
        }
        return -1;
    }

    private String http(String url, String sid, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (sid != null) {
            connection.setRequestProperty("Cookie", "sid=" + sid);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // Saved on every call, whether or not the caller needs it.
        setCookie = connection.getHeaderField("Set-Cookie");
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole body as a single token.
            return in.useDelimiter("\\A").next();
        }
    }

    private OrderFragment orders() {
        // Searches the Workspace's fragments and throws AssertionError if there is no orders tab,
        // so the test fails plainly.
        for (Fragment f : workspace.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                return (OrderFragment) f;
            }
        }
        throw new AssertionError("no orders tab");
    }

    private OrderContainer page(int position) {
        for (Fragment page : orders().getChildFragmentManager().getFragments()) {
            // Pages are matched by getPosition, not by their order in the child fragment manager.
            if (page instanceof OrderContainer && ((OrderContainer) page).getPosition() == position) {
                return (OrderContainer) page;
            }
        }
        throw new AssertionError("no order page " + position);
    }

    private ListView list(int position) {
        return ((PullToRefreshListView) page(position).getView().findViewById(R.id.order_list)).getRefreshableView();
    }

    private List<Long> ids(int position) {
        List<Long> ids = new ArrayList<>();
        // page(position) is looked up again on every pass of the loop.
        for (int i = 0; i < page(position).getAdapter().getCount(); i++) {
            ids.add(((OrderInfo) page(position).getAdapter().getItem(i)).getBizOrderId());
        }
        return ids;
    }

    private static List<Long> sorted(List<Long> ids) {
        // Sorts the given list in place and returns the same list.
        Collections.sort(ids);
        return ids;
    }

    /** The row the page's adapter makes for its index-th order. */
    private View row(int position, int index) {
        // Builds a new view on each call, so two calls with the same index give different view
        // objects.
        return page(position).getAdapter().getView(index, null, (ViewGroup) list(position));
    }

    /** Clicks the row's button and OK in the confirm dialog it opens, then lets the server answer. */
    private void clickAndConfirm(View row, int button) throws Exception {
        row.findViewById(button).performClick();
        // Expects the button to have opened a dialog and clicks that dialog's ok_id.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_id).performClick();
        app.settle(1500);
    }

    /** The web page the app opened last (a page has no text under Robolectric, so its address). */
    private String page() throws Exception {
        app.settle(300);
        Activity top = app.top();
        // Returns null when no new screen opened over Workspace; otherwise returns the top
        // activity's entry_url extra.
        return top == workspace ? null : top.getIntent().getStringExtra("entry_url");
    }
}
