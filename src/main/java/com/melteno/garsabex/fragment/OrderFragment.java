/*
 * Shows the user's orders as tabbed pages in a ViewPager, with a loading spinner, an error overlay
 * used for the not-logged-in state, and a coupon banner. Page selection, becoming visible and
 * login changes all call the static loadOrderList, which broadcasts "init_order_list" through
 * SActionManager; watch receives it and asks the adapter to load that page. Results come back from
 * the shared Director through the OrderCallbacks methods, but only after an "order_resume" message
 * has made this fragment the Director's order callback. The flags mHidden and mResume and the
 * index mCurrentContainer decide whether a reload happens and whether the lucky-game check runs.
 */
package com.melteno.garsabex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.sdk.webview.view.WebWaitingView;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.TabViewPagerAdapter;
import com.melteno.garsabex.model.CheckLuckGame;
import com.melteno.garsabex.model.OrderResponse;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.SlidingTabLayout;

import java.util.List;

/**
 * Receives results from the Director, action broadcasts from SActionManager, and login events from
 * LoginContext; each registration is made in onCreate and undone in onDestroy.
 */
public class OrderFragment extends BaseFragment implements Director.OrderCallbacks,
        SActionManager.SActionWatcher,LoginContext.LoginStatusObserver {

    private WebWaitingView mLoading;
    private ViewGroup mErrorContainer;
    private Director mDirector;
    private TabViewPagerAdapter mAdapter;

    /**
     * Holds the last value passed to onHiddenChanged, so login broadcasts are ignored while the
     * fragment is hidden.
     */
    private boolean mHidden;
    /**
     * True from onResume until onPause; the login recheck and the lucky-game request run only
     * while it is true.
     */
    private boolean mResume;

    private View mCouponToast;
    private TextView mCouponText;
    private View mCouponDismiss;
    private ViewPager mOrderPager;
    /**
     * Set in onAttach and cleared in onDetach; the coupon text is filled only while it is
     * non-null, so late callbacks after detaching do not touch resources.
     */
    private Activity mActivity;

    public static BaseFragment instance() {
        OrderFragment orderFragment = new OrderFragment();
        Bundle args = new Bundle();
        orderFragment.setArguments(args);
        return orderFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SActionManager sActionManager = SActionManager.getInstance();
        // The three action names registered here are the ones watch handles; unregisterActionWatch
        // in onDestroy removes them all.
        sActionManager.registerActionWatch(this, "order_resume");
        sActionManager.registerActionWatch(this, "login_status_changed");
        sActionManager.registerActionWatch(this, "init_order_list");

        OneApplication application = (OneApplication) getActivity().getApplication();
        mDirector = application.getDirector();
        // Of the observer callbacks, only logout does any work.
        LoginContext.getInstance(getActivity()).registerLoginStatusObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_order, container, false);

        // The pages are nested fragments, so they are managed by this fragment's child fragment
        // manager rather than the activity's.
        mAdapter = new TabViewPagerAdapter(getChildFragmentManager());

        mCouponToast = contentView.findViewById(R.id.order_coupon_toast);
        mCouponText = (TextView) contentView.findViewById(R.id.order_coupon_text);
        mCouponDismiss = contentView.findViewById(R.id.order_coupon_dismiss);

        mCouponDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCouponToast.setVisibility(View.GONE);
                // Records the dismissal in the Director so it survives beyond this view; logout
                // sets it back to false.
                mDirector.setDismissCouponToast(true);
            }
        });

        mLoading = (WebWaitingView) contentView.findViewById(R.id.home_loading);
        mErrorContainer = (ViewGroup) contentView.findViewById(R.id.error_container);

        mOrderPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        mOrderPager.setAdapter(mAdapter);

        // ViewPager keeps three pages on each side of the current one, so switching between nearby
        // tabs does not destroy and rebuild their pages.
        mOrderPager.setOffscreenPageLimit(3);

        OrderContainerChangedListener containerChangedListener = new OrderContainerChangedListener();
        // The same listener instance is also given to the tab strip below, and both routes lead to
        // onPageSelected.
        mOrderPager.setOnPageChangeListener(containerChangedListener);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) contentView.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        // Every tab uses the same indicator colour, whatever its position.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                Resources resources = getResources();
                return resources.getColor(R.color.color_tab_host_selected);
            }
        });

        slidingTabLayout.setCustomTabView(R.layout.main_tab_indicator,R.id.sliding_title_text);
        slidingTabLayout.setViewPager(mOrderPager);
        slidingTabLayout.setOnPageChangeListener(containerChangedListener);

        // Shows the not-logged-in overlay straight away if the stored preference says the user is
        // logged out, before any server response arrives.
        setupErrorView();

        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
            if (isLogin && mResume) {
                LoginContext.getInstance(mActivity).checkLoginStatus();
            }
            reLoadOrderList(isLogin);
        }
        mHidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.resetReloadStatus(true);
        }

        mResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SActionManager sActionManager = SActionManager.getInstance();
        sActionManager.unregisterActionWatch(this);
        mDirector.setOrderCallback(null);
        // Resets the selected page index, so the next load after a new view starts at the first
        // tab.
        mCurrentContainer = 0;
        LoginContext.getInstance(getActivity()).unRegisterLoginStatusObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public String getSPM() {
        return "a_garsabex.b_index.c_bottom.d_4";
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderReferrer2();
    }

    @Override
    public void onBindOrderInfo(OrderResponse orderResponse) {

        dismissLoading();

        if (orderResponse != null) {
            ConnectionCode connectionCode = orderResponse.getConnectionCode();
            int code = connectionCode.getCode();
            // -11: user is not logged in
            if (code == ConnectionCode.CODE_NOT_LOGIN) {
                View view = getErrorView(connectionCode);
                addErrorView(view);
                mAdapter.clearOrderList();
            } else {
                mAdapter.onBindOrderInfo(orderResponse);
                removeErrorView();
            }
        }
    }

    /**
     * mLoading stays null until onCreateView runs, so this method and dismissLoading do nothing
     * before then.
     */
    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnim();
        }
    }

    public void dismissLoading() {
        // The spinner is stopped only when it is not already GONE, so repeated calls skip
        // stopAnim.
        if (mLoading != null && View.GONE != mLoading.getVisibility()) {
            mLoading.setVisibility(View.GONE);
            mLoading.stopAnim();
        }
    }

    private void setupErrorView() {
        boolean isLogin = PreferenceProvider.instance(getActivity()).getIsLogin();
        if (!isLogin) {
            ConnectionCode connectionCode = new ConnectionCode();
            connectionCode.setCode(ConnectionCode.CODE_NOT_LOGIN);
            View view = getErrorView(connectionCode);
            addErrorView(view);
        }
    }

    /**
     * A null view is ignored. Otherwise it replaces any earlier error view, fills the container,
     * and hides the coupon banner whenever an error is shown.
     */
    private void addErrorView(View view) {
        if (view != null) {
            mErrorContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mErrorContainer.addView(view, layoutParams);
            mErrorContainer.setVisibility(View.VISIBLE);

            mCouponToast.setVisibility(View.GONE);
        }
    }

    /**
     * Counts as an error only if the container is visible and actually holds a view;
     * reLoadOrderList uses this to skip reloading a logged-out list.
     */
    private boolean isError() {
        if (mErrorContainer.getVisibility() == View.VISIBLE && mErrorContainer.getChildCount() > 0) {
            return true;
        }
        return false;
    }

    private void removeErrorView() {
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBindMoreOrderInfo(OrderResponse orderResponse) {
        dismissLoading();
        if (orderResponse != null) {
            mAdapter.onBindMoreOrderInfo(orderResponse);
        }
    }

    @Override
    public void onBindLuckGameInfo(CheckLuckGame luckGame) {

        if (luckGame != null && luckGame.getEntry() != null) {
            final CheckLuckGame.UserCheck userCheck = luckGame.getEntry().getUsercheck();
            CheckLuckGame.HongBaoStatus hongBaoStatus = luckGame.getEntry().getHongbaostatus();

            if (userCheck != null) {

                mCouponToast.setVisibility(View.VISIBLE);
                mCouponToast.setOnClickListener(new SPMListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getActivity().getApplicationContext();
                        String improveOrderUrl = UrlProvider.getImproveOrderUrl(context, userCheck.getOrderId());
                        startActivity(getActivity(), improveOrderUrl);
                    }

                    @Override
                    public String getReferrerId() {
                        return OrderFragment.this.getReferrerId();
                    }
                });

                if (mActivity != null) {
                    String contactStr = mActivity.getResources().getString(R.string.string_coupon_toast);
                    mCouponText.setText(Html.fromHtml(contactStr));
                }

            } else if (hongBaoStatus != null && hongBaoStatus.getTomorrowexpire() > 0) {
                mCouponToast.setVisibility(View.VISIBLE);
                mCouponToast.setOnClickListener(new SPMListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getActivity().getApplicationContext();
                        String userCoupons = UrlProvider.getConfigUrl(context, "userCoupons");
                        startActivity(getActivity(), userCoupons);
                    }

                    @Override
                    public String getReferrerId() {
                        return OrderFragment.this.getReferrerId();
                    }
                });

                if (mActivity != null) {
                    int tomorrowexpire = hongBaoStatus.getTomorrowexpire();
                    String string = mActivity.getResources().getString(R.string.string_coupon_expire, tomorrowexpire);
                    mCouponText.setText(Html.fromHtml(string));
                }
            } else {
                mCouponToast.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void watch(String action, SActionMessage message) {

        if (TextUtils.equals(action,
                "order_resume") && message != null) {

            boolean isWakeUp = mAdapter.allContainerWakeUp(message.arg1);
            if (isWakeUp) {
                mDirector.setOrderCallback(this);
            }

        } else if (TextUtils.equals(action, "init_order_list") && message != null) {

            int index = message.arg1;
            boolean immediately = message.arg2 > 0;

            boolean showLoading = mAdapter.loadOrderListByPosition(index, immediately);
            if (showLoading) {
                showLoading();
            }
        } else if (TextUtils.equals(action, "login_status_changed")) {
            boolean isLogin = Boolean.valueOf(message.msg);
            if (!mHidden) {
                reLoadOrderList(isLogin);
            }
        }
    }

    /**
     * The list reloads in every case except being logged out while the error overlay is showing.
     * The lucky-game check runs only when the user is logged in and the fragment is resumed.
     */
    private void reLoadOrderList(boolean isLogin) {
        if (isLogin) {
            loadOrderList(mCurrentContainer, 0);
        } else if (!isLogin && !isError()) {
            loadOrderList(mCurrentContainer, 0);
        }

        if (isLogin && mResume) {
            mDirector.loadOrderLuckGame();
        }
    }

    /**
     * Index of the selected pager page; onPageSelected sets it and reLoadOrderList reloads it.
     */
    private int mCurrentContainer = 0;
    private class OrderContainerChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentContainer = position;
            // Passing 0 means not immediate, because watch tests arg2 > 0.
            loadOrderList(position, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Static, so any code can trigger a load without a fragment reference; the message reaches
     * every watcher registered for "init_order_list", including this fragment's watch.
     */
    public static void loadOrderList(int position, int immediately) {

        SActionManager sActionManager = SActionManager.getInstance();
        SActionMessage message = new SActionMessage();
        message.arg1 = position;
        message.arg2 = immediately;
        sActionManager.watchingAction("init_order_list",
                message);
    }

    public static void loadOrderListByType(int type, int immediately) {
        // Types are 1-based and pages 0-based: type 1 selects page 0 and type 3 selects page 2.
        int position = type - 1;
        OrderFragment.loadOrderList(position, immediately);
    }

    @Override
    public void loginSuccess(String jsonString, List<String> cookieList) {
    }
    @Override
    public void loginFail() {
    }

    @Override
    public void logout() {
        mAdapter.clearOrderList();
        View noLoginView = getNoLoginView();
        addErrorView(noLoginView);
        mDirector.setDismissCouponToast(false);
    }

    @Override
    public void cancel() {
    }

}
