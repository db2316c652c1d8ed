/*
 * Opens the category tab and checks the recommend list's sort and the pages its controls open. The
 * @Before method launches the app, swipes through three guide pages, waits, taps the category tab
 * and waits again. names reads the item names straight from the GoodsListAdapterV2 inside the
 * list's header adapter, and opened runs a step, reads the WindVaneActivity's entry_url without
 * its spm parameter, then goes back so the next step starts from the category screen.
 */
package com.melteno.garsabex.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.adapter.GoodsListAdapterV2;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category screen's own sort of the recommend list, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPresenterV2Test {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Before
    public void toTheCategoryTab() throws Exception {
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        for (String step : "swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;click=tab_category;wait=1000".split(";")) {
            app.perform(step);
        }
    }

    @Test
    public void theRecommendListIsSortedByTheShownPriceAlsoAfterAnotherCategory() throws Exception {
        // The expected order of the recommend list once sorted by the shown price.
        List<String> byPrice = Arrays.asList("Banana", "Fuji Apple", "Free-range Eggs", "Navel Orange", "Fresh Milk", "Cola", "Greek Yogurt");
        app.perform("click=filter_all");
        // The tapped text is the sort option's label as shown on screen.
        app.perform("tap=价格最低");
        assertEquals(byPrice, names());
        // After another category and back, the list is in its default order again, with Fuji Apple
        // first, and must sort the same way.
        app.perform("tap=Fruit");
        app.perform("tap=Picks for you");
        assertEquals("Fuji Apple", names().get(0));
        app.perform("click=filter_all");
        app.perform("tap=价格最低");
        assertEquals(byPrice, names());
    }

    @Test
    public void searchTheCartAndAGoodsRowOpenTheirPages() throws Exception {
        assertEquals("http://www.flashmart.example/h5/search.html?shopIds=7,8", opened("click=search"));
        assertEquals("http://www.flashmart.example/h5/cart.html?a=1", opened("click=cart_category"));
        assertEquals("http://www.flashmart.example/h5/detail.html?page=new-app-page&itemId=1001&shopId=7", opened("tap=Fuji Apple"));
    }

    /** The page the step opens in WindVaneActivity (without the statistics parameter), then back. */
    private String opened(String step) throws Exception {
        app.perform(step);
        assertTrue(app.top() instanceof WindVaneActivity);
        // Drops everything from &spm= on, so the statistics parameter and anything after it are
        // ignored.
        String url = app.top().getIntent().getStringExtra("entry_url").replaceAll("&spm=.*", "");
        app.perform("back");
        return url;
    }

    private List<String> names() {
        ListView list = (ListView) app.top().findViewById(R.id.category_goods_list);
        // The list has a header, so its adapter wraps GoodsListAdapterV2 in a
        // HeaderViewListAdapter.
        GoodsListAdapterV2 goods = (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < goods.getCommodityCount(); i++) {
            names.add(goods.getCommodity(i).getItemName());
        }
        return names;
    }
}
