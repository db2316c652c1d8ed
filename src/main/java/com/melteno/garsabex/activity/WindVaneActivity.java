package com.melteno.garsabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.company.sdk.webview.HybridWebView;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.controller.TitleBarController;
import com.melteno.garsabex.fragment.WindVaneFragment;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;

/**
 * The H5 container: shows the page in the "entry_url" extra in a WindVaneFragment. A page whose
 * url carries tspBar=true draws its own transparent title bar (the fragment's); any other page
 * gets this activity's solid title bar, hidden for fullscreen=true pages.
 */
public class WindVaneActivity extends BaseFragmentActivity {

    private String referrer;

    public WindVaneActivity() {
        // Read by BaseFragmentActivity.onCreate: pages share to, pay with and bind WeChat.
        needWXAPI = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_windvane);
        // Used by the pages' bridge actions, e.g. checkLogin's logout syncs the cart of its shops.
        director = ((OneApplication) getApplication()).getDirector();

        Intent intent = getIntent();
        url = intent.getStringExtra("entry_url");
        referrer = intent.getStringExtra("referrer");
        if (intent.getBooleanExtra("is_from_html", false)) {
            String fromHtmlUrl = intent.getStringExtra("from_html_url");
            if (TextUtils.isEmpty(url)) {
                url = fromHtmlUrl;
            }
            STAgent.onHtmlEvent(this, fromHtmlUrl);
        }
        if (intent.getBooleanExtra("is_from_push", false)) {
            String fromPushUrl = intent.getStringExtra("from_push_url");
            if (TextUtils.isEmpty(url)) {
                url = fromPushUrl;
            }
            STAgent.onPushEvent(this, fromPushUrl);
        }

        // Opened from the splash advert before the main screen: the title bar's back button then
        // opens Workspace instead of leaving the app.
        if (TextUtils.equals(referrer, UrlProvider.getActionReferrer())) {
            OneApplication.actionActHashCode = hashCode();
        }

        isTspBar = url != null && url.contains("tspBar=true");
        if (!isTspBar) {
            titleBarController = new TitleBarController(this, findViewById(R.id.windvane_container));
            titleBarController.setIsTspBar(false);
            titleBarController.setTitlebarLeftIcon("back");
            // Replaced by the page's own title once it arrives (WindVaneFragment.onReceivedTitle).
            titleBarController.setTitlebarMiddleText("闪电购");
            boolean isFullScreen = url != null && url.contains("fullscreen=true");
            titleBarController.setTitleBarVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager has brought the page's fragment back.
        Fragment fragment = fragmentManager.findFragmentById(R.id.group);
        if (fragment instanceof WindVaneFragment) {
            windvaneFragment = (WindVaneFragment) fragment;
        } else {
            windvaneFragment = WindVaneFragment.newInstance(url, null, referrer);
            fragmentManager.beginTransaction().add(R.id.group, windvaneFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Flies a dot from startLocation to endLocation (the page's cart icon); a null endLocation
     * uses the main screen's cart position.
     */
    public void setAnim(int[] startLocation, int[] endLocation) {
        if (goodsToCartAnimation == null) {
            goodsToCartAnimation = new GoodsToCartAnimation(this);
        }
        goodsToCartAnimation.setAnim(startLocation, endLocation);
    }

    @Override
    public String getReferrerId() {
        HybridWebView webView = getHybirdWebView();
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            return webView.getUrl();
        }
        return url;
    }
}
