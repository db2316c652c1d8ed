/*
 * Runs the user's personal center screen: it binds the views, shows either the logged-in panel or
 * the logged-out panel, and opens the message, coupon, refund, hotline, password and login pages.
 * onCreateView registers this fragment with SActionManager for four actions, and onTrigger
 * receives them later. A "user_info_changed" Bundle drives updateUserInfo, which swaps the panels,
 * replaces animation slot 0 and starts or stops slot 1. The flags isLogin, isFromBack,
 * isFromLogin, isOnTop and needUpdateReminder are shared by the lifecycle callbacks, click
 * handlers and onTrigger to decide when a refresh happens. The registration in onCreateView is
 * undone in onDestroyView.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.dialog.DevelopToolsDialog;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.common.base.BaseFragment;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.CircleImageView;
import com.raldavik.sjlh.common.view.CollisionView;
import com.raldavik.sjlh.common.view.CustomViewAction;
import com.raldavik.sjlh.common.view.PcGridView;
import com.raldavik.sjlh.common.view.ProgressWheel;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.sjlh.common.view.RippleBackground;
import com.raldavik.sjlh.common.view.UserScrollView;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.DisplayUtils;

import java.io.File;
import java.util.List;

/**
 * Implementing SActionWatcher lets SActionManager call onTrigger for the actions registered in
 * initActionObserver.
 */
public class PersonalCenterFragment extends BaseFragment implements SActionManager.SActionWatcher {

    private static final String LOG_TAG = "PersonalCenterFragment";

    /**
     * Evaluated once when the class loads. The paths resolve to <external storage>/.garsabex
     * and <external storage>/.garsabex/server.
     */
    private static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String CACHE_DIR = new File(SDCARD_DIR, ".garsabex").getPath();
    private static final String SERVER_CACHE_DIR = new File(CACHE_DIR, "server").getPath();

    private RelativeLayout mRefundLayout;
    private Button mSetPwdBtn;

    /**
     * Read from preferences on the first onResume after the view is created, then overwritten by
     * "login_status_changed" and "user_info_changed"; openUrl uses it to send logged-out users to
     * login instead.
     */
    private boolean isLogin;
    /**
     * Set by initData in each onCreateView and cleared on the following onResume, so stored login
     * state is read once per view creation.
     */
    private boolean isFirstOpened;
    private UserScrollView mUserScrollView;
    private ProgressWheel mProgressWheel_logout;
    private ProgressWheel mProgressWheel_login;
    private RippleBackground mRippleBackground;
    private CollisionView collisionView;// 砸摔动画
    private CircleImageView mIcon;
    private TextView mInfoEdit;
    private ImageView mLogoutIcon;
    private TextView mGotoLogin;
    private RelativeLayout mAlreadyLoginLayout;
    private RelativeLayout mNotLoginLayout;
    private RelativeLayout mMessageLayout;
    private TextView mDevTools;
    private RelativeLayout mCouponLayout;
    private PcGridView pcGridView;
    private PcGridViewAdapter mPcGridViewAdapter;
    private RelativeLayout userInfoTop;
    private ToggleButton mToggleButton;
    private RelativeLayout mCall;
    private TextView mHotLine;
    private RelativeLayout mSetPwdTips;
    private ImageView mDeleteTips;

    private ReminderView mCouponReminder;
    private ReminderView mMessageReminder;

    

    /**
     * True between onPause and the end of the next onResume, so a resume or show can tell it
     * follows a pause.
     */
    private boolean isFromBack;
    /**
     * Set before opening the login page or starting logout, so the next onResume skips the
     * reminder refresh; onResume clears it.
     */
    private boolean isFromLogin;
    private Activity mActivity;

    private static final int ERROR = 0;
    private ILogin iLogin;
    /**
     * Tracks visibility from onHiddenChanged only; stays false until the fragment is first shown
     * through that callback, so onResume refreshes reminders only after that.
     */
    private boolean isOnTop;
    private Bundle bundle;
    
