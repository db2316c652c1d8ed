/*
 * Passes the guide, opens the category tab and one category, then adds goods with their plus
 * buttons. A plain item goes into the cart at once. A special-price item first needs a login and
 * then stops at the server's per-customer limit. run() performs a ;-separated list of steps, and
 * goods() finds a list row by name, failing the test if none matches.
 */
package com.melteno.garsabex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.model.Commodity;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Adding to the cart from the goods list, with the server's limit check for special-price goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListAdapterTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();

    @Test
    public void plainGoodsAreAddedAndLimitedOnesAfterLoginUntilTheServerRefusesWithItsMessage() throws Exception {
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        run("swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;click=tab_category;wait=1000;tap=Dairy & Eggs");
        // The part after @ names the row whose button is clicked.
        app.perform("click=goods_plus_only@Fresh Milk");
        assertEquals(1, goods("Fresh Milk").getGoodsCount());

        // Free-range Eggs: special price, at most 2 per customer, and Ann (13800000000) has bought 1 already.
        app.perform("click=goods_plus_only@Free-range Eggs");
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
        // Logs in with a password rather than a captcha.
        run("click=login_by_pwd_tv;type=mobile_edit:13800000000;type=pwd_edit:123456;click=commit_btn;wait=1000");
        assertTrue(app.top() instanceof Workspace);
        // The click that led to the login screen added nothing to the cart.
        assertEquals(0, goods("Free-range Eggs").getGoodsCount());
        app.perform("click=goods_plus_only@Free-range Eggs");
        assertEquals(1, goods("Free-range Eggs").getGoodsCount());
        app.perform("click=goods_plus@Free-range Eggs");
        // One bought earlier plus one in the cart reaches the limit of 2, so the server refuses
        // and the count stays 1.
        assertEquals(1, goods("Free-range Eggs").getGoodsCount());
        // Looks for the server's refusal message on screen.
        app.findText("Limited to 2 per customer");
    }

    private void run(String steps) throws Exception {
        for (String step : steps.split(";")) {
            app.perform(step);
        }
    }

    private Commodity.CommodityCell goods(String name) {
        ListView list = (ListView) app.top().findViewById(R.id.category_goods_list);
        // Unwraps the header adapter to reach the goods adapter, as in ShopActivityTest.
        GoodsListAdapterV2 goods = (GoodsListAdapterV2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < goods.getCommodityCount(); i++) {
            if (name.equals(goods.getCommodity(i).getItemName())) {
                return goods.getCommodity(i);
            }
        }
        throw new AssertionError("no " + name);
    }
}
