/*
 * Drives the home screen: a title bar with location, search and message buttons, a tabbed pager of
 * home pages, a full-screen error container, a loading view and a sliding location notice. A
 * shared Director from the application holds location, landmark and page state, and calls back
 * through the HomeCallbacks methods only after every pager container has woken up and this
 * fragment has registered itself in wakeUp. Each page result passes through onBindOperationInfo,
 * which chooses between the error view, an empty view or real content, then updates the scene,
 * cart visibility and adapter and hides the loading view. Action-manager messages and login
 * observers keep the pager index and the location arrow's rotation in step with login state.
 */
package com.melteno.garsabex.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.sdk.webview.view.WebWaitingView;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginContext;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.ChoiceAddressActivity;
import com.melteno.garsabex.activity.MapActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.controller.ReminderViewController;
import com.melteno.garsabex.model.BottomAds;
import com.melteno.garsabex.model.FocusShow;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.ServiceInterface.MainUtil;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.module.connection.parser.HomeMore;
import com.melteno.garsabex.module.connection.parser.HomeNotify;
import com.melteno.garsabex.module.connection.parser.RecommendBean;
import com.melteno.garsabex.module.factory.ReminderViewFactory;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.HomePagerAdapter;
import com.melteno.garsabex.view.ReminderView;
import com.melteno.garsabex.view.SDialog;
import com.melteno.garsabex.view.SlidingTabLayout;

import java.util.List;

/**
 * Registers as an action watcher, login observer, adapter wake-up listener and Director home
 * callback; all of these registrations are undone in onDestroy.
 */
