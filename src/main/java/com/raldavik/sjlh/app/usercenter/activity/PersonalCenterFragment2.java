/*
 * Drives the personal-center screen: it shows the user's profile, points, coupons, coin count,
 * store-value card panel and check-in entry, and routes taps to pages, some of which require
 * login. Views are bound once in onCreateView, and after that data arrives as SActionManager
 * events that onTrigger dispatches by id to the update methods. The isLogin field is shared by
 * those handlers and by openUrl, which sends logged-out users to the login page. Logout happens in
 * two steps: the confirm listener fires action_try_logout, and a later action_allow_logout event
 * registers for logout_msg, calls logOut and shows its result as a toast.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.dialog.DevelopToolsDialog;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.IPay;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.model.BindCardModel;
import com.raldavik.sjlh.common.base.BaseFragment;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.CheckInInfo;
import com.raldavik.sjlh.common.view.CircleImageView;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.DisplayUtils;

/**
 * Implements SActionWatcher so onTrigger receives every event id registered in initActionObserver,
 * plus logout_msg once a logout has been allowed.
 */
public class PersonalCenterFragment2 extends BaseFragment implements SActionManager.SActionWatcher {

    private static final String TAG = "PersonalCenterFragment2";

    /**
     * Cached in onCreate and set to null in onDestroy, so code that runs after onDestroy and uses
     * it would see null.
     */
    private Activity mActivity;
    // 登陆后用户信息
    private TextView mInfoEdit;
    // 用户头像
    private CircleImageView mIcon;

    private TextView mGotoLogin;
    // 消息
    private RelativeLayout mMessageLayout;
    private ReminderView mMessageReminder;

    //优惠券
    private View mCouponLayout;
    private TextView mCouponCount;

    //积分
    private View mJifenLayout;
    private TextView mJifenCount;

    private SActionManager actionManager;
    //绑定储值卡
    private View mGoBindCard;
    //已经绑定储值卡
    private TextView already_bind_card;
    private TextView chuzhi_status_text;
    private TextView chuzhi_money_text;
    //元
    private TextView moneySymbol;
    private View chuzhiLayout;
    private View braCodeLayout;
    // 订单
    private RelativeLayout mOrderLayout;
    // 收货地址
    private RelativeLayout mAddressLayout;

    // 售后管理
    private RelativeLayout mRefundLayout;
    // 关于链花
    private RelativeLayout mAboutLianhuaLayout;

    // 评价
    private RelativeLayout mCommentLayout;

    // 帮助
    private RelativeLayout mHelpLayout;

    // 设置
    private RelativeLayout mSettingLayout;
    // 设置密码提示
    private RelativeLayout mSetPwdTips;

    // 退出登录布局
    private RelativeLayout mLogoutLayout;

    /**
     * Set in onPause and cleared at the end of onResume, so it is true only inside the onResume
     * that follows a pause.
     */
    private boolean isFromBack;
    /**
     * Written only by onHiddenChanged, so it stays at its default false until a hide/show change
     * has been reported.
     */
    private boolean isOnTop;
    /**
     * Toggled by updateView so that only every second login_status_changed event reaches
     * updateReminderStatus; onResume clears it after its own refresh.
     */
    private boolean needUpdateReminder;
    /**
     * Set when the user heads to login or when logout is allowed; the next onResume then skips the
     * reminder refresh and resets it.
     */
    private boolean isFromLogin;
    private ILogin iLogin;
    /**
     * The login gate read by openUrl and onResume; written by the first onResume, updateUserInfo
     * and login_status_changed.
     */
    private boolean isLogin;
    /**
     * Set by initData inside onCreateView, so the first onResume after each view creation reloads
     * the login flag from preferences.
     */
    private boolean isFirstOpened;
    /**
     * Once the password tip has been dismissed or acted on, updateUserInfo keeps it hidden for the
     * rest of this fragment instance's life.
     */
    private boolean isTipsClicked;
    private Button mSetPwdBtn;
    private ImageView mDeleteTips;

