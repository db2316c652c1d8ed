/*
 * Hosts ShopFragment in R.id.content and passes it the "shop_url" intent extra, which is null when
 * there is no intent. Also registers a GoodsToCartAnimation with CartManager and reports the shop
 * referrer as this screen's referrer id.
 */
package com.melteno.garsabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melteno.garsabex.R;
import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.fragment.ShopFragment;
import com.melteno.garsabex.provider.UrlProvider;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ShopActivity extends BaseFragmentActivity {

    public ShopActivity() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("shop_url");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = ShopFragment.instance();
        // putString is called directly on getArguments(), so ShopFragment.instance() must return a
        // fragment that already has an arguments bundle.
        fragment.getArguments().putString("shop_url", url);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.content, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        ft.commitAllowingStateLoss();
        goodsToCartAnimation = new GoodsToCartAnimation(this);
        // The animation is created here and stored on CartManager as its current animation.
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getShopReferrer();
    }
}