public class HomeFragment extends BaseFragment
        implements Director.HomeCallbacks, SActionManager.SActionWatcher, HomePagerAdapter.WakeUpListener, LoginContext.LoginStatusObserver {
    /**
     * Pager positions; refreshTabTips hard-codes position 1, which equals HOME_INDEX_GLOBAL_SALE,
     * so changing these values does not move that logic.
     */
    public static final int HOME_INDEX_ONE_HOUR = 0;
    public static final int HOME_INDEX_GLOBAL_SALE = 1;
    /**
     * Message code for the delayed auto-hide of the location notice; it is queued in
     * onBindLocationNotify and removed there and in onDestroy.
     */
    private static final int NOTIFY_DISSAPPEAR = 0;
    private Activity mActivity;
    private WebWaitingView mLoading;
    private ViewGroup mHomeContainer;
    private ViewGroup mErrorContainer;
    private ViewPager mHomeScreen;
    private HomePagerAdapter mHomeScreenAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private Director mDirector;
    private SActionManager mActionManager;
    /**
     * Code of the error currently shown in mErrorContainer, with 0 meaning none. onBindErrorView
     * compares against it so a repeated error does not rebuild the view, and onResume retries
     * location while it equals CODE_LOCATE_ERROR.
     */
    private int mErrorCode = 0;
    private boolean isOneHourAvailable = true;
    /**
     * Set in onPause and cleared at the end of onResume. Together with isOnTop it decides which of
     * onResume or onHiddenChanged polls the message state, so a return from pause polls in
     * onResume and a hidden-to-shown switch polls in onHiddenChanged.
     */
    private boolean isFromBack;
    private ImageView titleBarLocationArrow;
    private View locationBar;
    private View barSearch, barMSG;
    private TextView locationText;
    /**
     * Landmark id for which a closing message was last handled, so the same landmark does not
     * trigger it twice in a row.
     */
    private String lastLandmarkId;
    private ReminderView mMessageReminder;
    private View notifyLayout;
    private TextView notifyContent;
    private ImageView notifyDismiss;
    /**
     * True after the notice slides in and false after the dismiss button is tapped; the auto-hide
     * animation runs only while it is true.
     */
    private boolean isNotifyShow;
    private boolean isOnTop;
    /**
     * Mirrored into preferences through setKeyLocationBack so the flag survives leaving the app
     * for system location settings and is read back in onResume.
     */
    private boolean isRefreshLocation;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * delayed hide runs on that thread and may touch views.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_DISSAPPEAR:
                    if (isNotifyShow && notifyContent != null) {
                        // Slides the notice from its resting place 20 px to the right and then off
                        // to the left by its full width; with a width of 720 px the values are 0,
                        // 20, -720.
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(notifyLayout, "translationX", 0, 20.0f, -notifyLayout.getWidth());
                        animator2.setInterpolator(new OvershootInterpolator());
                        animator2.setDuration(500).start();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Always supplies an arguments Bundle, because onResume reads getArguments() and writes
     * "activity_active" back into it; a fragment built without one would have null arguments
     * there.
     */
    public static HomeFragment instance() {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The Director is shared through the application, so the pager index, landmark and load
        // state it holds outlive this fragment.
        mDirector = ((OneApplication) getActivity().getApplication()).getDirector();
        mActionManager = SActionManager.getInstance();
        // Only "set_home_page" is watched from creation; "action_open_address" is added on each
        // location click by a logged-in user.
        mActionManager.registerActionWatch(this, "set_home_page");
        LoginContext.getInstance(getActivity()).registerLoginStatusObserver(this);
        // Starts the Director's splash-resume step only when it has not already run.
        if (!mDirector.isSplashResume()) {
            mDirector.onSplashResume();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mHomeContainer = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        mLoading = (WebWaitingView) mHomeContainer.findViewById(R.id.home_loading);
        titleBarLocationArrow = (ImageView) mHomeContainer.findViewById(R.id.title_bar_location_arrow);
        barSearch = mHomeContainer.findViewById(R.id.title_bar_search_father);
        barMSG = mHomeContainer.findViewById(R.id.title_bar_msg_father);
        locationBar = mHomeContainer.findViewById(R.id.title_bar_location);
        // Logged-in users pick an address in an activity started for a result; other users go to
        // the map without a result.
        locationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String refer = getReferrerId();
                boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), ChoiceAddressActivity.class);
                    // Request code 200 is the one onActivityResult checks to replay a message or
                    // search click.
                    startActivityForResult(intent, 200);
                    SActionManager.getInstance().registerActionWatch(HomeFragment.this, "action_open_address");
                    // The arrow stays at 270 while the picker is open; watch, onBindLandmark or
                    // the login observers set it back to 90 or 0.
                    titleBarLocationArrow.setRotation(270);

                    // The statistics spm is built from the address-list referrer and a fixed click
                    // path, then logged with this page as referrer.
                    String spm = STAgent.spliceSpm(mActivity, UrlProvider.getHomepageAdressListReferrer(), "a_garsabex.b_index.c_address.d_2");
                    STAgent.onClickEvent(getActivity(), spm, refer);
                } else {
                    Intent intent = new Intent(getActivity(), MapActivity.class);
                    getActivity().startActivity(intent);

                    String spm = STAgent.spliceSpm(mActivity, UrlProvider.getNativeMapReferrer(), "a_garsabex.b_index.c_address.d_2");
                    STAgent.onClickEvent(getActivity(), spm, refer);
                }
            }
        });
        locationText = (TextView) mHomeContainer.findViewById(R.id.title_bar_location_text);
        barSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the one-hour shop ids as a query parameter, joining with "&" if the URL
                // already has a query and with "?" otherwise. For example ".../search" becomes
                // ".../search?shopIds=X" and ".../search?a=1" becomes ".../search?a=1&shopIds=X";
                // an empty URL is passed on unchanged.
                String url = UrlProvider.getConfigUrl(mActivity, "search");
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url = url + "&shopIds=" + mDirector.getOneHourShopIds();
                    } else {
                        url = url + "?shopIds=" + mDirector.getOneHourShopIds();
                    }
                }
                String spm = STAgent.spliceSpm(mActivity, url, "a_garsabex.b_index.c_address.d_1");
                String refer = UrlProvider.getMainPageReferrer();
                // Opens the search page with request code 102.
                NewPageGenerator.startNewPage(mActivity, spm, refer, 102);
            }
        });

        // The red dot for new messages is made here and attached to the message button by
        // addMessageReminder below.
        mMessageReminder = ReminderViewFactory.getInstance(mActivity).produceNewMessagePoint();
        barMSG.setOnClickListener(new SPMListener() {
            @Override
            public String getReferrerId() {
                return HomeFragment.this.getReferrerId();
            }

            @Override
            public void onClick(View v) {
                String cityCode;
                // The landmark's city name serves as the city code for the message-center URL,
                // with a fixed fallback string when the name is empty.
                if (!TextUtils.isEmpty(mDirector.getLandmark().getCityName())) {
                    cityCode = mDirector.getLandmark().getCityName();
                } else {
                    cityCode = "全国";
                }
                String shopIds = mDirector.getShopIds();
                String url = UrlProvider.getMessageCenterUrl(getActivity(), cityCode, shopIds);
                boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
                // A logged-in user has the dot hidden and the message state reset before the
                // message center opens; other users are sent to captcha login instead, and the
                // click is logged.
                if (isLogin) {
                    ReminderViewController.getInstance().syncVisibility(mMessageReminder.getViewType(), View.GONE);
                    MainUtil.resetMessageState(mActivity, isLogin, mMessageReminder.getViewType());
                    startActivity(getActivity(), url);
                } else {
                    LoginContext.getInstance(mActivity).startActivity(mActivity, new GetByCaptcha(), new Bundle());
                    STAgent.onClickEvent(mActivity, UrlProvider.getLoginReferrer() + "?spm=a_garsabex.b_index.c_address.d_3", UrlProvider.getMainPageReferrer());
                }
            }
        });
        addMessageReminder((RelativeLayout) mHomeContainer.findViewById(R.id.title_bar_msg_father), mMessageReminder);
        // The adapter uses the child fragment manager, so its page fragments belong to this
        // fragment; its wake-up events arrive in wakeUp.
        mHomeScreenAdapter = new HomePagerAdapter(getActivity(), getChildFragmentManager());
        mHomeScreenAdapter.setWakeUpListener(this);
        mHomeScreen = (ViewPager) mHomeContainer.findViewById(R.id.home_page);
        mHomeScreen.setAdapter(mHomeScreenAdapter);
        // Restores the tab last stored in the Director, so a recreated fragment reopens on the
        // same page.
        mHomeScreen.setCurrentItem(mDirector.getCurrentHomeIndex());
        mSlidingTabLayout = (SlidingTabLayout) mHomeContainer.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Every tab uses the same indicator color, whatever its position.
                return getResources().getColor(R.color.color_tab_host_selected);
            }

        });
        mSlidingTabLayout.setCustomTabView(R.layout.main_tab_indicator, R.id.sliding_title_text);
        mSlidingTabLayout.setViewPager(mHomeScreen);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected index in the Director before refreshing the tab tips, which
                // is what lets the pager restore it later.
                mDirector.setCurrentHomeIndex(position);
                refreshTabTips(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // INVISIBLE rather than GONE keeps the tab strip's space in the layout while location is
        // unavailable.
        if (!mDirector.isLocateAvailable()) {
            mSlidingTabLayout.setVisibility(View.INVISIBLE);
        }
        notifyLayout = mHomeContainer.findViewById(R.id.layout_notify_container);
        notifyContent = (TextView) notifyLayout.findViewById(R.id.notify_text);
        notifyDismiss = (ImageView) notifyLayout.findViewById(R.id.notify_dismiss);
        notifyDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as the automatic hide but a bounce interpolator, then reports
                // the dismissal to the Director and clears isNotifyShow so a pending auto-hide
                // does nothing.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(notifyLayout, "translationX", 0, 20.0f, -notifyLayout.getWidth());
                animator2.setInterpolator(new BounceInterpolator());
                animator2.setDuration(500).start();
                mDirector.dismissLocateNotify();
                isNotifyShow = false;
            }
        });
        mErrorContainer = (ViewGroup) mHomeContainer.findViewById(R.id.error_container);
        return mHomeContainer;
    }

    /**
     * Picks the drawable overload by SDK level, since getDrawable with a Theme argument exists
     * only from API 21. The dot starts hidden, is a square of the reminder_point_size dimension,
     * and sits at the parent's right with 4 dp top and right margins; RelativeLayout.LayoutParams
     * means the parent must be a RelativeLayout.
     */
    private void addMessageReminder(ViewGroup parent, ReminderView child) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            child.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            child.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        child.setVisibility(View.GONE);
        final int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, Utilities.dip2px(mActivity, 4), Utilities.dip2px(mActivity, 4), 0);
        parent.addView(child, layoutParams);
    }

    /**
     * The first time position 1 is selected it calls refreshTabTips(1, true) and marks the tab as
     * touched in the Director; later visits to position 1, and any other position once it is
     * touched, call refreshTabTips(1, false). For example, selecting 1, then 0, then 1 gives true,
     * false, false.
     */
    private void refreshTabTips(int position) {
        if (position == 1) {
            if (!mDirector.isTouchedGlobalSale()) {
                mSlidingTabLayout.refreshTabTips(1, true);
                mDirector.setTouchGlobal(true);
            } else {
                mSlidingTabLayout.refreshTabTips(1, false);
            }
        } else {
            if (mDirector.isTouchedGlobalSale()) {
                mSlidingTabLayout.refreshTabTips(1, false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns waiting-task triggering on while the home screen is resumed; onDestroy turns it
        // off.
        TaskController.getInstance().setTriggerWaitingTask(true);

        Bundle mBundle = getArguments();
        Boolean active = mBundle.getBoolean("activity_active", false);
        // The flag read from preferences is true after onStartSystemLocation, meaning the user
        // went to system location settings.
        isRefreshLocation = PreferenceProvider.instance(mActivity).isLocationBack();
        // After a return from location settings or a location error, location is refreshed with a
        // loading view and the stored flag is cleared so it is handled once. Otherwise a one-shot
        // "activity_active" argument triggers the other refresh mode and is cleared right away.
        if (isRefreshLocation || mErrorCode == ConnectionCode.CODE_LOCATE_ERROR) {
            mDirector.refreshLocation(false, -1);
            showLoading();
            isRefreshLocation = false;
            PreferenceProvider.instance(mActivity).setKeyLocationBack(isRefreshLocation);
        } else {
            if (active) {
                mDirector.refreshLocation(true, -1);
                mBundle.putBoolean("activity_active", false);
            }
        }
        // Runs on every resume, whichever refresh branch ran above.
        mDirector.doLocate();
        if (mHomeScreen != null) {
            refreshTabTips(mHomeScreen.getCurrentItem());
        }

        // Polls the message state only when the fragment is visible and returning from a pause;
        // shown-from-hidden cases are polled in onHiddenChanged.
        if (isOnTop && isFromBack) {
            boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
            MainUtil.getNewMessageState(mActivity.getApplication(), isLogin, mMessageReminder.getViewType());
        }
        isFromBack = false;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible sets isOnTop and polls the message state unless a pause is pending,
        // because onResume will poll in that case.
        if (!hidden) {
            isOnTop = true;
            if (!isFromBack) {
                boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
                MainUtil.getNewMessageState(mActivity.getApplication(), isLogin, mMessageReminder.getViewType());
            }
        } else {
            isOnTop = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isFromBack = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMessageReminder != null) {
            // Removes the dot view that addMessageReminder added to the title bar.
            mMessageReminder.removeReminderView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskController.getInstance().setTriggerWaitingTask(false);
        // Undoes the Director callback, the adapter, the action watcher and the login observer;
        // removing the queued hide message stops the handler from animating a destroyed view.
        mDirector.onHomeCallbackDestroy(this);
        mHomeScreenAdapter.onHomeDestroy();
        mActionManager.unregisterActionWatch(this);
        LoginContext.getInstance(mActivity).unRegisterLoginStatusObserver(this);
        notifyHandler.removeMessages(NOTIFY_DISSAPPEAR);
    }

    public void onRefreshFinish(HomeBean homeBean) {
        mHomeScreenAdapter.onRefreshFinish(homeBean);
    }

    //bind view logic
    @Override
    public void onBindLoadingAnimation() {
        showLoading();
    }

    @Override
    public void onBindLandmark(Landmark landmark, boolean clear) {
        // Names over 12 characters are cut to 12 plus "..." behind a fixed prefix; a 15-character
        // name keeps its first 12 characters, while a 12-character name is kept whole.
        if (locationText != null && landmark != null && landmark.getLandmarkName() != null) {
            String title;
            if (landmark.getLandmarkName().length() > 12) {
                title = "送到: " + landmark.getLandmarkName().substring(0, 12) + "...";
            } else {
                title = "送到: " + landmark.getLandmarkName();
            }
            locationText.setText(title);
            if (titleBarLocationArrow != null) {
                // The arrow points at 90 for logged-in users and 0 otherwise, the same rule used
                // by watch and the login observers.
                boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
                if (isLogin) {
                    titleBarLocationArrow.setRotation(90);
                } else {
                    titleBarLocationArrow.setRotation(0);
                }
            }
        }
        // A clearing landmark shows the loading view and drops both the empty view and the current
        // content before new data arrives.
        if (clear) {
            showLoading();
            mHomeScreenAdapter.setEmptyView(null);
            clearHomeContent(null);
        }
    }

    @Override
    public void onBindOperationInfo(HomeBean homeBean) {
        // On error, an error the fragment handles itself is shown full screen; any other error
        // removes that view and lets the adapter show an empty view. Both cases clear the content
        // and fill in a fallback landmark label when none is set.
        ConnectionCode code = homeBean.getCodeBean();
        if (code.error()) {
            boolean intercept = onBindErrorView(homeBean);
            if (!intercept) {
                removeErrorView();
                mHomeScreenAdapter.setEmptyView(homeBean);
            }
            clearHomeContent(homeBean);
            if (getActivity() != null && TextUtils.isEmpty(locationText.getText())) {
                locationText.setText(getString(R.string.landmark_dissmiss));
            }
        } else {
            removeErrorView();
            onBindHomeInfo(homeBean);
        }
        // These steps run for success and error alike, and the loading view is hidden only after
        // the adapter has been refreshed.
        playScene(homeBean);
        showCloseMsg(homeBean);
        updateCartStatus(code, homeBean);
        onRefreshFinish(homeBean);
        dismissLoading();
    }

    /**
     * For the city, location and network error codes the cart is shown only when it holds items.
     * Otherwise the one-hour page hides the cart when that service is missing and shows it in any
     * other case, the global page shows it with the key "2", and other positions leave it
     * untouched.
     */
    private void updateCartStatus(ConnectionCode code, HomeBean homeBean) {
        if (code != null) {
            int codeValue = code.getCode();
            if (codeValue == ConnectionCode.CODE_CITY_NO_OFFER
                    || codeValue == ConnectionCode.CODE_LOCATE_ERROR
                    || codeValue == ConnectionCode.CODE_NETWORK_ERROR) {
                if (CartManager.getInstance(mActivity).getSum() == 0) {
                    CartManager.getInstance(mActivity).setCartVisibility(null, View.INVISIBLE);
                } else {
                    CartManager.getInstance(mActivity).setCartVisibility(null, View.VISIBLE);
                }
            } else {
                if (homeBean.getHomePosition() == HomeBean.POSITION_ONE_HOUR) {
                    if (codeValue == ConnectionCode.CODE_NO_ONE_HOUR_SERVICE) {
                        CartManager.getInstance(mActivity).setCartVisibility(null, View.INVISIBLE);
                    } else {
                        CartManager.getInstance(mActivity).setCartVisibility(null, View.VISIBLE);
                    }
                } else if (homeBean.getHomePosition() == HomeBean.POSITION_GLOBAL_SALE) {
                    CartManager.getInstance(mActivity).setCartVisibility(String.valueOf(2), View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes over city-not-offered and location errors, and network errors only when the result
     * covers all positions. The view is rebuilt only when the code differs from mErrorCode: two
     * location errors in a row build it once, yet both return true.
     */
    private boolean onBindErrorView(HomeBean homeBean) {
        boolean intercept = false;
        if (homeBean != null && homeBean.getCodeBean() != null) {
            ConnectionCode code = homeBean.getCodeBean();
            int codeValue = code.getCode();
            if (codeValue == ConnectionCode.CODE_CITY_NO_OFFER
                    || codeValue == ConnectionCode.CODE_LOCATE_ERROR
                    || (homeBean.getHomePosition() == HomeBean.POSITION_ALL
                            && codeValue == ConnectionCode.CODE_NETWORK_ERROR)) {
                if (codeValue != mErrorCode) {
                    View errorView = getErrorView(code);
                    mErrorContainer.setVisibility(View.VISIBLE);
                    mErrorContainer.removeAllViews();
                    RelativeLayout.LayoutParams error_layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mErrorContainer.addView(errorView, error_layout_params);
                }
                mErrorCode = codeValue;
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * Resetting mErrorCode to 0 means the next handled error is always rebuilt. The tab strip is
     * hidden here too.
     */
    private void removeErrorView() {
        mSlidingTabLayout.setVisibility(View.GONE);
        mErrorContainer.removeAllViews();
        mErrorContainer.setVisibility(View.GONE);
        mErrorCode = 0;
    }

    private void onBindHomeInfo(HomeBean homeBean) {
        if (homeBean != null) {
            List<MartShowRow> connections = homeBean.getContent();
            // Walks backwards so that removing an index does not shift the rows still to be
            // checked. This edits the bean's own list in place and expects getContent() to be
            // non-null.
            for (int i = connections.size() - 1; i >= 0; i--) {
                MartShowRow row = connections.get(i);
                if (row.getParent() instanceof BottomAds) {
                    connections.remove(i);
                }
            }
            mHomeScreenAdapter.onBindHomeInfo(homeBean);
        }
    }

    private void showCloseMsg(HomeBean bean) {
        SLog.d("nyb", "showCloseMsg1");
        // Acts only for a first-page, successful result that carries a closing message, and only
        // when the landmark differs from the one last handled.
        if (bean != null
                && !bean.isHomeLoadMore()
                && bean.success()
                && !TextUtils.isEmpty(bean.getCloseMsg())
                && !TextUtils.equals(lastLandmarkId, mDirector.getLandmarkId())) {//弹出一次后，该landmarkId下不再弹出

            // Recording the landmark first is what prevents a second handling for the same
            // landmark id.
            lastLandmarkId = mDirector.getLandmarkId();
            SLog.d("nyb", "showCloseMsg:" + bean.getCloseMsg());
            SDialog closeShop = new SDialog(getActivity(), SDialog.DIALOG_CLOSE_SHOPS);
            closeShop.setDialogContent(bean.getCloseMsg());
            closeShop.setCanceledOnTouchOutside(true);
            closeShop.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int i) {

                }
            });
        }
    }

    /**
     * Casts the host, so this fragment must live inside a Workspace activity.
     */
    private void playScene(HomeBean bean) {
        ((Workspace) getActivity()).playScene(bean);
    }

    private void clearHomeContent(HomeBean bean) {
        // Also resets the Director's load-more state, so paging restarts with the next content.
        mHomeScreenAdapter.clearContent(bean);
        mDirector.resetLoadMore();
    }

    @Override
    public void onStartSystemLocation() {
        // Persisted so that onResume, after the user comes back from the system location screen,
        // refreshes location.
        isRefreshLocation = true;
        PreferenceProvider.instance(mActivity).setKeyLocationBack(isRefreshLocation);
    }

    @Override
    public void onReconnectNetwork() {
        // Shows the loading view, restarts the Director's loader, then refreshes location.
        showLoading();
        mDirector.startLoader(true, true, 1, false, true);
        mDirector.refreshLocation(false, -1);
    }

    @Override
    public void onBindRecommendInfo(RecommendBean recommendBean) {
    }

    @Override
    public void onBindCommodityInfo(HomeMore response) {
    }

    @Override
    public void onBindLocationNotify(HomeNotify notify) {
        // A change notice keeps its old text if the new message is empty, slides in from its full
        // width off to the left through 20 px to 0, and reschedules the 30-second hide. The
        // earlier message is removed first, so only the latest notice's timer counts; a dismiss
        // notice hides the view at once.
        if (notify != null) {
            if (notify.isChange()) {
                if (!TextUtils.isEmpty(notify.getChangeMsg())) {
                    notifyContent.setText(notify.getChangeMsg());
                }
                notifyLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(notifyLayout, "translationX", -notifyLayout.getWidth(), 20.0f, 0);
                animator.setInterpolator(new BounceInterpolator());
                animator.setDuration(500).start();
                //30秒消失
                notifyHandler.removeMessages(NOTIFY_DISSAPPEAR);
                notifyHandler.sendEmptyMessageDelayed(NOTIFY_DISSAPPEAR, 30 * 1000);
                isNotifyShow = true;
            } else if (notify.isDismiss()) {
                notifyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindFocusInfo(FocusShow focusShow) {
        // Opens the advertisement page only while attached to an activity and when a focus cell is
        // present.
        if (focusShow != null && getActivity() != null) {
            FocusShow.FocusCell focusCell = focusShow.getFocusCell();
            if (focusCell != null) {
                NewPageGenerator.startAdvertisementPage(getActivity(), focusCell.getContentUrl(), focusCell.getImgUrl());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Always restarts the animation, even if the view is already visible.
     */
    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnim();
        }
    }

    public void dismissLoading() {
        if (mLoading != null) {
            // Acts only when the view is not already GONE, so repeated calls do not stop the
            // animation twice.
            if (mLoading.getVisibility() != View.GONE) {
                mLoading.setVisibility(View.GONE);
                mLoading.stopAnim();
            }
        }
    }

    //for statistics==============================================================================
    @Override
    public String getReferrerId() {
        return UrlProvider.getMainPageReferrer();
    }

    @Override
    public String getSPM() {
        return "a_garsabex.b_index";
    }

    @Override
    public void watch(String action, SActionMessage message) {
        // "set_home_page" uses the message's arg1 as the pager index and is ignored when the
        // message is null; "action_open_address" sets the arrow back to its logged-in or
        // logged-out angle after the address picker.
        if (TextUtils.equals(action, "set_home_page") && message != null) {
            int index = message.arg1;
            mHomeScreen.setCurrentItem(index);
        } else if (TextUtils.equals(action, "action_open_address")) {
            boolean isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
            if (isLogin) {
                titleBarLocationArrow.setRotation(90);
            } else {
                titleBarLocationArrow.setRotation(0);
            }
        }

    }

    /**
     * 页面容器被唤醒时调用，全部唤醒后开始接收首页回调
     */
    @Override
    public void wakeUp(HomeContainer container) {
        // The adapter decides when every container is awake; only then is the Director made active
        // and pointed at this fragment, so its bind callbacks begin after all pages exist.
        boolean allActive = mHomeScreenAdapter.allContainerWakeUp(container);
        if (allActive) {
            mDirector.setActive(true);
            mDirector.setHomeCallback(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address picker was started with request code 200. Its result codes OPEN_MSG and
        // OPEN_SEARCH replay a click on the message or search button of this fragment.
        if (requestCode == 200 && resultCode == ChoiceAddressActivity.OPEN_MSG) {
            //进入消息中心
            if (barMSG != null) {
                barMSG.performClick();
            }
        } else if (requestCode == 200 && resultCode == ChoiceAddressActivity.OPEN_SEARCH) {
            //进入搜索页面
            if (barSearch != null) {
                barSearch.performClick();
            }
        }
    }

    @Override
    public void loginSuccess(String account, List<String> roleList) {
        if (titleBarLocationArrow != null) {
            titleBarLocationArrow.setRotation(90);
        }
    }

    @Override
    public void loginFail() {

    }

    @Override
    public void logout() {
        if (titleBarLocationArrow != null) {
            titleBarLocationArrow.setRotation(0);
        }
    }

    @Override
    public void cancel() {

    }
}