    // 签到所需要的布局
    private RelativeLayout mCheckInLayout;
    private TextView mCheckInTips;

    // 鲸币所需要的布局
    private TextView mCoinTips;
    private RelativeLayout mCoinLayout;

    //点券
    private long mPoints = 0;
    //优惠券的个数
    private long couponCountNum = 0;
    //是否显示的是绑定了会员卡的界面
    private boolean showBind = false;
    private int cardType = 0;
    /**
     * Taken from the payload when what is 1 and set to null otherwise; a non-empty value lets
     * updateBindView write the counts even while showBind is false.
     */
    private String bindAccountId;
    private long coinNum = 0;
    private RelativeLayout mDevelopToolsLayout;

    /**
     * Writes the checked state straight into PreferenceProvider's force-sys-core setting.
     */
    private CompoundButton.OnCheckedChangeListener mtoggle = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            PreferenceProvider.instance(mActivity).setForceSysCore(check);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Fetched once per fragment; onResume calls getUserInfo on it every time the fragment
        // resumes.
        iLogin = ModuleManager.getModule(ILogin.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initClickListener, because the listeners attach to the fields
        // it fills; observers are registered last so that events land on fully bound views.
        View rootView = inflater.inflate(R.layout.fragment_personalcenter2, container, false);
        initView(rootView);
        initData();
        initClickListener();
        initActionObserver();
        return rootView;
    }

    private void initActionObserver() {
        actionManager = SActionManager.getInstance();
        // Each id here has a branch in onTrigger; logout_msg is left out on purpose and registered
        // only when action_allow_logout arrives.
        actionManager.registerActionWatch(this, "action_refresh_setting_point");
        actionManager.registerActionWatch(this, "action_check_in");
        actionManager.registerActionWatch(this, "show_bind_card");
        actionManager.registerActionWatch(this, "user_info_changed");
        actionManager.registerActionWatch(this, "login_status_changed");
        actionManager.registerActionWatch(this, "action_allow_logout");
        actionManager.registerActionWatch(this, "query_story_card");
        // Hands BindCardModel the persisted login flag as it stands when the view is created.
        boolean isLogin = PreferenceProvider.instance(getContext()).getIsLogin();
        BindCardModel.registerLoginWatcher(getContext(), isLogin);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after view creation loads the login flag from preferences and sets
        // logout-row visibility from it.
        if (isFirstOpened) {
            isFirstOpened = false;
            this.isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
            int visibility = isLogin ? View.VISIBLE : View.GONE;
            mLogoutLayout.setVisibility(visibility);

        }
        // The reminder is refreshed only when the fragment is visible, is coming back from a
        // pause, and was not sent off to the login flow.
        if (isOnTop && isFromBack && !isFromLogin) {
            updateReminderStatus(isLogin);
            needUpdateReminder = false;
        }

        // User info is requested on every resume, but member info only when isLogin is already
        // true; on the first resume that value comes from preferences.
        iLogin.getUserInfo();
        if (isLogin) {
            BindCardModel.requestMemberInfo(getActivity());
        }


        // Both flags are reset so that they describe only the next pause/resume cycle.
        isFromBack = false;
        isFromLogin = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFromBack = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so a recreated view
        // registers afresh.
        SActionManager.getInstance().unregisterActionWatch(this);
        BindCardModel.unRegisterWatcher();

    }

    @Override
    public void onDestroy() {
        mActivity = null;
        super.onDestroy();
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static BaseFragment instance() {
        PersonalCenterFragment2 fragment = new PersonalCenterFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isOnTop = true;
        } else {
            isOnTop = false;
        }
    }

