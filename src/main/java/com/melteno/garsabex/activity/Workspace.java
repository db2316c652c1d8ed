/*
 * Hosts four tab fragments (home, category, order and personal center) in one container and shows
 * one at a time by hiding the other three in the same transaction. onCreate builds the screens and
 * tab views first, then picks the page from the "workspaceIndex" intent extra and shows it, and
 * onNewIntent repeats that choice for a reused activity. The static mCurrentPage carries the
 * selected page across instances and is also written by setCurrentTab. The activity also watches
 * web actions so a "shopcart" action refreshes the cart, and playScene drives a floating scene
 * image over the home page.
 */
package com.melteno.garsabex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.anim.GoodsToCartAnimation;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.controller.ReminderViewController;
import com.melteno.garsabex.fragment.BaseFragment;
import com.melteno.garsabex.fragment.CategoryFragment;
import com.melteno.garsabex.fragment.HomeFragment;
import com.melteno.garsabex.fragment.OrderFragment;
import com.melteno.garsabex.fragment.PersonalCenterFragment;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.module.factory.ReminderViewFactory;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.glue.WebActionManager;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.AppUpdateManager;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.util.ImagePlayer;
import com.melteno.garsabex.view.BubbleTabView;
import com.melteno.garsabex.view.ReminderView;

import java.util.ArrayList;
import java.util.List;

public class Workspace extends BaseFragmentActivity implements WebActionManager.WebActionWatcher {
    public static int[] END_LOCATION = new int[2];// 存储最后图标停下来的位置坐标
    private Director director;

    public static final int PAGE_HOME = 0;
    public static final int PAGE_CATEGORY = 1;
    public static final int PAGE_USER = 3;
    private static final int PAGE_DEFAULT = PAGE_HOME;
    /**
     * Static, so it outlives this activity; when a new Workspace starts without a "workspaceIndex"
     * extra it reopens whichever page was last selected.
     */
    public static int mCurrentPage = PAGE_DEFAULT;
    private FragmentManager mFragmentManager;

