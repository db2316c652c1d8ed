/*
 * Drives the app from its launch, through three guide swipes, to the category tab using Start's
 * step strings. It then checks the category list, the goods of a chosen category, the next page
 * loaded by scrolling, a sub-category filter and a sort. The goods helper unwraps the
 * HeaderViewListAdapter that the list view wraps around GoodsListAdapterV2 because the list has
 * header views. The names helper reads item names over a half-open index range and records null
 * where the adapter has no commodity at an index.
 */
package com.melteno.garsabex.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.GoodsListAdapterV2;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category tab: the tree, a category's goods, a sub-category filter, a sort and the next page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Test
    public void theTabShowsTheTreeAndAChosenCategoryPagedFilteredAndSorted() throws Exception {
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        // Each step is an "action=target" string and the steps are split on semicolons; the waits
        // give the guide and the tab time to load.
        for (String step : "swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;click=tab_category;wait=1000".split(";")) {
            app.perform(step);
        }
        assertEquals(5, ((ListView) app.top().findViewById(R.id.category_goods_selector)).getAdapter().getCount());

        app.perform("tap=Snacks & Drinks");
        app.settle(1000);
        // 39 is the category's total as the adapter reports it, even though only the first page of
        // rows has been fetched so far.
        assertEquals(39, goods().getCommodityCount());
        assertEquals(Arrays.asList("Potato Chips", "Salted Peanuts"), names(0, 2));
        // Row 35 is past the first page and past the first sub-category's 35 goods: the next page starts with the second.
        app.perform("scroll=category_goods_list:33");
        app.settle(1000);
        // Indexes 34 to 38 hold the last goods of the first sub-category, then the four goods of
        // the second, which come from the second page.
        assertEquals(Arrays.asList("Walnut Kernels", "Cola", "Green Tea", "Orange Juice", "Sparkling Water"), names(34, 39));

        app.perform("click=filter_secondary");
        app.perform("tap=Drinks & Tea");
        assertEquals(Arrays.asList("Cola", "Green Tea", "Orange Juice", "Sparkling Water"), names(0, 4));
        app.perform("click=filter_all");
        app.perform("tap=价格最低");
        // After filter_all and the tapped sort option, the same four drinks lead the list in a new
        // order.
        assertEquals(Arrays.asList("Green Tea", "Orange Juice", "Sparkling Water", "Cola"), names(0, 4));
    }

    private GoodsListAdapterV2 goods() {
        ListView list = (ListView) app.top().findViewById(R.id.category_goods_list);
        return (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<String> names(int from, int to) {
        List<String> names = new ArrayList<>();
        // The end index is exclusive, so names(0, 2) returns two entries.
        for (int i = from; i < to; i++) {
            names.add(goods().getCommodity(i) == null ? null : goods().getCommodity(i).getItemName());
        }
        return names;
    }
}
