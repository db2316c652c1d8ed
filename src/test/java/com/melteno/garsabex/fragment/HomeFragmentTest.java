/*
 * Exercises the home tab's feed against the stub server's seed data. setUp launches the app,
 * swipes past the three guide pages and waits up to 30 s until Workspace is on top with the
 * one-hour list in sight and not empty, so every test starts on a loaded feed. The helpers read
 * the feed through HomeListAdapter's contents, collect the item ids of favorite rows in order,
 * scroll until a view id comes into sight, and read string extras from the top activity's intent.
 * The tests cover the row types, paging, pull to refresh, the back-to-top button, adding to the
 * cart from a cell, and taps that open other screens.
 */
package com.melteno.garsabex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.CategoryActivity;
import com.melteno.garsabex.activity.ShopActivity;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.adapter.HomeListAdapter;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.model.FavoriteHeaderShow;
import com.melteno.garsabex.model.FavoriteShow;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.model.HeadRowV4_5;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowHead;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The home tab from the program's start at People's Square (stub settings), with the stub server's seed data. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Before
    public void setUp() throws Exception {
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        for (int i = 0; i < 3; i++) {
            app.perform("swipe=viewpager_guide");
        }
        // settleUntil returns false on a timeout; asserting it here makes a feed that never loads
        // fail in setUp instead of inside each test.
        assertTrue(app.settleUntil(() -> app.top() instanceof Workspace && app.inSight("one_hour_list") != null && feed().size() > 0, 30000));
    }

    private ListView list() {
        // The pull-to-refresh view wraps the ListView that actually holds the adapter.
        return ((PullToRefreshListView) app.top().findViewById(R.id.one_hour_list)).getRefreshableView();
    }

    private List<MartShowRow> feed() {
        return ((HomeListAdapter) list().getAdapter()).getContents();
    }

    private List<Long> picks() {
        List<Long> picks = new ArrayList<>();
        // Only FavoriteShow.FavoriteRow rows hold picks. Their cells are cast to GoodsCell to read
        // the item ids, kept in feed order.
        for (MartShowRow row : feed()) {
            if (row instanceof FavoriteShow.FavoriteRow) {
                for (MartShowCell cell : row.getMartShowCells()) {
                    picks.add(((GoodsCell) cell).getItemId());
                }
            }
        }
        return picks;
    }

    private void scrollTo(String idName) throws Exception {
        // Gives up after 40 scrolls; the caller's next tap or lookup then fails if the view never
        // came into sight.
        for (int i = 0; i < 40 && app.inSight(idName) == null; i++) {
            app.perform("scroll=one_hour_list");
        }
    }

    private String extra(String name) {
        return app.top().getIntent().getStringExtra(name);
    }

    @Test
    public void theFeedShowsEveryRowTypeOfTheSeedWithItsItems() throws Exception {
        assertEquals("送到: People's Squ...", ((TextView) app.top().findViewById(R.id.title_bar_location_text)).getText().toString());
        HomeListAdapter adapter = (HomeListAdapter) list().getAdapter();
        Set<Integer> types = new TreeSet<>();
        // Each row's view is also built, so a row type whose view cannot be made fails here and
        // not only in the type set.
        for (int i = 0; i < adapter.getCount(); i++) {
            MartShowRow row = feed().get(i);
            types.add(row.getViewType());
            assertNotNull(adapter.getView(i, null, list()));
            // Header rows may hold no cells, but every other row must hold at least one; the
            // failure message names the row's class.
            if (!(row instanceof MartShowHead || row instanceof FavoriteHeaderShow || row instanceof HeadRowV4_5)) {
                assertFalse(row.getClass().getName(), row.getMartShowCells().isEmpty());
            }
        }
        // The seed covers these twenty view types, with 5 and 7 absent. A type dropped from or
        // added to the feed changes this set.
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2, 3, 4, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21)), types);
    }

    @Test
    public void theNextPageIsAddedBelowTheFirstAndScrollingReachesIt() throws Exception {
        // page 1 carries four picks, page 2 the next two
        app.settleUntil(() -> picks().size() > 4, 10000);
        // The result of the wait above is not asserted, so this equality check is what fails if
        // the second page never arrives.
        assertEquals(Arrays.asList(1001L, 1002L, 1101L, 1005L, 1103L, 1006L), picks());
        // Scrolls at most 40 times, until the last adapter position is visible.
        for (int i = 0; i < 40 && list().getLastVisiblePosition() < list().getCount() - 1; i++) {
            app.perform("scroll=one_hour_list");
        }
        assertEquals(list().getCount() - 1, list().getLastVisiblePosition());
    }

    @Test
    public void pullingTheListDownReloadsTheFeed() throws Exception {
        MartShowRow first = feed().get(0);
        int count = feed().size();
        app.perform("pull=one_hour_list");
        // The reload counts as done when the feed has the same size but a different first row
        // object, meaning the rows were rebuilt rather than kept.
        assertTrue(app.settleUntil(() -> feed().size() == count && first != feed().get(0), 15000));
    }

    @Test
    public void theBackToTopButtonShowsFurtherDownAndReturnsToTheTop() throws Exception {
        View button = app.top().findViewById(R.id.btnBackTop);
        // Scrolls at most 20 times, until the first visible position reaches 4; by then the button
        // is expected to be visible.
        for (int i = 0; i < 20 && list().getFirstVisiblePosition() < 4; i++) {
            app.perform("scroll=one_hour_list");
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        app.perform("click=btnBackTop");
        // The click returns the list to position 0 at once, which hides the button again.
        assertEquals(0, list().getFirstVisiblePosition());
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void addingFromACellCountsInTheCellAndTheCartWhichOpensTheTradePage() throws Exception {
        scrollTo("favorite_goods_plus_only");
        // The same goods can stand in more than one row: the second tap goes to the cell the first one counted in.
        View cell = (View) app.inSight("favorite_goods_plus_only").getParent();
        app.perform("tap=favorite_goods_plus_only");
        cell.findViewById(R.id.favorite_goods_plus).performClick();
        app.settle(500);
        assertEquals("2", ((TextView) cell.findViewById(R.id.favorite_goods_num)).getText().toString());
        CartManager cart = CartManager.getInstance(app.top());
        assertEquals(2, cart.getSum());
        // getItemids is expected to be "<itemId>-2" for one item counted twice, so stripping "-2"
        // leaves the id; for example, "1001-2" gives 1001.
        long item = Long.parseLong(cart.getItemids().replace("-2", ""));
        for (MartShowRow row : feed()) {
            // Every favorite row whose first cell is that item must show the count 2, not only the
            // row that was tapped.
            if (row instanceof FavoriteShow.FavoriteRow && ((GoodsCell) row.getMartShowCells().get(0)).getItemId() == item) {
                assertEquals(2, row.getMartShowCells().get(0).getGoodsCount());
            }
        }
        app.perform("click=cart_home");
        assertTrue(app.top() instanceof WindVaneActivity);
        // The cart icon opens the cart web page in WindVaneActivity and passes the page's address
        // as entry_url.
        assertTrue(extra("entry_url").startsWith("http://www.flashmart.example/h5/cart.html?a=1"));
    }

    @Test
    public void tapsOpenTheShopTheCategoryOrTheWebPageTheirLinksName() throws Exception {
        scrollTo("select_good_item_0");
        // Each tap is checked by the activity it opens and by the id its link carries in an extra;
        // back returns to the feed before the next scroll.
        app.perform("tap=select_good_item_0");
        assertTrue(app.top() instanceof CategoryActivity);
        assertTrue(extra("category_url"), extra("category_url").contains("&firstId=1"));
        app.perform("back");
        scrollTo("self_shop_item1");
        app.perform("tap=self_shop_item1");
        assertTrue(app.top() instanceof ShopActivity);
        assertTrue(extra("shop_url").contains("&shopId=7"));
        app.perform("back");
        scrollTo("dailybuy_pic0");
        app.perform("tap=dailybuy_pic0");
        assertTrue(app.top() instanceof WindVaneActivity);
        assertTrue(extra("entry_url").startsWith("http://www.flashmart.example/h5/detail.html?page=new-app-page&itemId=1001"));
    }
}
