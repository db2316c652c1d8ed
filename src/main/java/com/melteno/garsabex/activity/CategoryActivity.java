/*
 * Hosts a CategoryFragment that receives the category URL from the launching intent, and registers
 * a goods-to-cart animation with the cart manager.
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
import com.melteno.garsabex.fragment.CategoryFragment;
import com.melteno.garsabex.provider.UrlProvider;

public class CategoryActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("category_url");
        }

        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its arguments, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = CategoryFragment.instance();
            // Relies on instance() supplying an arguments Bundle, since a null one would throw
            // here; a missing intent leaves url null.
            fragment.getArguments().putString("category_url", url);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Runs on every creation, so the cart manager points at this activity's new animation
        // instance.
        goodsToCartAnimation = new GoodsToCartAnimation(this);
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getCategoryReferrer();
    }
}
