/*
 * Checks the limits CartManager applies when goods are added, and that its cart sync reports back
 * when it has nothing to sync, under Robolectric. The first test builds goods cells with the goods
 * helper and passes each one to addCart, using a plain View for both button arguments. It then
 * asserts that the cell's count did not move and that the tip text appeared somewhere in the
 * activity's window, which shows finds by walking the decor view. The second test fires two
 * updateCart calls, one with an empty user and one with an empty shop id, and polls a list until
 * both callbacks have reported.
 */
package com.melteno.garsabex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The limits on adding goods that CartManager checks before anything is stored (the limit rule: GoodsListAdapterTest). */
@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given text
     * exactly; for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static GoodsCell goods(long itemId, long shopId, int stock, int count) {
        GoodsCell cell = new GoodsCell();
        cell.setItemId(itemId);
        cell.setShopId(shopId);
        cell.setStock(stock);
        cell.setGoodsCount(count);
        return cell;
    }

    @Test
    public void addingStopsAtTheStockAndAtNinetyNineWithTheirTips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CartManager cart = CartManager.getInstance(activity);
        View button = new View(activity);
        // Stock 1 and count 1: one more unit would pass the stock, so the count must stay at 1.
        GoodsCell last = goods(1203, 9, 1, 1);
        cart.addCart(activity, button, button, last, null);
        assertEquals(1, last.getGoodsCount());
        assertTrue(shows(activity.getWindow().getDecorView(), "仅剩 1 件"));

        // The stock of 500 leaves room, but the count is already 99, so the 99 cap stops the add
        // before the stock would.
        GoodsCell many = goods(1008, 7, 500, 99);
        cart.addCart(activity, button, button, many, null);
        assertEquals(99, many.getGoodsCount());
        assertTrue(shows(activity.getWindow().getDecorView(), "最多可购买99件"));
    }

    @Test
    public void aSyncWithNoUserOrNoShopsStillTellsItsCallerItEnded() throws InterruptedException {
        CartManager cart = CartManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // The callbacks may run on another thread, so the list must tolerate concurrent adds.
        final List<Boolean> ended = new CopyOnWriteArrayList<>();
        cart.updateCart("", "7", null, ended::add);
        cart.updateCart("u1", "", null, ended::add);
        // Polls at most 50 times at 100 ms each, about 5 s, and stops as soon as both answers are
        // in.
        for (int i = 0; i < 50 && ended.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(false, false), ended);
    }
}