    /**
     * Once true, updateUserInfo keeps the set-password tip hidden even when the account has no
     * password; nothing in this class sets it back to false.
     */
    private boolean isTipsClicked;
    /**
     * Cleared by onResume after a refresh; updateView uses it to skip one call before refreshing.
     */
    private boolean needUpdateReminder;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        bundle = new Bundle();
        // May be null if no ILogin module is present; onResume and onHiddenChanged check for that
        // before use.
        iLogin = ModuleManager.getModule(ILogin.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_personalcenter, container, false);
        mUserScrollView = (UserScrollView) view.findViewById(R.id.user_scrollview);
        collisionView = (CollisionView) view.findViewById(R.id.collision_anim);// 砸摔动画
        mIcon = (CircleImageView) view.findViewById(R.id.user_info_icon);// 用户头像
        mInfoEdit = (TextView) view.findViewById(R.id.user_info_edit);// 用户信息
        mLogoutIcon = (ImageView) view.findViewById(R.id.shandian_logo_icon);// 闪电狗图标（未登陆）
        mGotoLogin = (TextView) view.findViewById(R.id.goto_login_btn);// 立即登录按钮
        mProgressWheel_login = (ProgressWheel) view.findViewById(R.id.login_progresswheel);// 脉冲动画
        mProgressWheel_logout = (ProgressWheel) view.findViewById(R.id.logout_progresswheel);// 脉冲动画（未登陆）
        mRippleBackground = (RippleBackground) view.findViewById(R.id.ripple);// 水波纹动画
        mAlreadyLoginLayout = (RelativeLayout) view.findViewById(R.id.already_login);// 已登陆界面UI
        mNotLoginLayout = (RelativeLayout) view.findViewById(R.id.not_login);// 未登陆界面UI
        mMessageLayout = (RelativeLayout) view.findViewById(R.id.user_message_layout);// 消息中心入口
        // The reminder dot is created here and attached hidden; updateReminderStatus is the place
        // meant to toggle it.
        mMessageReminder = ReminderViewFactory.getInstance(mActivity).produceNewMessagePoint();
        addMessageReminder(mMessageLayout, mMessageReminder);
        mToggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);// 开关按钮
        // The force-system-core switch is shown only when UrlProvider.isOnline() is false;
        // otherwise its visibility is whatever the layout declares.
        if(!UrlProvider.isOnline()){
            mToggleButton.setVisibility(View.VISIBLE);
        }
        mCouponLayout = (RelativeLayout) view.findViewById(R.id.coupon_layout);// 优惠券入口
        mCouponReminder = ReminderViewFactory.getInstance(mActivity).produceNewCouponPoint();
        addCouponReminder(mCouponLayout, mCouponReminder);
        mRefundLayout = (RelativeLayout) view.findViewById(R.id.myRefund_layout);// 退款
        // GridView 和 Adapter
        pcGridView = (PcGridView) view.findViewById(R.id.uesr_gridview);
        mPcGridViewAdapter = new PcGridViewAdapter(mActivity);
        // A click at adapter position 7 counts as dismissing the tip, the same as the delete icon,
        // so later user-info updates keep it hidden.
        mPcGridViewAdapter.setItemClicked(new PcGridViewAdapter.ItemClicked() {
            @Override
            public void clickedAt(int position) {
                if(position == 7){ // 点击设置GridView时隐藏设置密码提示
                    isTipsClicked = true;
                    setSetPwdTipsVisibility(View.GONE);
                }
            }
        });
        pcGridView.setAdapter(mPcGridViewAdapter);
        userInfoTop = (RelativeLayout) view.findViewById(R.id.user_info_top);//用户信息模块
        mCall = (RelativeLayout) view.findViewById(R.id.call_service);// 客服电话（全局）
        mHotLine = (TextView) view.findViewById(R.id.tv_number);// 客服电话
        mHotLine.setText(UrlProvider.getHotLine(getActivity()));
        mSetPwdTips = (RelativeLayout) view.findViewById(R.id.set_pwd_tips);// 设置密码提示
        mDeleteTips = (ImageView) view.findViewById(R.id.notify_delete); // 删除设置密码提示
        mSetPwdBtn = (Button) view.findViewById(R.id.set_pwd_btn); // 设置密码按钮


        // The order of these calls matters: updateUserInfo replaces slot 0 with one of the two
        // progress wheels, and it and onHiddenChanged show or hide slot 1.
        mUserScrollView.addAnim(mProgressWheel_logout);// 添加脉冲动画
        mUserScrollView.addAnim(mRippleBackground);// 水波纹动画
        mUserScrollView.addAnim(collisionView);// 砸摔动画


        
        mDevTools = (TextView) view.findViewById(R.id.tv_dev_tools);
        // The dev-tools entry is hidden in release builds and opens DevelopToolsDialog otherwise.
        mDevTools.setVisibility(BuildConfigUtils.isRelease() ? View.GONE : View.VISIBLE);
        mDevTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DevelopToolsDialog(getContext()).show();
            }
        });

        // initClickListener needs every view bound above, and the toggle's listener is attached
        // only after its checked state is restored.
        initData();
        initActionObserver();
        initClickListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after view creation reads the stored state; after that isLogin
        // comes from actions.
        if (isFirstOpened) {
            isFirstOpened = false;
            isLogin = PreferenceProvider.instance(mActivity).getIsLogin(); //首次获取本地存的登录状态
        }
        // Reminders refresh only when the screen is the visible one and is resuming from a pause
        // that was not caused by opening login or by logout.
        if (isOnTop) {
            if (isFromBack && !isFromLogin) { //返回刷新，未从登录界面刷新
                updateReminderStatus(isLogin);
                needUpdateReminder = false;
            }
        }
        // User info is requested on every resume, not only after a return.
        if(iLogin!=null){
            iLogin.getUserInfo();
        }
        // Both flags are reset here so the next resume starts clean; onPause sets isFromBack
        // again.
        isFromBack = false;
        isFromLogin = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the next onResume or onHiddenChanged as following a pause.
        isFromBack = true;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the watcher added in onCreateView so onTrigger does not touch views that
        // have been torn down.
        SActionManager.getInstance().unregisterActionWatch(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Supplies an empty arguments Bundle; this class reads nothing from it.
     */
    public static BaseFragment instance() {
        BaseFragment fragment = new PersonalCenterFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setAppUpdateVisible(boolean visible) {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // get(1) needs at least two registered animations; the three added in onCreateView meet
        // that.
        List<CustomViewAction> customViewActions = mUserScrollView.getCustomViewActions();
        if(customViewActions!=null&&customViewActions.get(1)!=null) {
            if (hidden) {
                customViewActions.get(1).hideAnim();// 停止
            } else {
                // The slot-1 animation restarts on show only for a logged-in user, matching
                // updateUserInfo, which hides it when logged out.
                if (isLogin)
                    customViewActions.get(1).showAnim();// 重启
            }
        }

        if(!hidden) {
            isOnTop = true;
            // 非返回刷新
            if(!isFromBack&&iLogin!=null){
                iLogin.getUserInfo();
            }
        }else {
            isOnTop = false;
        }
    }

    /**
     * Persists the toggle state as the force-system-core preference each time it changes.
     */
    private CompoundButton.OnCheckedChangeListener mtoggle = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceProvider.instance(mActivity).setForceSysCore(isChecked);
        }
    };

    private void initClickListener() {

        // 闪电狗icon
        mLogoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents the reminder refresh on the resume that follows returning from login.
                isFromLogin = true;//返回不刷新登录状态了
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, getActivity());
            }
        });
        // 立即登陆
        mGotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromLogin = true;//返回不刷新登录状态了
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, getActivity());
            }
        });
        // 头像
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the name open the same config page, and both call neverShow on
                // the ripple.
                Router.openUri(UrlProvider.getConfigUrl(mActivity, "userInfo_4.0"), mActivity);
                if (mRippleBackground != null) {
                    mRippleBackground.neverShow();
                }
            }
        });
        // 编辑个人信息
        mInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.getConfigUrl(mActivity, "userInfo_4.0"), mActivity);
                if (mRippleBackground != null) {
                    mRippleBackground.neverShow();
                }
            }
        });
        // 消息中心
        mMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getMessageCenterUrl(mActivity);
                // filter true means a logged-out user gets the login page instead of the message
                // center.
                openUrl(url, true);
            }
        });
        // 调试开关：强制使用系统内核
        mToggleButton.setChecked(PreferenceProvider.instance(mActivity).getForceSysCore());
        mToggleButton.setOnCheckedChangeListener(mtoggle);
        // 我的优惠券
        mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponUrl = UrlProvider.getCouponUrl(mActivity);
                openUrl(couponUrl, true);
            }
        });
        // 我的退款
        mRefundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlProvider.getConfigUrl(mActivity, "refund_4.0");
                // Resolves the refund page by its tag, requires login like the other entries, and
                // records a click trace.
                openUrlByPageTag("refund_4.0", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_refund.d_0");
            }
        });
        // 客服电话
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the hotline filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, UrlProvider.getHotLineUri(getActivity()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        
        // 删除提示
        mDeleteTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the dismissal so updateUserInfo will not show the tip again.
                isTipsClicked = true;
                setSetPwdTipsVisibility(View.GONE);
            }
        });
        
        // 设置登录密码
        mSetPwdBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opening the password page also counts as a dismissal, and the tip is hidden
                // right away.
                isTipsClicked = true;
                Router.openUri(UrlProvider.UIR_LOGIN_PWD_MODIFY, mActivity);
                setSetPwdTipsVisibility(View.GONE);
            }
        });
        
    }

    /**
     * The two-argument getDrawable exists only from Lollipop (API 21), so older systems use the
     * one-argument form; the dot is a square reminder_point_size, right-aligned, 2dp from the top
     * and right, and starts hidden.
     */
    private void addMessageReminder(ViewGroup parentLayout, ReminderView childReminderView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            childReminderView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            childReminderView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        childReminderView.setVisibility(View.GONE);

        int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, DisplayUtils.dip2px(mActivity, 2.0F), DisplayUtils.dip2px(mActivity, 2.0F), 0);
        parentLayout.addView(childReminderView, layoutParams);
    }

    /**
     * Same drawable and sizing as the message dot, but placed 25dp from the right edge with no top
     * margin.
     */
    private void addCouponReminder(ViewGroup parentLayout, ReminderView childReminderView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            childReminderView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            childReminderView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        childReminderView.setVisibility(View.GONE);

        int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, DisplayUtils.dip2px(mActivity, 25.0F), 0);
        parentLayout.addView(childReminderView, layoutParams);
    }

    /**
     * These are the four actions that onTrigger handles; the registration is removed in
     * onDestroyView.
     */
    private void initActionObserver() {
        SActionManager instance = SActionManager.getInstance();
        instance.registerActionWatch(this, "user_info_changed");
        instance.registerActionWatch(this, "login_status_changed");
        instance.registerActionWatch(this, "action_allow_logout");
        instance.registerActionWatch(this, "logout_msg");
    }


    /**
     * Resolves the page URL from the tag through UrlProvider.getConfigUrl, then applies openUrl's
     * login filter.
     */
    private void openUrlByPageTag(String pageTag, boolean needFilter) {
        openUrl(UrlProvider.getConfigUrl(mActivity, pageTag), needFilter);
    }

    /**
     * With filter false the URL opens regardless of login state.
     */
    private void openUrl(String rawUrl, boolean filter) {
        if (filter) {
            if (!isLogin) {//需要登录才能跳转的
                openLogin();
                return;
            }
        }
        Router.openUri(rawUrl, getActivity());
    }

    private void openLogin() {
        // Does nothing if the fragment is detached and has no Activity.
        if(getActivity()!=null) {
            Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, getActivity());
        }
    }

    /**
     * 用户登录状态改变
     */
    private void updateView() {
        // The first call after needUpdateReminder is cleared only sets it; later calls refresh.
        // Example: onResume clears it, the first "login_status_changed" sets it, and a second
        // change triggers updateReminderStatus.
        if(needUpdateReminder) {
            updateReminderStatus(isLogin);
        }else {
            needUpdateReminder = true;
        }
    }

    private void updateReminderStatus(boolean isLogin) {
        if (getActivity()!=null) {
        }
    }

    private void updateUserInfo(Bundle bundle) {
        if (getActivity()!=null) {
            // A missing "login" key is treated as logged out.
            isLogin = bundle.getBoolean("login", false);
            if (isLogin) {
                String nickName=bundle.getString("userNick","");
                String userName=bundle.getString("mobile","");
                String avatar=bundle.getString("avatar","");
                boolean hasPwd = bundle.getBoolean("hasPwd", false);

                // The nickname is shown if present, otherwise the mobile value; if both are empty
                // the label becomes empty.
                if (!TextUtils.isEmpty(nickName)) {
                    mInfoEdit.setText(nickName);
                } else {
                    mInfoEdit.setText(userName);
                }
                // An empty avatar shows the bundled default image instead of loading one.
                if(!TextUtils.isEmpty(avatar)){
                    loadUserIcon(null,avatar);
                }else{
                    mIcon.setImageResource(R.drawable.login_dog);
                }
                mAlreadyLoginLayout.setVisibility(View.VISIBLE);
                mNotLoginLayout.setVisibility(View.GONE);
                // The logged-in wheel takes animation slot 0 and slot 1 starts; the logged-out
                // branch reverses both.
                mUserScrollView.setAnim(0, mProgressWheel_login);
                mUserScrollView.getCustomViewActions().get(1).showAnim();
                
                //设置登录密码提示
                if(!hasPwd && !isTipsClicked){
                    setSetPwdTipsVisibility(View.VISIBLE);
                }else{
                    setSetPwdTipsVisibility(View.GONE);
                }
            } else {
                mAlreadyLoginLayout.setVisibility(View.GONE);
                mNotLoginLayout.setVisibility(View.VISIBLE);
                mUserScrollView.setAnim(0, mProgressWheel_logout);
                mUserScrollView.getCustomViewActions().get(1).hideAnim();
                setSetPwdTipsVisibility(View.GONE);
            }
        }
    }
    
    private void setSetPwdTipsVisibility(int visibility){
        mSetPwdTips.setVisibility(visibility);
    }


    private void loadUserIcon(String placeHolder, String avatar) {
        // An empty avatar leaves the current image unchanged.
        if (!TextUtils.isEmpty(avatar)) {
            String avatarUrl = UrlProvider.getItemImageUrl(mActivity, avatar, 140);
            ImageLoader.getInstance().displayImage(avatarUrl, mIcon);
        }
    }

    private void initData() {
        // Consumed by the next onResume to load the stored login state.
        isFirstOpened = true;
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        if (TextUtils.equals("login_status_changed", action)) {// 重新登录
            // Boolean.valueOf(String) gives true only for "true" in any case; null or any other
            // text means logged out.
            isLogin = Boolean.valueOf(message.msg);
            updateView();
        } else if (TextUtils.equals("user_info_changed", action)) {// 用户信息更改
            // A null or non-Bundle argObject is ignored.
            if (message.argObject instanceof Bundle) {// 判断是否与Bundle类型
                updateUserInfo((Bundle) message.argObject);
            }
        } else if (TextUtils.equals("action_allow_logout", action)) {// 退出登录
            // Suppresses the reminder refresh on the next resume, registers for "logout_msg"
            // again, and asks the login module to log out with an empty argument.
            isFromLogin = true;
            SActionManager.getInstance().registerActionWatch(this, "logout_msg");
            ModuleManager.getModule(ILogin.class).logOut("");
        }else if (TextUtils.equals("logout_msg", action)){
            // A message with what equal to ERROR (0) is shown as TYPE_SUCCESS; any other value as
            // TYPE_INFO.
            if(message.what == ERROR ) {
                ToastUtils.show(getActivity(), ToastUtils.TYPE_SUCCESS, message.msg);
            } else {
                ToastUtils.show(getActivity(), ToastUtils.TYPE_INFO, message.msg);
            }
        }
    }

}
