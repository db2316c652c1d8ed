/*
 * Drives the app past the first-run guide, then opens the shop screen from the remote config's
 * shop_detail address with a shop id appended. It checks the shop name and the first goods of the
 * home page, then the goods list after a category is chosen. The goods() helper reads the list's
 * adapter again on each call, so each check sees the screen's current data.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.GoodsListAdapterV2;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.melteno.garsabex.toolkit.NewPageGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The shop screen, opened from a shop address (as an order's shop link opens it): its home page and goods by category. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Test
    public void aShopAddressOpensTheShopsHomePageAndItsGoodsByCategory() throws Exception {
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        // Three swipes move past the three guide pages to the main screen, as SplashActivityTest
        // checks; the wait lets the main screen settle before the shop page is opened over it.
        for (String step : "swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000".split(";")) {
            app.perform(step);
        }
        NewPageGenerator.startNewPage(app.top(), UrlProvider.getConfigUrl(app.top(), "shop_detail") + "&shopId=8", null);
        app.settle(1500);
        assertTrue(app.top() instanceof ShopActivity);
        assertEquals("Fresh Corner Jing'an", ((TextView) app.top().findViewById(R.id.shop_name)).getText().toString());
        assertEquals("Banana", goods().getCommodity(0).getItemName());

        app.perform("tap=Snacks & Drinks");
        app.settle(1000);
        // This category has 19 goods, so index 0 is the first and index 18 the last.
        assertEquals(19, goods().getCommodityCount());
        assertEquals("Tortilla Chips", goods().getCommodity(0).getItemName());
        assertEquals("Sparkling Water", goods().getCommodity(18).getItemName());
    }

    private GoodsListAdapterV2 goods() {
        ListView list = (ListView) app.top().findViewById(R.id.category_goods_list);
        // The list has header views, so getAdapter returns a HeaderViewListAdapter wrapping the
        // goods adapter; casting it straight to GoodsListAdapterV2 would throw ClassCastException.
        return (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