    /**
     * Read once at construction; getReferrerId returns it unchanged.
     */
    private String mReferrerId = UrlProvider.getMainPageReferrer();
    private boolean mIsFromHtml = false;
    private boolean mIsFromPush = false;
    private String mFromHtmlUrl = null;
    private String mFromPushUrl = null;
    private String actionUrl = null;
    private boolean mIsNeedReloadOrder = false;
    /**
     * Position in this list is the page index: 0 home, 1 category, 2 order, 3 personal center.
     * setCurrentScreen, getCurrentScreen and getHomeFragment all index by that position.
     */
    private List<ScreenHolder> mScreens = new ArrayList<ScreenHolder>();
    private boolean isNeedReloadOrderPage = false;
    private ImageView sceneLogo;
    private View scene_container;
    private String lastImageUrl;
    private ReminderView mTabReminder;
    private boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OneApplication.isAlreadyLauchMain = true;
        // Runs before super.onCreate and setContentView, so the window flags and the top padding
        // are set before any layout is inflated.
        smoothSwitchScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workspace_v2);

        // Must come before setCurrentScreen, because it fills mScreens and sets mFragmentManager,
        // both of which setCurrentScreen uses without null checks.
        setupScreens(savedInstanceState);
        scene_container = findViewById(R.id.scene_container);
        sceneLogo = (ImageView) findViewById(R.id.scene_logo);
        isFirst = true;
        OneApplication application = (OneApplication) getApplication();
        director = application.getDirector();
        // set default screen

        setCurrentPageWithIntent(getIntent());
        setCurrentScreen(mCurrentPage, null);

        String umengToken = DataProcess.getInstance().get(this, "token");
        String mipushToken = DataProcess.getInstance().get(this, "mipushToken");

        // The value stored under "token" is passed both as the Getui token and as the Umeng token.
        LoginContext.getInstance(this).setRole("buyer").setGetuiToken(umengToken).setMipushToken(mipushToken).setUmengToken(umengToken).setIosToken("");

        AppUpdateManager appUpdateManager = new AppUpdateManager(this);
        appUpdateManager.check();
        WebActionManager actionManager = WebActionManager.getInstance();
        actionManager.registerActionWatch(this);
        // Both this activity and the director get web actions; onDestroy unregisters them through
        // unRegisterActionWatch.
        actionManager.registerActionWatch(director);

        doubleBackApp();
        // Only on a fresh start, so a recreated activity does not open the HTML or push page a
        // second time.
        if (savedInstanceState == null) {
            getIntentInfo(getIntent());
        }
    }

    @Override
    public void onResume() {
        // When isActive is false, the current screen is shown again and the order page is flagged
        // for reload.
        if (!isActive) {
            onWorkspaceActive();
            isNeedReloadOrderPage = true;
        }
        super.onResume();
        // Re-selects the tab views without animation, matching whatever mCurrentPage holds after
        // onCreate or onNewIntent.
        setCurrentTab(mCurrentPage, false);

        // A new animation is made on every resume and handed to CartManager; setAnim makes one
        // lazily if it is called before this.
        goodsToCartAnimation = new GoodsToCartAnimation(this);
        CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterActionWatch();
        mTabReminder.removeReminderView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity only changes page here; getIntentInfo is not called, so HTML and push
        // extras in the new intent open no page.
        isNeedReloadOrderPage = true;
        setCurrentPageWithIntent(intent);
        setCurrentScreen(mCurrentPage, null);
    }

    /**
     * 刷新index
     */
    private void setCurrentPageWithIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields -1 and leaves mCurrentPage as it was. For example, an extra
            // of 2 selects the order screen. A value above 3 is stored, but setCurrentScreen then
            // returns without changing the view.
            int index = intent.getIntExtra("workspaceIndex", -1);
            if (index > -1) {
                mCurrentPage = index;
            } else {
                mCurrentPage = mCurrentPage;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Re-shows the current screen after the activity becomes active again; the "activity_active"
     * flag goes into the home fragment's argument bundle.
     */
    private void onWorkspaceActive() {
        Fragment fragment = getHomeFragment();
        if (fragment != null) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("activity_active", true);
            setCurrentScreen(mCurrentPage, null);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // For request 101, the address is read from data only when resultCode is 1 and the home
        // fragment exists, and it is then put into that fragment's argument bundle.
        case 101:
            String address = null;
            Fragment homeFragment = getHomeFragment();
            if (resultCode == 1 && homeFragment != null) {
                address = data.getStringExtra("result_address");
                Bundle bundle = homeFragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("result_address", address);
            }
            break;
        }
    }

    /**
     * The two flags are checked independently, so an intent carrying both opens two pages and logs
     * both an HTML event and a push event.
     */
    private void getIntentInfo(Intent intent) {
        mIsFromHtml = intent.getBooleanExtra("is_from_html", false);
        mIsFromPush = intent.getBooleanExtra("is_from_push", false);
        if (mIsFromHtml) {
            mFromHtmlUrl = intent.getStringExtra("from_html_url");
            NewPageGenerator.startNewPage(this, mFromHtmlUrl, getReferrerId());
            STAgent.onHtmlEvent(this, mFromHtmlUrl);
        }
        if (mIsFromPush) {
            mFromPushUrl = intent.getStringExtra("from_push_url");
            NewPageGenerator.startNewPage(this, mFromPushUrl, getReferrerId());
            STAgent.onPushEvent(this, mFromPushUrl);
        }
    }

    private void setupScreens(Bundle savedInstanceState) {

        TabClickListener clickListener = new TabClickListener();
        BubbleTabView homeTabView = (BubbleTabView) findViewById(R.id.tab_home);
        homeTabView.setOnClickListener(clickListener);

        BubbleTabView categoryTabView = (BubbleTabView) findViewById(R.id.tab_category);
        categoryTabView.setOnClickListener(clickListener);

        BubbleTabView order_TabView = (BubbleTabView) findViewById(R.id.tab_order);
        order_TabView.setOnClickListener(clickListener);

        BubbleTabView userTabView = (BubbleTabView) findViewById(R.id.tab_user);
        userTabView.setOnClickListener(clickListener);

        ImageView scene_logo = (ImageView) findViewById(R.id.scene_logo);
        scene_logo.setOnClickListener(new SceneClickListener());

        //创建消息中心气泡提示 进入过个人中心后取消红点
        mTabReminder = ReminderViewFactory.getInstance(this).produceNewTabPoint();
        addCouponReminder((android.widget.RelativeLayout) userTabView.findViewById(R.id.tab_point), mTabReminder);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // After a restore the manager brings back the old fragments, so they are removed in this
        // same transaction before fresh instances are added; otherwise two copies of each screen
        // would sit in R.id.content.
        if (savedInstanceState != null) {
            List<Fragment> fragments = mFragmentManager.getFragments();
            for (int i = 0; fragments != null && i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
        }
        BaseFragment homeTabFragment = HomeFragment.instance();
        BaseFragment categoryTabFragment = CategoryFragment.instance();
        BaseFragment personalCenterFragment = PersonalCenterFragment.instance();
        BaseFragment orderFragment = OrderFragment.instance();

        mScreens.add(new ScreenHolder(homeTabFragment, homeTabView));
        mScreens.add(new ScreenHolder(categoryTabFragment, categoryTabView));
        mScreens.add(new ScreenHolder(orderFragment, order_TabView));
        mScreens.add(new ScreenHolder(personalCenterFragment, userTabView));

        Bundle bundle = categoryTabFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Only the category fragment gets a "referrer" argument, set to PAGE_CATEGORY (1).
        bundle.putInt("referrer", PAGE_CATEGORY);
        categoryTabFragment.setArguments(bundle);

        // All four fragments are added and remain visible until setCurrentScreen hides all but
        // one; commitAllowingStateLoss lets this commit even after state has been saved.
        for (ScreenHolder holder : mScreens) {
            Fragment fragment = holder.getFragment();
            if (fragment != null) {
                transaction.add(R.id.content, fragment);
            }
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Uses the theme-aware getDrawable overload on Lollipop and later. The point is square, with
     * its height taken from its width.
     */
    private void addCouponReminder(android.widget.RelativeLayout layout, ReminderView reminderView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            reminderView.setImageDrawable(getResources().getDrawable(R.drawable.new_message_point));
        } else {
            reminderView.setImageDrawable(getResources().getDrawable(R.drawable.new_message_point, null));
        }
        reminderView.setVisibility(View.GONE);
        int reminder_point_width = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);

        int reminder_point_height = reminder_point_width;
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(reminder_point_width,
                reminder_point_height);
        layout.addView(reminderView, params);
    }

    private Fragment getHomeFragment() {
        // Home is always position 0 of mScreens, so this is null only before setupScreens has
        // filled the list.
        return mScreens.isEmpty() ? null : mScreens.get(PAGE_HOME).getFragment();
    }

    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v instanceof BubbleTabView) {
                BubbleTabView bubbleTabView = (BubbleTabView) v;
                // The page index comes from the tab view itself, and clicking the tab that is
                // already selected does nothing.
                int index = bubbleTabView.getIndex();
                if (mCurrentPage != index) {
                    setCurrentScreen(index, null);
                    //用户中心隐藏小红点
                    if (v.getId() == R.id.tab_user) {
                        // The red point is hidden and marked never to show only when the user is
                        // logged in; a logged-out click leaves it as it was.
                        if (PreferenceProvider.instance(Workspace.this).getIsLogin()) {
                            ReminderViewController.getInstance().syncVisibility(mTabReminder.getViewType(), View.GONE);
                            mTabReminder.setNeverShow(true);
                        }
                    }
                }
            }
        }
    }

    public void setCurrentScreen(int index, String action) {
        // Valid indexes are 0 to 3, one for each ScreenHolder; anything else is ignored with no
        // change to the fragments or the tabs.
        if (index < 0 || index > 3) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);

        BaseFragment fragment = mScreens.get(index).getFragment();
        if (fragment != null) {
            // The action is passed to the fragment before it is shown.
            fragment.updateArguments(action);
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            mCurrentPage = index;

            // mCurrentPage has just been set, so this returns the fragment that was just shown.
            // Its referrer id is therefore the one that gets logged.
            BaseFragment refer_fragment = getCurrentScreen();
            String spm;
            // A non-empty action is logged as the spm; otherwise the fragment's own spm is used.
            // For example, setCurrentScreen(1, null) hides all four fragments, shows category, and
            // logs the category fragment's getSPM().
            if (!TextUtils.isEmpty(action)) {
                spm = action;
            } else {
                spm = fragment.getSPM();
            }
            STAgent.onClickEvent(this, spm, refer_fragment != null ? refer_fragment.getReferrerId() : "");
        }
        // The tabs are updated with animation even when the fragment at this index is null.
        setCurrentTab(index, true);
    }

    public BaseFragment getCurrentScreen() {
        // Checked against the list size rather than 3, so it also returns null before setupScreens
        // has run.
        return (mCurrentPage < 0 || mCurrentPage >= mScreens.size()) ? null : mScreens.get(mCurrentPage).getFragment();
    }

    private void setCurrentTab(int index, boolean animation) {
        if (index < 0 || index > 3) {
            return;
        }

        mCurrentPage = index;
        // Each tab receives the selected index and decides its own look from it.
        for (ScreenHolder tab : mScreens) {
            BubbleTabView tabView = tab.getTabView();
            if (tabView != null) {
                tabView.onSelected(index, animation);
            }
        }
    }

    private void hideFragments(FragmentTransaction transaction) {

        for (ScreenHolder holder : mScreens) {
            Fragment fragment = holder.getFragment();
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    @Override
    public void watch(String actionUrl) {
        if (TextUtils.equals(actionUrl, "shopcart")) {
            CartManager.getInstance(this).updateCartShow();
            CartManager.getInstance(this).updateGoodsState();
        }
    }

    public void setAnim(int[] startLocation, int[] endLocation) {
        // Creates and registers the animation if onResume has not yet done so, so callers can
        // animate right after creation.
        if (goodsToCartAnimation == null) {
            goodsToCartAnimation = new GoodsToCartAnimation(this);
            CartManager.getInstance(this).setCurrentAnimation(goodsToCartAnimation);
        }

        goodsToCartAnimation.setAnim(startLocation, endLocation);

    }

    @Override
    public String getReferrerId() {
        return mReferrerId;
    }

    /**
     * Pairs each screen's fragment with its tab view so that showing a page and selecting a tab
     * use the same index.
     */
    private static final class ScreenHolder {
        private BaseFragment fragment;
        private BubbleTabView tabView;

        private ScreenHolder(BaseFragment fragment, BubbleTabView tabView) {
            this.fragment = fragment;
            this.tabView = tabView;
        }

        public BaseFragment getFragment() {
            return fragment;
        }

        public BubbleTabView getTabView() {
            return tabView;
        }
    }

    private void smoothSwitchScreen() {
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        // Looks up the platform's status bar height by resource name. The top padding of that
        // height keeps content below the status bar, while the window flags let the window extend
        // under it.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(identifier);
        mContentView.setPadding(0, statusBarHeight, 0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void playScene(final HomeBean bean) {
        // Scenes are handled only for a null bean or a bean whose home page index is 1; any other
        // bean leaves the scene views unchanged.
        if (bean == null || 1 == bean.getHomePageIndex()) {
            // A null bean, a missing scene or an error code all hide the scene and reset
            // lastImageUrl, so the next valid image plays even if it has the same URL.
            if (bean != null && bean.getScene() != null && !bean.getCodeBean().error()) {
                String imageUrl = bean.getScene().getImgUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    lastImageUrl = imageUrl;
                    sceneLogo.setVisibility(View.GONE);
                    scene_container.setVisibility(View.GONE);
                } else {
                    // The click listener is replaced on every call, before the duplicate check, so
                    // a click always opens the content URL of the latest bean even when the image
                    // is unchanged.
                    sceneLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String spm = "a_garsabex.b_index.c_dtcj.d_0";

                            // spliceSpm combines the base spm with the scene's content URL before
                            // the click is logged.
                            spm = STAgent.spliceSpm(v.getContext(), bean.getScene().getContentUrl(), spm);

                            String refer = UrlProvider.getMainPageReferrer();
                            STAgent.onClickEvent(v.getContext(), spm, refer);

                            NewPageGenerator.startNewPage(v.getContext(), bean.getScene().getContentUrl());
                        }
                    });

                    // The same image URL as last time is not played again, which avoids restarting
                    // the animation on repeated home data.
                    if (TextUtils.equals(lastImageUrl, imageUrl)) {
                        return;
                    }

                    lastImageUrl = imageUrl;

                    ImagePlayer.playScene(scene_container, sceneLogo, imageUrl);
                }
            } else {
                lastImageUrl = null;
                sceneLogo.setVisibility(View.GONE);
                scene_container.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hides the scene logo when it is clicked; playScene replaces this listener as soon as a scene
     * with an image arrives.
     */
    public class SceneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof ImageView) {
                if (v.getId() == R.id.scene_logo) {
                    v.setVisibility(View.GONE);
                }
            }
        }

    }
}
