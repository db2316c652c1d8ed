package com.melteno.garsabex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.model.GoodsCell;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cart's counts and the limits on adding (CartManager), as a home cell adds goods. */
@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Activity activity;
    private CartManager cart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cart = CartManager.getInstance(activity);
        cart.setCurrentAnimation(new GoodsToCartAnimation(activity));
    }

    private static GoodsCell goods(long itemId, long shopId, int stock) {
        GoodsCell cell = new GoodsCell();
        cell.setItemId(itemId);
        cell.setShopId(shopId);
        cell.setStock(stock);
        return cell;
    }

    /** Adds the goods as the cell's plus button does, and lets the cart store settle. */
    private void add(final GoodsCell cell) throws Exception {
        View button = new View(activity);
        int before = cell.getGoodsCount();
        cart.addCart(activity, button, button, cell, null);
        if (cell.getGoodsCount() > before) {
            app.settleUntil(() -> cart.getItemids().contains(cell.getItemId() + "-" + cell.getGoodsCount()), 10000);
        } else {
            app.settle(300);
        }
    }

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

    @Test
    public void theCartCountsEachGoodsAndTheirShopsAndDropsGoodsSetToNone() throws Exception {
        GoodsCell apple = goods(1001, 7, 99);
        add(apple);
        add(apple);
        add(goods(1101, 8, 35));
        assertEquals(2, apple.getGoodsCount());
        assertEquals(3, cart.getSum());
        assertTrue(cart.getItemids().matches("1001-2,1101-1|1101-1,1001-2"));
        assertTrue(cart.getShopids().matches("7,8|8,7"));
        cart.setCartData("1001", 0, 7, null);
        app.settleUntil(() -> !cart.getItemids().contains("1001"), 10000);
        assertEquals(1, cart.getSum());
        assertEquals("1101-1", cart.getItemids());
        assertEquals("8", cart.getShopids());
    }

    @Test
    public void addingStopsAtTheStockAtNinetyNineAndAtTheLimitLeftWhichNeedsSigningIn() throws Exception {
        GoodsCell last = goods(1203, 9, 1);
        add(last);
        add(last);
        assertEquals(1, last.getGoodsCount());
        assertTrue(shows(activity.getWindow().getDecorView(), "仅剩 1 件"));

        GoodsCell many = goods(1008, 7, 500);
        many.setGoodsCount(99);
        add(many);
        assertEquals(99, many.getGoodsCount());
        assertTrue(shows(activity.getWindow().getDecorView(), "最多可购买99件"));

        GoodsCell eggs = goods(1006, 7, 20);
        eggs.setLimit(true);
        eggs.setLimitNum(2);
        eggs.setBuyCount(1);
        add(eggs);
        assertEquals(0, eggs.getGoodsCount());
        assertTrue(app.top() instanceof LoginByCaptchaActivity);
        PreferenceProvider.instance(activity).setIsLogin(true);
        add(eggs);
        add(eggs);
        assertEquals(1, eggs.getGoodsCount());
        // The refusal comes with the server's limit answer.
        assertTrue(app.settleUntil(() -> shows(activity.getWindow().getDecorView(), "已超限购数"), 10000));
        assertEquals(2, cart.getSum());
    }
}
