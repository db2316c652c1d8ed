/*
 * Drives the app to its main screen and checks that the category screen opens on the right
 * category from two entry points: tapping a home block icon and starting a page from a category
 * link whose firstId is 3. Each test starts after setup has installed the app, launched it, swiped
 * through the guide pager three times and waited 2000 ms. assertShows reads the top activity's two
 * lists: the category selector's selected position, and the goods names from the goods list.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.CategoryListAdapter;
import com.melteno.garsabex.adapter.GoodsListAdapterV2;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.melteno.garsabex.toolkit.NewPageGenerator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category screen, opened on the category its address names (firstId): from a home block icon or a page's link. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Before
    public void toTheMainScreen() throws Exception {
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        // The script is split on semicolons and each step runs in order; the three swipes pass the
        // guide pages before the wait lets the home load.
        for (String step : "swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000".split(";")) {
            app.perform(step);
        }
    }

    @Test
    public void aBlockIconOpensItsCategory() throws Exception {
        // The block icons (the top categories in order: Fruit, Vegetables, ...) sit further down the home feed.
        for (int i = 0; i < 40 && app.inSight("select_good_item_1") == null; i++) {
            app.perform("scroll=one_hour_list");
        }
        app.perform("tap=select_good_item_1");
        assertShows(2, "Spinach", "Romaine Lettuce", "Carrot");
    }

    @Test
    public void aLinkToTheCategoryPageOpensTheNativeScreenOnItsCategory() throws Exception {
        // The category URL from the config gets firstId=3 appended, and assertShows below expects
        // selector position 3 to match it.
        String url = UrlProvider.getConfigUrl(app.top(), "newCategory") + "shopIds=7,8&firstId=3&page=new-app-page";
        NewPageGenerator.startNewPage(app.top(), url, null);
        app.settle(1000);
        assertShows(3, "Fresh Milk", "Greek Yogurt", "Free-range Eggs");
    }

    private void assertShows(int category, String... goods) {
        Activity top = app.top();
        assertTrue(top instanceof CategoryActivity);
        // The selector's selected position must equal the category index that the entry named.
        assertEquals(category, ((CategoryListAdapter) ((ListView) top.findViewById(R.id.category_goods_selector)).getAdapter()).getSelectedPosition());
        ListView list = (ListView) top.findViewById(R.id.category_goods_list);
        // The goods list carries header views, so its adapter is a HeaderViewListAdapter and the
        // goods adapter is the wrapped one.
        GoodsListAdapterV2 adapter = (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCommodityCount(); i++) {
            names.add(adapter.getCommodity(i).getItemName());
        }
        // The names are compared as a whole ordered list, so an extra, missing or reordered item
        // fails.
        assertEquals(Arrays.asList(goods), names);
    }
}
