/*
 * Launch screen that decides where the app starts and leaves by opening Tombstone. onCreate wires
 * the views and records device and trace info; processExtraData then picks one path in priority
 * order: a push link, an HTML link, the first-run guide pager, a welcome ad with a countdown, or
 * straight on. Push and HTML launches and the countdown run as messages on the base class's
 * mHandler, handled in interruptMessage. The guide exits on its enter button or on a left swipe
 * from the last page; the ad exits at countdown zero, on a tap of the counter, or on a tap of an
 * image that has a usable link.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.Tombstone;
import com.raldavik.sjlh.app.main.model.WelcomeAds;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity {

    /**
     * Message codes handled in interruptMessage; MSG_COUNT_DOWN reposts itself every second while
     * time remains.
     */
    private static final int MSG_EXIT_APP = 100;
    private static final int MSG_ENTER_PUSH = 106;
    private static final int MSG_ENTER_HTML = 107;
    private static final int MSG_COUNT_DOWN = 108;

    /**
     * Launch-source flags and links come from the router URI in processExtraData; an ad tap also
     * sets the HTML pair.
     */
    private boolean mIsFromPush = false;
    private boolean mIsFromHtml = false;
    private String mFromPushUrl = null;
    private String mFromHtmlUrl = null;

    private Director mDirector;
    private View actionParent;
    private ImageView actionIV;//welcome image
    private TextView countDownTV;//count down
    private LinearLayout countDownLL;
    /**
     * Seconds left on the welcome ad; -1 until an ad is shown.
     */
    private int countDown = -1;

    private ViewPager guideContainer;
    private LinearLayout indicator;
    /**
     * Index of the highlighted indicator dot; -1 before any is highlighted.
     */
    private int prevSelectedCircle = -1;
    private List<View> guideContents;
    private boolean showGuide = false;
    private float lastX;
    /**
     * Last page reported by the pager listener; the swipe-to-exit check reads it.
     */
    private int lastPageIndex;
    private DeviceInfo mDeviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_loading);
        setupView();
        setupDevice();
        processExtraData();
    }

    private void setupView() {
        actionParent=findViewById(R.id.action_parent);
        actionIV = (ImageView) findViewById(R.id.action_iv);
        actionIV.setVisibility(View.GONE);
        countDownLL = (LinearLayout) findViewById(R.id.countdown_ll);
        countDownLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoWorkSpace();
            }
        });
        countDownTV = (TextView) findViewById(R.id.countDown_tv);

        guideContainer = (ViewPager) findViewById(R.id.viewpager_guide);
        indicator = (LinearLayout) findViewById(R.id.layout_guide_circles);
    }

    private void setupDevice() {
        // Computed before processExtraData, which consumes the flag.
        showGuide = showGuidePage();
        mDeviceInfo = DeviceInfo.instance(getApplicationContext());
        mDeviceInfo.saveDeviceInfo();
        setupAppTrace(getApplication());
        AppTraceTool.traceDiskWarn(this);
        ModuleManager.appLaunch();
    }

    private void setupAppTrace(Context context) {
        TraceBuilder builder = TraceBuilder.obtain();
        DeviceInfo deviceInfo = DeviceInfo.instance(context);
        builder.ua(deviceInfo.getUserAgent());
        builder.udid(deviceInfo.getUDID());
        AppTraceTool.build(builder);
    }

    @Override
    protected boolean interruptMessage(Message msg) {
        switch (msg.what) {
            case MSG_EXIT_APP:// no use
                return true;
            case MSG_ENTER_PUSH:
                gotoWorkSpace();
                return true;

            case MSG_ENTER_HTML:
                gotoWorkSpace();
                return true;
            //广告
            case MSG_COUNT_DOWN:
                // Decrements before displaying, so countDown starts one above the first value
                // shown.
                countDown--;
                countDownTV.setText(countDown + "");
                // Reschedules while time is positive; at 0 the screen leaves for Tombstone.
                if (countDown > 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                } else {
                    //goto home
                    gotoWorkSpace();
                }
                return true;
            default:
                break;
        }
        super.interruptMessage(msg);
        return true;
    }

    private void processExtraData() {
        Intent intent = getIntent();
        Uri uri = Router.getUri(this);
        // A null URI leaves both flags false, so the uri reads below run only when it exists.
        if (uri != null) {
            mIsFromPush = uri.getBooleanQueryParameter("is_from_push", false);
            mIsFromHtml = uri.getBooleanQueryParameter("is_from_html", false);
        }
        if (mIsFromPush) {
            // A missing query link falls back to the intent's "url" extra; push wins over HTML
            // when both flags are set.
            mFromPushUrl = uri.getQueryParameter("from_push_url");
            if (TextUtils.isEmpty(mFromPushUrl)) {
                mFromPushUrl = intent.getStringExtra("url");
            }
            Director.getInstance(this).setmSplashResume(false);

        } else if (mIsFromHtml) {
            mFromHtmlUrl = uri.getQueryParameter("from_html_url");
            if (TextUtils.isEmpty(mFromHtmlUrl)) {
                mFromHtmlUrl = intent.getStringExtra("url");
            }
            Director.getInstance(this).setmSplashResume(false);
        }
        // A flag alone is not enough: the link must also pass isUrlAvailable, or the guide or ad
        // flow runs instead.
        if (mIsFromPush && Utilities.isUrlAvailable(mFromPushUrl)) {
            mHandler.sendEmptyMessage(MSG_ENTER_PUSH);
        } else if (mIsFromHtml && Utilities.isUrlAvailable(mFromHtmlUrl)) {
            mHandler.sendEmptyMessage(MSG_ENTER_HTML);
        } else {
            final WelcomeAds.WelcomeAdsNew welcomeAdsNew = Director.getInstance(this).getWelcomeAdsInfo();
            if (showGuide) {
                showGuide = false;
                //show guide
                displayGuidePage();
                setupGuidePage();
            } else if (welcomeAdsNew != null) {
                // Taps on the ad leave only when it carries a usable link; otherwise the countdown
                // keeps running.
                actionIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = welcomeAdsNew.getContentUrl();
                        if (Utilities.isUrlAvailable(url)) {
                            mIsFromHtml = true;
                            mFromHtmlUrl = url;
                             gotoWorkSpace();
                        }
                    }
                });
                ImageLoader.getInstance().displayImage(welcomeAdsNew.getImgUrl(), actionIV);
                actionParent.setVisibility(View.VISIBLE);
                actionIV.setVisibility(View.VISIBLE);
                countDownLL.setVisibility(View.VISIBLE);
                //start count down
                countDown = (int) Math.ceil(welcomeAdsNew.getLiveTime()) + 1;
                mHandler.sendEmptyMessage(MSG_COUNT_DOWN);
            } else {
                gotoWorkSpace();
            }
        }
    }

    /**
     * Stops the welcome countdown, starts Tombstone and finishes this activity.
     */
    private void gotoWorkSpace() {
        mHandler.removeMessages(MSG_COUNT_DOWN);
        Intent intent = new Intent(this, Tombstone.class);
        startActivity(intent);
        finish();
    }

    private void displayGuidePage() {
        actionIV.setVisibility(View.GONE);
        countDownLL.setVisibility(View.GONE);

        guideContainer.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

    private void setupGuidePage() {
        View enterBtn = null;
        guideContents = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        int images[] = new int[]{R.drawable.skin_image_guide_1, R.drawable.skin_image_guide_2, R.drawable.skin_image_guide_3};
        int pics[] = new int[]{R.drawable.introduce_1, R.drawable.introduce_2, R.drawable.introduce_3};
        View fourView = null;
        // Builds one page per background image; only the last page shows the enter button.
        for (int i = 0; i < images.length; i++) {
            View w = mInflater.inflate(R.layout.guide_pager_four, null);
            fourView = w.findViewById(R.id.guide_view);
            fourView.setBackgroundResource(images[i]);
            if (i == images.length - 1) {
                enterBtn = fourView.findViewById(R.id.btn_guide_enter);
                if (enterBtn != null) {
                    enterBtn.setVisibility(View.VISIBLE);
                }
            } else {
                fourView.findViewById(R.id.btn_guide_enter).setVisibility(View.GONE);
            }
            guideContents.add(fourView);
        }
        // Dots are added with lpFor8, which replaces the params set on each view, so each dot is 8
        // dp wide with a 10 dp left gap.
        int circleWidth = DisplayUtils.dip2px(this, 12f);
        int circleMargin = DisplayUtils.dip2px(this, 10f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(circleWidth, circleWidth);
        layoutParams.setMargins(0, 0, circleMargin, 0);
        // Cleared first so a rebuild does not duplicate dots; the dot count matches the page
        // count, which selectedCircle relies on for getChildAt.
        indicator.removeAllViews();
        LinearLayout.LayoutParams lpFor8 = new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 8f), DisplayUtils.dip2px(this, 8f));
        lpFor8.setMargins(DisplayUtils.dip2px(this, 10f), 0, 0, 0);
        for (int i = 0; i < guideContents.size(); i++) {
            ImageView view = new ImageView(getApplicationContext());
            view.setLayoutParams(layoutParams);
            view.setImageResource(R.drawable.icon_guide_circle_normal);
            indicator.addView(view, lpFor8);
        }


        GuidePagerAdapter adapter = new GuidePagerAdapter(guideContents);
        guideContainer.setAdapter(adapter);
        guideContainer.setCurrentItem(0);
        guideContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = motionEvent.getX();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    float curX = motionEvent.getX();
                    // A left swipe of more than 100 px that ends on the last page leaves the
                    // guide; e.g. down at x 600 and up at x 450 qualifies. Returning false keeps
                    // normal paging.
                    if (lastX - curX > 100 && lastPageIndex == guideContents.size() - 1) {
                        gotoWorkSpace();
                    }
                }
                return false;
            }
        });
        if (enterBtn != null) {
            enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoWorkSpace();
                }
            });
        }
        guideContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                selectedCircle(arg0);
                lastPageIndex = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Highlights the first dot directly rather than waiting for the page listener.
        selectPager(0);
    }

    private void selectPager(int index) {
        guideContainer.setCurrentItem(index);
        selectedCircle(index);
    }

    /**
     * Shows the guide when the stored flag asks for it or the installed version code is newer than
     * the stored one; e.g. stored 10 and installed 11 shows it whatever the flag says.
     */
    private boolean showGuidePage() {
        boolean showGuide = PreferenceProvider.instance(this).isShowGuidePage();
        int versionCode = PreferenceProvider.instance(this).getVersionCode();
        if (Utilities.getVersionCode(this) > versionCode) {
            showGuide = true;
        }
        return showGuide;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restores the previous dot, highlights the new one, and clears the stored guide flag once the
     * last page is reached; the index must be within the dot count.
     */
    private void selectedCircle(int selectedIndex) {
        if (prevSelectedCircle != -1) {
            ImageView preImg = (ImageView) indicator.getChildAt(prevSelectedCircle);
            preImg.setImageResource(R.drawable.icon_guide_circle_normal);
        }
        ImageView currentImg = (ImageView) indicator.getChildAt(selectedIndex);
        currentImg.setImageResource(R.drawable.icon_guide_circle_selected);
        prevSelectedCircle = selectedIndex;
        if (selectedIndex == guideContents.size() - 1) {
            PreferenceProvider.instance(this).setShowGuidePage(false);
        }
    }

    /**
     * Pages over a fixed list of prebuilt views; each page's key object is its own view, so
     * isViewFromObject is an identity check and destroyItem removes that same view.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public GuidePagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object obj) {
            view.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