    private void initView(View rootView) {
        mIcon = (CircleImageView) rootView.findViewById(R.id.user_info_icon);
        mInfoEdit = (TextView) rootView.findViewById(R.id.user_info_edit);

        mGotoLogin = (TextView) rootView.findViewById(R.id.goto_login_btn);
        mMessageLayout = (RelativeLayout) rootView
                .findViewById(R.id.user_message_layout);
        // The message dot is created here and attached hidden to the message row.
        mMessageReminder = ReminderViewFactory.getInstance(mActivity).produceNewMessagePoint();
        addMessageReminder(mMessageLayout, mMessageReminder);

        mCouponLayout = rootView
                .findViewById(R.id.my_coupon_layout);

        mJifenLayout = rootView
                .findViewById(R.id.jifen_layout);
        mCouponCount = (TextView) rootView
                .findViewById(R.id.coupon_count_text);
        mJifenCount = (TextView) rootView
                .findViewById(R.id.jifen_count_text);

        mGoBindCard = rootView.findViewById(R.id.go_bind_card);
        already_bind_card = (TextView) rootView.findViewById(R.id.already_bind_card);
        chuzhi_status_text = (TextView) rootView.findViewById(R.id.chuzhi_status_text);
        chuzhi_money_text = (TextView) rootView.findViewById(R.id.chuzhi_money_text);
        moneySymbol = (TextView) rootView.findViewById(R.id.money_symbol_text);
        chuzhiLayout = rootView.findViewById(R.id.chuzhi_layout);
        braCodeLayout = rootView.findViewById(R.id.member_barcode_layout);

        mOrderLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_order_layout);
        mAddressLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_address_layout);
        mRefundLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_refund_layout);
        mAboutLianhuaLayout = (RelativeLayout) rootView
                .findViewById(R.id.about_lianhua_layout);

        mCommentLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_comment_layout);
        mHelpLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_help_layout);
        mSettingLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_setting_layout);
        mLogoutLayout = (RelativeLayout) rootView
                .findViewById(R.id.my_logout_layout);
        mSetPwdTips = (RelativeLayout) rootView
                .findViewById(R.id.set_pwd_tips);
        mDeleteTips = (ImageView) rootView
                .findViewById(R.id.notify_delete);
        mSetPwdBtn = (Button) rootView
                .findViewById(R.id.set_pwd_btn);

        // 签到
        mCheckInLayout = (RelativeLayout) rootView.findViewById(R.id.my_checkin_layout);
        mCheckInTips = (TextView) rootView.findViewById(R.id.my_checkin_message);

        // 鲸币
        mCoinTips = (TextView) rootView.findViewById(R.id.my_coin_message);
        mCoinLayout = (RelativeLayout) rootView.findViewById(R.id.my_coin);

        mDevelopToolsLayout = (RelativeLayout) rootView.findViewById(R.id.my_develop_tools);

        // The developer-tools row is visible only when BuildConfigUtils reports a non-release
        // build.
        mDevelopToolsLayout.setVisibility(BuildConfigUtils.isRelease()? View.GONE : View.VISIBLE);
    }

    public void setAppUpdateVisible(boolean visible) {
    }

    private void initClickListener() {
        mLogoutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only whichClick(1) counts as confirmation; it sends action_try_logout with no
                // payload and leaves any actual logout to that event's handler.
                SDialog dialog = new SDialog(mActivity, 8);
                dialog.setTitle("提示？");
                dialog.setDialogContent("您确认要退出当前账户吗？");
                dialog.setDialogListener(new SDialog.DialogListener() {
                    @Override
                    public void whichClick(int positive) {
                        if (positive==1){
                            actionManager.triggerAction("action_try_logout",null);
                        }
                    }
                });
            }
        });

        mGotoLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the trip to login so the next onResume does not refresh the reminder.
                isFromLogin = true;
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, mActivity);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_2.c_1.d_6");
            }
        });
        // One listener is shared by the avatar and the nickname text, so both open the same
        // user-info page.
        OnClickListener userIconClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("userInfo_4.0", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_headIcon.d_0");
            }
        };
        mIcon.setOnClickListener(userIconClickListener);
        mInfoEdit.setOnClickListener(userIconClickListener);
        mMessageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getMessageCenterUrl(mActivity);
                openUrl(url, true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_imgIcon.d_0");
            }
        });

        braCodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("member_barcode", true);
            }
        });

        chuzhiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getConfigUrl(mActivity, "topup");
                // Appends entry=3 to the topup URL; updateStoreCard later replaces this listener
                // depending on the card state.
                openUrl(url + "?entry=3", true);
            }
        });

        mOrderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.openUri(UrlProvider.UIR_ORDER, getActivity());
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_order.d_0");
            }
        });
        mAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("addressManager", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_address.d_0");
            }
        });
        mCouponLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlProvider.getCouponUrl(mActivity);
                openUrl(url, true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_coupons.d_0");
            }
        });
        mRefundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("refund_4.0", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_refund.d_0");
            }
        });
        mAboutLianhuaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("about_us", false);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_about.d_0");
            }
        });
        mCommentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.launchAppDetail(mActivity,null);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_score.d_0");
            }
        });
        mHelpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("qa", false);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_help.d_0");

            }
        });
        mSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_set.d_0");

            }
        });
        mDeleteTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isTipsClicked = true;
                setSetPwdTipsVisibility(View.GONE);
            }
        });
        mSetPwdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isTipsClicked = true;
                Router.openUri(UrlProvider.UIR_LOGIN_PWD_MODIFY, mActivity);
                setSetPwdTipsVisibility(View.GONE);
            }
        });
        mCheckInLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("signIn", true);
            }
        });

        mGoBindCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardModel.startBindCard(getActivity(), false);
            }
        });

        mJifenLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("myPoints", true);
            }
        });

        mCoinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlByPageTag("coin", true);
            }
        });
        mDevelopToolsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DevelopToolsDialog(getContext()).show();
            }
        });
    }

    /**
     * Resolves a page tag to its configured URL and passes it to openUrl; for example "qa" with
     * needLogin false opens whatever the login state.
     */
    private void openUrlByPageTag(String target, boolean needLogin) {
        String url = UrlProvider.getConfigUrl(mActivity, target);
        openUrl(url, needLogin);
    }

    private void openUrl(String url, boolean needLogin) {
        // When login is required and isLogin is false, the login page opens in place of the target
        // and the target URL is dropped, so the user must tap again after logging in.
        if (needLogin && !isLogin) {
            openLogin();
        } else {
            Router.openUri(url, getActivity());
        }


    }


    private void addMessageReminder(ViewGroup contentView, ReminderView messageReminder) {
        // Below API 21 the one-argument getDrawable is used, because the overload that takes a
        // theme only exists from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            messageReminder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            messageReminder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }

        messageReminder.setVisibility(View.GONE);
        // The dot gets a square size from a dimen, sits at the parent's right edge with 2dp top
        // and right margins, and needs a RelativeLayout parent for these params to apply.
        int pointSize = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pointSize, pointSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, DisplayUtils.dip2px(mActivity, 2), DisplayUtils.dip2px(mActivity, 2), 0);
        contentView.addView(messageReminder, lp);
    }

    /**
     * Same setup as addMessageReminder, except the dot is inset 25dp from the right with no top
     * margin.
     */
    private void addCouponReminder(ViewGroup contentView, ReminderView orderReminder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            orderReminder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            orderReminder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
        }

        orderReminder.setVisibility(View.GONE);
        int pointSize = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pointSize, pointSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, DisplayUtils.dip2px(mActivity, 25), 0);
        contentView.addView(orderReminder, lp);
    }

    /**
     * Does nothing when the fragment is detached, because getActivity then returns null.
     */
    private void openLogin() {
        if (getActivity() != null) {
            Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, getActivity());
        }
    }


    /**
     * Example: the first call finds needUpdateReminder false and only sets it true; the second
     * call finds it true and runs updateReminderStatus.
     */
    private void updateView() {
        if (needUpdateReminder) {
            updateReminderStatus(isLogin);
        } else {
            needUpdateReminder = true;
        }
    }

    /**
     * The counts are written when showBind is true and the fragment is attached, or when a bind
     * account id is present; otherwise the TextViews keep their previous text.
     */
    private void updateBindView() {
        if (showBind && getActivity() != null) {
            getResources().getDrawable(R.drawable.login_btn);

            mJifenCount.setText(mPoints + "");
            mCouponCount.setText(couponCountNum + "");
        } else if (!TextUtils.isEmpty(bindAccountId)) {
            mJifenCount.setText(mPoints + "");
            mCouponCount.setText(couponCountNum + "");
        }

        //鲸币更新
        String coinText = String.format("%s 鲸币", coinNum);
        int coinVisibility = coinNum > 0 ? View.VISIBLE : View.GONE;
        mCoinTips.setText(coinText);
        mCoinTips.setVisibility(coinVisibility);
    }

    /**
     * allBalance is in hundredths and is divided by 100, so 1250 shows as "12.5" with the currency
     * symbol, and any value of 0 or less shows "0" without it.
     */
    private void updateStoreCard(int allBalance, int availableBalance, boolean isOpenOrBind, String status) {
        if (isOpenOrBind) {
            mGoBindCard.setVisibility(View.GONE);
            already_bind_card.setVisibility(View.VISIBLE);
            // Only the exact status "ONLINE" shows the balance; any other value, null included,
            // shows the frozen label.
            if (TextUtils.equals(status, "ONLINE")) {
                if (allBalance <= 0) {
                    chuzhi_money_text.setText("0");
                    moneySymbol.setVisibility(View.GONE);
                } else {
                    chuzhi_money_text.setText("" + allBalance / 100.0f);
                    moneySymbol.setVisibility(View.VISIBLE);
                }
                chuzhi_money_text.setVisibility(View.VISIBLE);
                chuzhi_status_text.setVisibility(View.GONE);
            } else {
                chuzhi_status_text.setVisibility(View.VISIBLE);
                chuzhi_money_text.setVisibility(View.GONE);
                moneySymbol.setVisibility(View.GONE);
                chuzhi_status_text.setText("已冻结");
            }

            // Replaces the listener set in initClickListener; for an opened card the topup page
            // now opens without the entry parameter.
            chuzhiLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUrlByPageTag("topup", true);
                }
            });
        } else {
            // With no card, both the bind entry and the card row open the real-name page with
            // entry=3, and the row shows the open-card prompt in place of a balance.
            mGoBindCard.setVisibility(View.VISIBLE);
            mGoBindCard.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = UrlProvider.getConfigUrl(mActivity, "real_name_url");
                    openUrl(url + "?entry=3", true);
                }
            });
            already_bind_card.setVisibility(View.GONE);
            chuzhi_status_text.setText("去开通");
            chuzhi_status_text.setVisibility(View.VISIBLE);
            chuzhi_money_text.setVisibility(View.GONE);
            moneySymbol.setVisibility(View.GONE);
            chuzhiLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = UrlProvider.getConfigUrl(mActivity, "real_name_url");
                    openUrl(url + "?entry=3", true);
                }
            });
        }
    }

    private void updateReminderStatus(boolean isLogin) {
        if (getActivity() != null) {
            getActivity();
        }
    }

    /**
     * Returns early when the fragment is detached or the bundle is null, and then leaves isLogin
     * unchanged.
     */
    private void updateUserInfo(Bundle bundle) {
        if (getActivity() == null || bundle == null) {
            return;
        }
        isLogin = bundle.getBoolean("login", false);
        if (isLogin) {
            String nickName = bundle.getString("userNick", "");
            String mobile = bundle.getString("mobile", "");
            String avatar = bundle.getString("avatar", "");
            boolean isSetPwd = bundle.getBoolean("hasPwd", false);
            bundle.getString("logoPath", "");

            mGotoLogin.setVisibility(View.GONE);
            mInfoEdit.setVisibility(View.VISIBLE);
            already_bind_card.setVisibility(View.VISIBLE);

            // The nickname is shown when present; otherwise the mobile number, which may itself be
            // empty.
            if (!TextUtils.isEmpty(nickName)) {
                mInfoEdit.setText(nickName);
            } else {
                mInfoEdit.setText(mobile);
            }

            if (!TextUtils.isEmpty(avatar)) {
                loadUserIcon(null, avatar);
            } else {
                mIcon.setImageResource(R.drawable.login_dog);
            }

            // The set-password tip appears only when the account has no password and the user has
            // not dismissed the tip in this instance.
            if (!isSetPwd && !isTipsClicked) {
                setSetPwdTipsVisibility(View.VISIBLE);
            } else {
                setSetPwdTipsVisibility(View.GONE);
            }
            // The hasPwd flag is persisted so that other screens can read it from preferences.
            PreferenceProvider.instance(getActivity()).setIsSetPwd(isSetPwd);
            mLogoutLayout.setVisibility(View.VISIBLE);

            // 查询储值卡信息
            IPay pay = ModuleManager.getModule(IPay.class);
            if (pay != null) {
                pay.queryStoreCard();
            }
            // Attaches the user's mobile to the tracing builder; the logged-out branch clears it
            // with an empty string.
            TraceBuilder builder = TraceBuilder.obtain();
            builder.phone(mobile);
            AppTraceTool.build(builder);
        } else {
            // Logged out: the login button, default avatar and zeroed balance, points and coupons
            // are shown, and the account-only rows are hidden.
            mIcon.setImageResource(R.drawable.login_dog);
            already_bind_card.setVisibility(View.GONE);
            mGoBindCard.setVisibility(View.GONE);
            mInfoEdit.setVisibility(View.GONE);
            mGotoLogin.setVisibility(View.VISIBLE);
            mLogoutLayout.setVisibility(View.GONE);
            setSetPwdTipsVisibility(View.GONE);
            chuzhi_status_text.setVisibility(View.GONE);
            chuzhi_money_text.setVisibility(View.VISIBLE);
            moneySymbol.setVisibility(View.GONE);
            chuzhi_money_text.setText("0");
            mJifenCount.setText("0");
            mCouponCount.setText("0");
            TraceBuilder builder = TraceBuilder.obtain();
            builder.phone("");
            AppTraceTool.build(builder);
        }
    }

    private void setSetPwdTipsVisibility(int tipsVisibility) {
        mSetPwdTips.setVisibility(tipsVisibility);
    }

    /**
     * The avatar width of 57dp is converted to pixels so that UrlProvider can build a URL sized
     * for the icon.
     */
    private void loadUserIcon(String logoPath, String avatar) {
        if (!TextUtils.isEmpty(avatar)) {
            // 个人头像宽度57dp
            int pixel = 57;
            pixel = DisplayUtils.dip2px(getActivity(), pixel);
            String url = UrlProvider.getItemImageUrl(mActivity, avatar, pixel);
            ImageLoader.getInstance().displayImage(url, mIcon);
        }
    }

    /**
     * Sets only the first-open flag, which onResume consumes.
     */
    private void initData() {
        this.isFirstOpened = true;
    }

    @Override
    public void onTrigger(String id, SActionMessage msg) {
        // Refresh-point events are received but trigger no update.
        if (TextUtils.equals(id, "action_refresh_setting_point")) {
            // ignored
        } else if (TextUtils.equals(id, "action_check_in")){

            // A missing message or a payload that is not a CheckInInfo hides the check-in entry.
            if (msg != null && msg.argObject instanceof CheckInInfo) {
                CheckInInfo info = (CheckInInfo) msg.argObject;
                updateCheckInInfo(info); //签到入口相关
            } else {
                updateCheckInInfo(null);
            }

        }else if(TextUtils.equals(id, "show_bind_card")){
            // With what 1, the account id and cardType are kept and showBind is cleared; any other
            // value clears the account id and sets showBind. A null bundle keeps the previously
            // cached counts.
            if (msg.what == 1) {
                Bundle bundle = (Bundle) msg.argObject;
                if (bundle != null) {
                    this.bindAccountId = bundle.getString("accountId");
                    this.mPoints = bundle.getLong("points");
                    // The coupon count arrives as an int and is widened into the long field.
                    couponCountNum = bundle.getInt("coupon");
                    cardType = bundle.getInt("cardType");
                    coinNum = bundle.getLong("coinNum");
                }
                showBind = false;
            } else {
                bindAccountId = null;
                Bundle bundle = (Bundle) msg.argObject;
                if (bundle != null) {
                    this.mPoints = bundle.getLong("points");
                    couponCountNum = bundle.getInt("coupon");
                    coinNum = bundle.getLong("coinNum", 0);
                }
                showBind = true;
            }
            updateBindView();
        }else if (TextUtils.equals("login_status_changed", id)){

            // Boolean.valueOf(String) is true only for "true" in any letter case; null or any
            // other text counts as logged out.
            isLogin= Boolean.valueOf(msg.msg);
            updateView();
        } else if (TextUtils.equals("user_info_changed", id)) {
            if (msg.argObject instanceof Bundle) {
                updateUserInfo((Bundle) msg.argObject);
            }
        } else if (TextUtils.equals("action_allow_logout", id)) {
            // Sets isFromLogin so the next onResume skips the reminder refresh, and registers for
            // logout_msg before calling logOut so that the result event has a watcher.
            isFromLogin = true;
            SActionManager.getInstance().registerActionWatch(this,"logout_msg");
            ILogin login = ModuleManager.getModule(ILogin.class);
            login.logOut("");
        } else if (TextUtils.equals("query_story_card",id)){
            // A store-card event without a bundle is ignored, which leaves the card panel as it
            // was.
            Bundle bundle = (Bundle) msg.argObject;
            if (bundle!= null){
                int allBalance = bundle.getInt("allBalance");
                int availableBalance = bundle.getInt("availableBalance");
                boolean isOpen = bundle.getBoolean("isOpen");
                String status= bundle.getString("status");
                //更新UI
                updateStoreCard(allBalance, availableBalance, isOpen, status);
            }
        } else if (TextUtils.equals("logout_msg",id)){
            // A what of 0 gives a success toast and anything else an info toast; both show the
            // text carried in msg.msg.
            if (msg.what==0){
                //success
                ToastUtils.show(getActivity(), ToastUtils.TYPE_SUCCESS, msg.msg);
            } else {
                ToastUtils.show(getActivity(), ToastUtils.TYPE_INFO, msg.msg);
            }
        }

        // Runs after every event, so a logged-out state hides the coin tip even if updateBindView
        // has just shown it.
        if (!isLogin){
            mCoinTips.setVisibility(View.GONE);
        }
    }

    /**
     * 更新签到入口状态
     *
     * @param info
     */
    private void updateCheckInInfo(CheckInInfo info) {
        // A null info, a null entry or a disabled sign module hides the entry and returns early,
        // before the tip is touched.
        if (info == null) {
            mCheckInLayout.setVisibility(View.GONE);
            return;
        }

        CheckInInfo.CheckInInfoEntry entry = info.getEntry();

        if (entry != null && entry.isSignModuleEnabled()) {
            mCheckInLayout.setVisibility(View.VISIBLE);
        } else {
            mCheckInLayout.setVisibility(View.GONE);
            return;
        }
        String coverTip = entry.getCoverTip();
        // A non-empty cover tip is shown; an empty one is set and then hidden, so no stale text
        // remains.
        if (!TextUtils.isEmpty(coverTip)) {
            mCheckInTips.setText(entry.getCoverTip());
            mCheckInTips.setVisibility(View.VISIBLE);
        } else {
            mCheckInTips.setText(coverTip);
            mCheckInTips.setVisibility(View.GONE);
        }
    }

}
