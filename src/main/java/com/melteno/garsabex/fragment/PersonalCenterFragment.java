/*
 * Shows the personal-center screen: a header for the logged-in or logged-out state, reminder dots
 * on the message and coupon rows, a settings grid, and entries that open web pages, the login flow
 * or the phone dialer. Login state arrives by several routes. The login SDK calls back through
 * loginSuccess and logout, a user-info request runs on each resume and on unhide, and the stored
 * preference is read on the first resume. Each route writes PreferenceProvider and redraws through
 * updateView or updateUserInfo. The flags isFromBack, isFromLogin, isOnTop and needUpdateReminder
 * tie the lifecycle callbacks together to decide when reminder state is fetched. Click handlers
 * and login callbacks read director, which is only set in onActivityCreated.
 */
package com.melteno.garsabex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import com.company.sdk.util.JsonMapper;
import com.company.sdk.webview.util.NetWork;
import com.company.sdk.webview.web.WVCookieManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.SLogOpenPrintListener;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.GetPwdModify;
import com.raldavik.login.context.LoginCallback;
import com.raldavik.login.context.LoginContext;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.StatisticsUploader;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.adapter.PcGridViewAdapter;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.controller.ReminderViewController;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.ServiceInterface.MainUtil;
import com.melteno.garsabex.module.factory.ReminderViewFactory;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.BitmapUtils;
import com.melteno.garsabex.view.CircleImageView;
import com.melteno.garsabex.view.CollisionView;
import com.melteno.garsabex.view.CustomViewAction;
import com.melteno.garsabex.view.PcGridView;
import com.melteno.garsabex.view.ProgressWheel;
import com.melteno.garsabex.view.ReminderView;
import com.melteno.garsabex.view.RippleBackground;
import com.melteno.garsabex.view.UserScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonalCenterFragment extends BaseFragment implements LoginContext.LoginStatusObserver, SActionManager.SActionWatcher {

	private static final String LOG_TAG = PersonalCenterFragment.class.getSimpleName();

	private static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String CACHE_DIR = new File(SDCARD_DIR, ".garsabex").getPath();
	private static final String SERVER_CACHE_DIR = new File(CACHE_DIR, "server").getPath();


	private CollisionView collisionView;
	private RelativeLayout userInfoTop;

	private UserScrollView mUserScrollView;

	private CircleImageView mIcon;
	private TextView mInfoEdit;
	private ImageView mLogoutIcon;
	/**
	 * updateUserInfo swaps these wheels into animation slot 0 of the scroll view: the login wheel
	 * when logged in, the logout wheel otherwise. The logout wheel is the one registered first in
	 * onCreateView.
	 */
	private ProgressWheel mProgressWheel_login, mProgressWheel_logout;
	private RippleBackground mRippleBackground;
	private TextView mGotoLogin;

	private ToggleButton mToggleButton;
	private RelativeLayout mAlreadyLoginLayout;
	private RelativeLayout mNotLoginLayout;

	private RelativeLayout mMessageLayout;
	private RelativeLayout mCouponLayout;
	private RelativeLayout mRefundLayout;
	private ReminderView mCouponReminder;
	private ReminderView mMessageReminder;

	private PcGridView pcGridView;
	private PcGridViewAdapter mPcGridViewAdapter;

	/**
	 * initData sets this on each view creation and the next onResume clears it, so reading the
	 * stored login flag, the coupon request and the cookie hand-off happen once per created view.
	 */
	private boolean isFirstOpened;
	/**
	 * Set when login is opened from the logo or the login button, and cleared at the end of
	 * onResume. While it is set, onResume skips its reminder refresh. The message, coupon and
	 * refund rows open login without setting it.
	 */
	private boolean isFromLogin;
	/**
	 * True from onPause until the end of the next onResume. It lets onResume recognise a return
	 * from another screen, and while it is set onHiddenChanged skips its user-info request.
	 */
	private boolean isFromBack;
	/**
	 * Only onHiddenChanged sets this, so it stays false until the fragment has been hidden or
	 * shown through that callback at least once.
	 */
	private boolean isOnTop;

	/**
	 * Cached login state read by the click handlers and redraws. It is written on the first
	 * resume, by loginSuccess and logout, and by a user-info response whose status is true.
	 */
	private boolean isLogin;
	/**
	 * Gates the reminder refresh in updateView. When it is false, a call only sets it true and
	 * fetches nothing. Starting from false, the first updateView skips the fetch and the second
	 * performs it. onResume sets it back to false after its own refresh.
	 */
	private boolean needUpdateReminder;

	private Activity mActivity;
	private Director director;

	private RelativeLayout mCall;
	private TextView mHotLine;

	/**
	 * Arguments for the change-password page. Its "mobile" key is filled by loginSuccess or a
	 * user-info response and is absent before either runs.
	 */
	private Bundle bundle;
	private RelativeLayout mSetPwdTips;

	/**
	 * Saves the force-system-core setting whenever the user flips the toggle.
	 */
	private CompoundButton.OnCheckedChangeListener mtoggle = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferenceProvider.instance(mActivity).setForceSysCore(isChecked);
		}
	};

	private ImageView mDeleteTips;
	private Button mSetPwdBtn;
	/**
	 * Set once the set-password tip is dismissed by its close icon, its button or grid item 7.
	 * After that, updateUserInfo keeps the tip hidden for this fragment instance even for an
	 * account without a password.
	 */
	private boolean isTipsClicked;

	/**
	 * Registers this fragment as a login observer and as the watcher of the settings-point action
	 * before any view exists. That is why watch checks the adapter for null. The shared bundle is
	 * created here so the login callbacks can write into it.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();

		bundle = new Bundle();// 用于传手机号
		WVCookieManager.onCreate(mActivity.getApplication());
		LoginContext.getInstance(getActivity()).registerLoginStatusObserver(this);
		SActionManager actionManager = SActionManager.getInstance();
		actionManager.registerActionWatch(this, "action_refresh_setting_point");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the views and attaches the two reminder dots to their rows. It then registers
		// three animations on the scroll view in the order logout wheel, ripple, collision;
		// onHiddenChanged and updateUserInfo later address the entry at index 1. initData runs
		// here, so isFirstOpened is set before the first onResume.
		View view = inflater.inflate(R.layout.fragment_personalcenter, container, false);
		mUserScrollView = (UserScrollView) view.findViewById(R.id.user_scrollview);
		collisionView = (CollisionView) view.findViewById(R.id.collision_anim);

		mIcon = (CircleImageView) view.findViewById(R.id.user_info_icon);
		mInfoEdit = (TextView) view.findViewById(R.id.user_info_edit);
		mLogoutIcon = (ImageView) view.findViewById(R.id.shandian_logo_icon);
		mGotoLogin = (TextView) view.findViewById(R.id.goto_login_btn);
		mProgressWheel_login = (ProgressWheel) view.findViewById(R.id.login_progresswheel);
		mProgressWheel_logout = (ProgressWheel) view.findViewById(R.id.logout_progresswheel);
		mRippleBackground = (RippleBackground) view.findViewById(R.id.ripple);
		mAlreadyLoginLayout = (RelativeLayout) view.findViewById(R.id.already_login);
		mNotLoginLayout = (RelativeLayout) view.findViewById(R.id.not_login);

		mMessageLayout = (RelativeLayout) view.findViewById(R.id.user_message_layout);
		mMessageReminder = ReminderViewFactory.getInstance(mActivity).produceNewMessagePoint();
		addMessageReminder(mMessageLayout, mMessageReminder);

		mToggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
		// The toggle is made visible only in daily, debug and gray environments. Otherwise its
		// visibility is whatever the layout sets.
		if (UrlProvider.isDaily() || UrlProvider.isDebug() || UrlProvider.isGray()) {
			mToggleButton.setVisibility(View.VISIBLE);
		}
		mCouponLayout = (RelativeLayout) view.findViewById(R.id.coupon_layout);
		mCouponReminder = ReminderViewFactory.getInstance(mActivity).produceNewCouponPoint();
		addCouponReminder(mCouponLayout, mCouponReminder);

		mRefundLayout = (RelativeLayout) view.findViewById(R.id.myRefund_layout);

		pcGridView = (PcGridView) view.findViewById(R.id.uesr_gridview);

		mPcGridViewAdapter = new PcGridViewAdapter(mActivity);
		mPcGridViewAdapter.setItemClicked(new PcGridViewAdapter.ItemClicked() {

			@Override
			public void clickedAt(int position) {
				// Grid item 7 counts as handling the set-password tip, so clicking it dismisses
				// the tip the same way the close icon does.
				if (position == 7) {
					isTipsClicked = true;
					setSetPwdTipsVisibility(View.GONE);
				}
			}
		});
		pcGridView.setAdapter(mPcGridViewAdapter);

		userInfoTop = (RelativeLayout) view.findViewById(R.id.user_info_top);

		mCall = (RelativeLayout) view.findViewById(R.id.call_service);
		mHotLine = (TextView) view.findViewById(R.id.tv_number);
		mHotLine.setText(UrlProvider.getHotLine(getActivity()));

		mSetPwdTips = (RelativeLayout) view.findViewById(R.id.set_pwd_tips);
		mDeleteTips = (ImageView) view.findViewById(R.id.notify_delete);
		mSetPwdBtn = (Button) view.findViewById(R.id.set_pwd_btn);

		mUserScrollView.addAnim(mProgressWheel_logout);
		mUserScrollView.addAnim(mRippleBackground);
		mUserScrollView.addAnim(collisionView);

		initData();
		initClickListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The director comes from the application object and is only assigned here, after
		// onCreateView. The click handlers, loginSuccess and logout all dereference it.
		director = ((OneApplication) mActivity.getApplicationContext()).getDirector();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs once per created view. It reads the stored login flag, requests the coupon state,
		// and hands the cookies saved in preferences to the login SDK.
		if (isFirstOpened) {
			isFirstOpened = false;
			isLogin = PreferenceProvider.instance(mActivity).getIsLogin();
			MainUtil.getCouponState(mActivity, isLogin, mCouponReminder.getViewType());
			setCookiesToLoginSdk();
		}
		// 当前可见且从后台（非登录页）返回时刷新提醒状态
		if (isOnTop && isFromBack && !isFromLogin) {
			updateReminderStatus(isLogin);
			// Cleared so that the next updateView skips its reminder fetch, because this refresh
			// has already covered it.
			needUpdateReminder = false;
		}
		// Each resume re-checks the session with isNotify true, so every response with code 0 that
		// parses cleanly also broadcasts login_status_changed.
		getUserInfo(true);

		// Both flags are cleared only after the checks above have read them.
		isFromBack = false;
		isFromLogin = false;
		StatisticsUploader.getInstance(mActivity).checkAlive();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the next onResume as a return from another screen.
		isFromBack = true;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		LoginContext.getInstance(mActivity).unRegisterLoginStatusObserver(this);
		super.onDestroy();
	}

	/**
	 * Creates the fragment with an empty arguments bundle.
	 */
	public static BaseFragment instance() {
		BaseFragment user = new PersonalCenterFragment();
		user.setArguments(new Bundle());
		return user;
	}

	/**
	 * On hide, the animation at index 1 is stopped. On show, it restarts only when logged in,
	 * isOnTop is set, and the session is re-checked unless a return from background is pending.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 切换过后再执行动画
		List<CustomViewAction> customViewActions = mUserScrollView.getCustomViewActions();
		if (null != customViewActions && customViewActions.get(1) != null) {
			if (hidden) {
				customViewActions.get(1).hideAnim();
			} else {
				if (isLogin) {
					customViewActions.get(1).showAnim();
				}
			}
		}

		if (!hidden) {
			isOnTop = true;
			// 从后台返回时不做处理
			if (!isFromBack) {
				// isNotify is false here, so showing the fragment again does not broadcast
				// login_status_changed.
				getUserInfo(false);
			}
		} else {
			isOnTop = false;
		}
	}

	/**
	 * Called once from onCreateView after all views are bound. The handlers read isLogin and
	 * director at click time, not when they are registered.
	 */
	private void initClickListener() {
		mLogoutIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the coming return as one from the login page, so onResume skips its
				// reminder refresh.
				isFromLogin = true;
				LoginContext.getInstance(getActivity()).startActivity(mActivity, new GetByCaptcha(), new Bundle());
				// The click is logged with the login referrer plus an spm query whose last part
				// differs for each entry point that opens login.
				STAgent.onClickEvent(getActivity(), UrlProvider.getLoginReferrer() + "?spm=a_garsabex.b_2.c_1.d_4", UrlProvider.getPersonalCenterReferrer());
			}
		});

		mGotoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the logo handler; only the spm suffix in the click log differs.
				isFromLogin = true;
				LoginContext.getInstance(getActivity()).startActivity(mActivity, new GetByCaptcha(), new Bundle());
				STAgent.onClickEvent(getActivity(), UrlProvider.getLoginReferrer() + "?spm=a_garsabex.b_2.c_1.d_6", UrlProvider.getPersonalCenterReferrer());
			}
		});

		mIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar and the nickname open the same profile page, and each one calls
				// neverShow on the ripple background.
				goWebViewActivity(UrlProvider.getConfigUrl(mActivity, "userInfo_4.0"));
				if (mRippleBackground != null) {
					mRippleBackground.neverShow();
				}
			}
		});

		mInfoEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goWebViewActivity(UrlProvider.getConfigUrl(mActivity, "userInfo_4.0"));
				if (mRippleBackground != null) {
					mRippleBackground.neverShow();
				}
			}
		});

		mMessageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The landmark's city name is sent as the city code. When the name is empty, a
				// fixed fallback string is used instead.
				String cityCode ;
				if(!TextUtils.isEmpty(director.getLandmark().getCityName())){
					cityCode = director.getLandmark().getCityName();
				}else{
					cityCode = "\u5168\u56fd";
				}
				String shopIds = director.getShopIds();
				String url = UrlProvider.getMessageCenterUrl(mActivity, cityCode, shopIds);
				// When logged in, the dot is hidden through the shared controller, the server-side
				// message state is reset, and then the page opens. A logged-out user goes to login
				// instead, without setting isFromLogin.
				if (isLogin) {
					ReminderViewController.getInstance().syncVisibility(mMessageReminder.getViewType(), View.GONE);
					MainUtil.resetMessageState(mActivity, isLogin, mMessageReminder.getViewType());
					goWebViewActivity(url);
				} else {
					openLogin();
					STAgent.onClickEvent(getActivity(), UrlProvider.getLoginReferrer() + "?spm=a_garsabex.b_2.c_1.d_5", UrlProvider.getPersonalCenterReferrer());
				}

			}
		});

		// 切换是否强制使用系统内核
		mToggleButton.setChecked(PreferenceProvider.instance(mActivity).getForceSysCore());
		// Attached after setChecked, so restoring the stored value does not write it back through
		// mtoggle.
		mToggleButton.setOnCheckedChangeListener(mtoggle);
		mCouponLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cityCode ;
				if(!TextUtils.isEmpty(director.getLandmark().getCityName())){
					cityCode = director.getLandmark().getCityName();
				}else{
					cityCode = "\u5168\u56fd";
				}
				String shopIds = director.getShopIds();
				String url = UrlProvider.getCouponUrl(mActivity, cityCode, shopIds);
				if (isLogin) {
					// Hides the coupon dot and records the read time. The message row resets its
					// state instead.
					ReminderViewController.getInstance().syncVisibility(mCouponReminder.getViewType(), View.GONE);
					MainUtil.recordeCouponReadTime(mActivity.getApplication(), isLogin);

					goWebViewActivity(url);
				} else {
					openLogin();
					STAgent.onClickEvent(getActivity(), UrlProvider.getLoginReferrer() + "?spm=a_garsabex.b_2.c_1.d_2", UrlProvider.getPersonalCenterReferrer());
				}
			}
		});

		mRefundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the message and coupon rows, the refund URL comes straight from config
				// and is not built from the city or shop ids.
				String url = UrlProvider.getConfigUrl(mActivity, "refund_4.0");
				if (isLogin) {
					goWebViewActivity(url);
				} else {
					openLogin();
					STAgent.onClickEvent(getActivity(), UrlProvider.getLoginReferrer() + "?spm=a_garsabex.b_2.c_1.d_7", UrlProvider.getPersonalCenterReferrer());
				}
			}
		});

		userInfoTop.setOnClickListener(new SLogOpenPrintListener());// 设置点击打开日志监听

		mCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the hot-line number filled in; it does not
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, UrlProvider.getHotLineUri(getActivity()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		mDeleteTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTipsClicked = true;
				setSetPwdTipsVisibility(View.GONE);
			}
		});

		mSetPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTipsClicked = true;
				// The change-password page receives the shared bundle, and with it the mobile
				// number saved by the last login or user-info response.
				LoginContext.getInstance(mActivity).startActivity(mActivity, new GetPwdModify(), bundle);
				setSetPwdTipsVisibility(View.GONE);
			}
		});
	}

    /**
     * Adds the message dot to its row. The dot starts hidden and is a square of
     * reminder_point_size pixels, pinned to the parent's right edge with 2dp top and right
     * margins. The getDrawable overload that takes a theme exists only from Lollipop, hence the
     * version branch.
     */
    private void addMessageReminder(ViewGroup parent, ReminderView child) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			child.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
		} else {
			child.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
		}
		child.setVisibility(View.GONE);
		int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, Utilities.dip2px(mActivity, 2), Utilities.dip2px(mActivity, 2), 0);
		parent.addView(child, layoutParams);
	}

    /**
     * Works like addMessageReminder with the same drawable, but uses no top margin and a 25dp
     * right margin.
     */
    private void addCouponReminder(ViewGroup parent, ReminderView child) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			child.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point));
		} else {
			child.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.new_message_point, null));
		}

		child.setVisibility(View.GONE);
		int size = getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, 0, Utilities.dip2px(mActivity, 25), 0);
		parent.addView(child, layoutParams);
	}

	/**
	 * Does nothing when the fragment is detached, since there is no activity to start login from.
	 */
	private void openLogin() {
		if (getActivity() != null) {
			Context ctx = getActivity();
			LoginContext.getInstance(ctx).startActivity((Activity) ctx, new GetByCaptcha(), new Bundle());
		}
	}

	/**
	 * Login observer callback. It expects a JSON object with "status" and "entry", where entry
	 * holds an optional isNewUser flag and a userInfo JSON string. It saves the user fields and
	 * redraws the view. A parse failure is only printed, yet isLogin stays true and the cart sync
	 * and loader below still run.
	 */
	@Override
	public void loginSuccess(String jsonString, List<String> cookieList) {
		if (getActivity() != null) {
			Context ctx = getActivity();
			isLogin = true;

			if (jsonString != null) {
				try {
					JSONObject data = new JSONObject(jsonString);
					boolean status = data.getBoolean("status");
					if (status) {
						String entry = data.getString("entry");
						JSONObject entryJsonObject = new JSONObject(entry);
						boolean isNewUser = false;
						// isNewUser defaults to false when the key is missing or null.
						if (!entryJsonObject.isNull("isNewUser")) {
							isNewUser = entryJsonObject.getBoolean("isNewUser");
						}
						String userInfo = entryJsonObject.getString("userInfo");
						// A key missing from userInfo makes the map lookup return null, and that
						// null is passed on to the preference setters.
						Map<String, Object> userMap = JsonMapper.json2map(userInfo);
						String mUserNick = (String) userMap.get("userNick");
						String mAvatar = (String) userMap.get("avatar");
						String mUserPhone = (String) userMap.get("mobile");
						String mUserId = (String) userMap.get("userId");
						PreferenceProvider.instance(ctx).setUserNick(mUserNick);
						PreferenceProvider.instance(ctx).setUserAvatar(mAvatar);
						PreferenceProvider.instance(ctx).setUserId(mUserId);
						PreferenceProvider.instance(ctx).setMobile(mUserPhone);
						// 是否是新用户
						PreferenceProvider.instance(ctx).setIsNewUser(isNewUser);

						// 跳转到修改密码界面传递手机号
						bundle.putString("mobile", mUserPhone);
						PreferenceProvider.instance(ctx).setIsLogin(true);
						// Cookies are stored only when the list is non-empty. They are stored before
						// updateView, whose reminder requests carry them.
						if (cookieList != null && cookieList.size() > 0) {
							String cookiesSp = cookieList.toString();
							addToProvider(cookiesSp);
						}
						// updateView fetches reminders only if needUpdateReminder is already true,
						// then shows the logged-in header.
						updateView();
						StatisticsInsert.getInstance(ctx).setPhone(mUserPhone);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 登录完成之后同步本地购物车数据
			CartManager.getInstance(ctx).updateCart(PreferenceProvider.instance(ctx).getUserId(), director.getShopIds(), new CartManager.SyncListener() {
				@Override
				public void onFinishSync(boolean status) {
					// The sync action is broadcast whether or not the sync succeeded; status is
					// not checked.
					SActionMessage sActionMessage = new SActionMessage();
					SActionManager.getInstance().watchingAction("action_sync_cart", sActionMessage);
				}
			});
			director.startLoader(true, false, 1, false);
		}
	}

	@Override
	public void loginFail() {

	}

	/**
	 * Login observer callback for logout. The loader restarts only on a real change from logged
	 * in. The view is redrawn from isLogin, which is already false. Then the stored user fields,
	 * the saved cookies, the web view cookies and the statistics phone are cleared.
	 */
	@Override
	public void logout() {
		if (getActivity() != null) {
			Context ctx = getActivity();
			if (isLogin) {
				director.startLoader(true, false, 1, false);
			}
			isLogin = false;
			updateView();
			PreferenceProvider.instance(ctx).setIsLogin(false);
			PreferenceProvider.instance(ctx).setMobile("");
			PreferenceProvider.instance(ctx).setUserNick("");
			PreferenceProvider.instance(ctx).setUserAvatar("");
			PreferenceProvider.instance(ctx).setUserId("");
			PreferenceProvider.instance(ctx).setHasPwd(false);
			PreferenceProvider.instance(ctx).setIsNewUser(false);
			String mUserIconLocalPath = PreferenceProvider.instance(ctx).getUserIconLocalPath();
			if (!TextUtils.isEmpty(mUserIconLocalPath)) {
				PreferenceProvider.instance(ctx).setUserIconLocalPath("");
			}
			PreferenceProvider.instance(ctx).setCookies(null);
			WVCookieManager.removeAllCookie();
			StatisticsInsert.getInstance(mActivity).setPhone("");
		}
	}

	@Override
	public void cancel() {

	}

	/**
	 * Asks the login SDK for the current user. A response with code 0 and status true saves the
	 * user fields and hasPwd and draws the logged-in header. Status false asks the SDK to log out.
	 * With no network, the method only redraws from the cached isLogin.
	 */
	private void getUserInfo(final boolean isNotify) {
		if (getActivity() != null) {
			final Context ctx = getActivity();
			if (NetWork.isAvailable(ctx)) {
				LoginContext.getInstance(ctx).getUserInfo(new LoginCallback() {

					@Override
					public void loginStatus(String resonse, int resCode) {
						try {
							if (resCode == 0) {
								JSONObject data = new JSONObject(resonse);
								boolean status = data.getBoolean("status");
								if (status) {
									isLogin = true;
									String userInfo = data.getString("userInfo");
									Map<String, Object> userMap = JsonMapper.json2map(userInfo);
									String mUserNick = (String) userMap.get("userNick");
									String mAvatar = (String) userMap.get("avatar");
									String mUserPhone = (String) userMap.get("mobile");
									String mUserId = (String) userMap.get("userId");
									// If hasPwd is missing, unboxing the null throws. The catch
									// swallows it, so nothing below is saved and no status action
									// is sent.
									boolean hasPwd = (Boolean) userMap.get("hasPwd");
									// 跳转到修改密码界面传递手机号
									bundle.putString("mobile", mUserPhone);
									PreferenceProvider.instance(ctx).setUserNick(mUserNick);
									PreferenceProvider.instance(ctx).setUserAvatar(mAvatar);
									PreferenceProvider.instance(ctx).setUserId(mUserId);
									PreferenceProvider.instance(ctx).setMobile(mUserPhone);
									PreferenceProvider.instance(ctx).setHasPwd(hasPwd);
									updateUserInfo(true);
								} else {
									LoginContext.getInstance(ctx).logout(null, false);
								}
								if (isNotify) {
									SActionMessage message = new SActionMessage();
									// The message text is the current isLogin value, either "true"
									// or "false".
									message.msg = String.valueOf(isLogin);
									SActionManager.getInstance().watchingAction("login_status_changed", message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				updateView();
			}
		}
	}

	/**
	 * Redraws the header for isLogin. Reminders are refreshed only on calls after the first one
	 * since needUpdateReminder was last cleared.
	 */
	private void updateView() {
		if (needUpdateReminder) {
			updateReminderStatus(isLogin);
		} else {
			needUpdateReminder = true;
		}
		updateUserInfo(isLogin);
	}

	/**
	 * Requests the coupon and message dot states for the given login status, each keyed by its
	 * reminder's view type.
	 */
	private void updateReminderStatus(boolean loginStatus) {
		if (getActivity() != null) {
			Context ctx = getActivity();
			MainUtil.getCouponState(ctx, loginStatus, mCouponReminder.getViewType());
			MainUtil.getNewMessageState(ctx, loginStatus, mMessageReminder.getViewType());
		}
	}

	/**
	 * When logged in, it shows the nickname, or the mobile number if the nickname is empty. The
	 * avatar comes from the local file path, else the remote avatar URL, else the bundled default
	 * image. It swaps the login wheel into slot 0 and starts the animation at index 1. When logged
	 * out, it does the reverse and always hides the set-password tip.
	 */
	private void updateUserInfo(boolean loginStatus) {
		if (getActivity() != null) {
			Context ctx = getActivity();
			if (loginStatus) {
				String mUserNick = PreferenceProvider.instance(ctx).getUserNick();
				String mUserPhone = PreferenceProvider.instance(ctx).getMobile();
				String mAvatar = PreferenceProvider.instance(ctx).getUserAvatar();
				boolean mHasPwd = PreferenceProvider.instance(ctx).getHasPwd();
				String mUserIconLocalPath = PreferenceProvider.instance(ctx).getUserIconLocalPath();

				if (!TextUtils.isEmpty(mUserNick)) {
					mInfoEdit.setText(mUserNick);

				} else {
					mInfoEdit.setText(mUserPhone);
				}
				if (!TextUtils.isEmpty(mUserIconLocalPath)) {
					loadUserIcon(mUserIconLocalPath, null);

				} else if (!TextUtils.isEmpty(mAvatar)) {
					loadUserIcon(null, mAvatar);

				} else {
					BitmapDrawable drawable;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.login_dog);
					} else {
						drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.login_dog, null);
					}
					mIcon.setImageBitmap(drawable.getBitmap());
				}
				mAlreadyLoginLayout.setVisibility(View.VISIBLE);
				mNotLoginLayout.setVisibility(View.GONE);
				mUserScrollView.setAnim(0, mProgressWheel_login);
				mUserScrollView.getCustomViewActions().get(1).showAnim();

				// The tip shows only for an account without a password whose tip has not been
				// dismissed in this fragment.
				if (mHasPwd || isTipsClicked) {
					setSetPwdTipsVisibility(View.GONE);
				} else {
					setSetPwdTipsVisibility(View.VISIBLE);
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

	private void setSetPwdTipsVisibility(int visibility) {
		mSetPwdTips.setVisibility(visibility);
	}

	/**
	 * Rebuilds a cookie list from the stored string by splitting on "; " and hands it to the login
	 * SDK. An empty or missing string yields an empty list, which is still passed.
	 */
	private void setCookiesToLoginSdk() {
		List<String> list = new ArrayList<>();
		String cookiesSp = PreferenceProvider.instance(mActivity).getCookies();
		if (!TextUtils.isEmpty(cookiesSp)) {
			String[] cookiesArray = cookiesSp.split("; ");
			for (String cookie : cookiesArray) {
				list.add(cookie);
			}
		}
		LoginContext.getInstance(mActivity).setCookies(list);
	}

	@Override
	public String getReferrerId() {
		return UrlProvider.getPersonalCenterReferrer();
	}

	@Override
	public String getSPM() {
		return "a_garsabex.b_index.c_bottom.d_2";
	}

	/**
	 * Opens url in WindVaneActivity as a new task and passes the personal-center referrer along
	 * with it.
	 */
	private void goWebViewActivity(String url) {
		Intent intent = new Intent();
		intent.setClass(mActivity, WindVaneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("entry_url", url);
		intent.putExtra("referrer", UrlProvider.getPersonalCenterReferrer());
		mActivity.startActivity(intent);
	}

	/**
	 * Prefers the local file, decoded synchronously. Otherwise it passes the URL and 140 to
	 * getItemImageUrl, and the image loader displays the result asynchronously. If both are empty,
	 * the current image stays.
	 */
	private void loadUserIcon(String localPath, String url) {
		if (!TextUtils.isEmpty(localPath)) {
			Bitmap bitmap = BitmapUtils.loadBitmap(localPath, true);
			mIcon.setImageBitmap(bitmap);
		} else if (!TextUtils.isEmpty(url)) {
			String userIconUrl = UrlProvider.getItemImageUrl(mActivity,url,140);
			ImageLoader.getInstance().displayImage(userIconUrl, mIcon);
		}
	}

	public void setAppUpdateVisible(boolean isVisible) {
	}

	/**
	 * Called from onCreateView, so each new view re-arms the first-resume work.
	 */
	private void initData() {
		isFirstOpened = true;
	}

	/**
	 * Only the settings-point action is handled, and it redraws the grid. The adapter check
	 * matters because this watcher is registered in onCreate, before onCreateView creates the
	 * adapter.
	 */
	@Override
	public void watch(String action, SActionMessage message) {
		if (TextUtils.equals(action, "action_refresh_setting_point")) {
			if (mPcGridViewAdapter != null) {
				mPcGridViewAdapter.notifyDataSetChanged();
			}
		}
	}
}
