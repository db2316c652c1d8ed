/*
 * Coordinates the app's main business state: the current landmark, the device location and the
 * shop lists. It sends the home, category, order, check-in, message and welcome-ad requests, and
 * delivers their results to UI callbacks through a main-thread handler. Home loading is posted to
 * a shared background HandlerThread, as a ShopDoTask when a cached landmark is usable and as a
 * LocateDoTask from the last location fix otherwise. Network success and failure methods run bind
 * helpers that wrap each result in a Runnable. That Runnable is posted at once when the matching
 * callback is registered, or held in a pending list that is flushed when the callback is set.
 * mLock guards the shop list, callback swaps and pending lists, and the class lock guards the
 * one-shot web location callback.
 */
package com.raldavik.sjlh.app.main.module.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.TraceBuilder;
import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.controller.TotopBtnController;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NewMessage;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.app.main.model.Promotion;
import com.raldavik.sjlh.app.main.model.ShopList;
import com.raldavik.sjlh.app.main.model.WelcomeAds;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.ResponseListener;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeMore;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeNotify;
import com.raldavik.sjlh.app.main.module.connection.parser.RecommendBean;
import com.raldavik.sjlh.app.main.module.connection.toolkit.DateTimeConvertUtil;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.sjlh.app.main.module.glue.WebActionManager;
import com.raldavik.sjlh.app.main.module.location.Location;
import com.raldavik.sjlh.app.main.provider.BridgeProvider;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.CategoryTipsView;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.model.CheckInInfo;
import com.raldavik.sjlh.common.model.CheckInStatus;
import com.raldavik.sjlh.common.model.CheckLuckGame;
import com.raldavik.utils.SLog;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * 应用主业务总调度
 */
public class Director implements WebActionManager.WebActionWatcher, SActionManager.SActionWatcher{

	/**
	 * Delay in milliseconds before onHomeResume reloads after a natural click, so the loading
	 * animation posted first has time to show.
	 */
	private static final int WAIT_TIME = 1000;

	/**
	 * One background thread shared by every task Runnable in this class. getLooper needs the
	 * thread to be started, and the static block below runs before the sWorker initializer because
	 * static initializers run in textual order.
	 */
	private static final HandlerThread sWorkerThread = new HandlerThread("business");

	static {
		sWorkerThread.start();
	}

	/**
	 * ShopDoTask, LocateDoTask, CategoryInitTask, CategoryLoadMoreTask, CheckSpecialPrice and
	 * ShopInitTask are all posted here, so their run methods execute one at a time in posting
	 * order.
	 */
	private static final Handler sWorker =
			new Handler(sWorkerThread.getLooper());
	//data holders
	private Huskies mHuskies;
	/**
	 * This object is never reassigned. setLandmark copies new values into it with set(), so any
	 * reference returned by getLandmark keeps seeing the current landmark.
	 */
	private Landmark   mLandmark = new Landmark();
	/**
	 * Shop list from the last home response, merged with new shops when the landmark id is
	 * unchanged and replaced otherwise. Writes and most reads happen under mLock.
	 */
	private ShopList mShopList;
	/**
	 * Mall shops from the last home response, replaced on every response and appended after the
	 * one-hour shops in getShopIds.
	 */
	private ShopList mMallShopList;
	private Location   mLocation;
	private HomeBean mAutoLocateHome;
	private BridgeProvider mBridgeProvider;
	/**
	 * Guards mShopList, the home, category and order pending lists and the callback swaps that
	 * flush them.
	 */
	private Object mLock = new Object();
	private String mLaunchingName;
	private String mCityName;
	private TotopBtnController mTotopBtnController;
    private PersonalModel mPersonalModel;

    protected SharedPreferences.Editor mJsEditor;
    private PreferenceProvider mPreference;
    private DataProcess mDataProcess;
	private FocusShow.FocusCell mFocusCell;
	/**
	 * A negative value also pushes an error CategoryBean with the same code to the category
	 * callbacks; see setHomeErrorCode.
	 */
	private int mHomeErrorCode = 0;
	/**
	 * Zero-based and persisted. Loader positions are one-based, so a homePosition of 1 matches an
	 * mHomeIndex of 0 in the homePosition - 1 comparisons.
	 */
	private int mHomeIndex = 0;
	/**
	 * Stays false until bindFocusShow has run once. While it is false and no cached focus cell
	 * exists, the first focus show received is displayed.
	 */
	private boolean mShowFocus = false;
	private boolean mActive = true;
    //splash是否执行过onResume
    private boolean mSplashResume = false;
	private boolean mTouchGlobal;
	/**
	 * True from construction until the first onHomeResume or doLocate consumes it, or until
	 * onSplashResume runs without a usable landmark.
	 */
	private boolean launchApplication;
	/**
	 * Set by dismissLocateNotify. Once it is true, refreshLocation stops arming checkLocation.
	 */
	private boolean dismissNotify = false;
    /**
     * When true, loadOrderLuckGame sends no request.
     */
    private boolean dismissCouponNotify = false;
    private boolean rtLocationOn = true;
    private boolean shoudLoadAgain = false;
    /**
     * When true, a valid fix in updateLocation is also passed to notifyLocationChanged.
     */
    private boolean checkLocation;
	//callbacks
	private HomeCallbacks mHomeCallback;
	private OrderCallbacks mOrderCallback;
	private BottomTabCallBacks mBottomTabCallBacks;
	//location
	private LocationClient mLocationClient;
	private DirectorLocationListener mLocationListener;
	/**
	 * A one-shot JavaScript target for location results. It is set by startLocation(WebView,
	 * String), read and cleared in updateLocation, and accessed only under the Director class
	 * lock.
	 */
	private WebView bridgeWebView;
	private String locationCallback = "";
	private String mStringNetworkError;
	private ShopDoTask mShopTaskHolder = null;
	private LocateDoTask mLocateTaskHolder = null;
	private Context mContext;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds the Director. Every UI callback is delivered through it, so that thread must be the
	 * main thread.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
    /**
     * Category callbacks. The Vector allows registration from any thread while bindCategoryInfo
     * iterates it on the main thread.
     */
    private List<CategoryCallbacks> callbackList = new Vector<CategoryCallbacks>();
    
    private int morePageIndex = 1;
    /**
     * Keys of load-more requests in flight, locked on the list itself. A key is added before its
     * task is posted and removed on success, failure or a negative offset.
     */
    private List<LoadMoreKey> mLoadMoreKeys = new ArrayList<Director.LoadMoreKey>();
    private CategoryInitTask mCategoryTaskHolder = null;
    private CategoryLoadMoreTask mCategoryMoreTaskHolder = null;
    private List<CategoryCallbacks> mShopCallbacks = new Vector<CategoryCallbacks>();
    /**
     * Order results produced while no OrderCallbacks is set; setOrderCallback flushes them.
     */
    private List<Runnable> mOrderPaddingRunnable = new ArrayList<Runnable>();
    /**
     * Last page requested per order type; loadMoreOrder reads it to pick the next page.
     */
    private Map<Integer, Integer> mOrderPageMap = new Hashtable<Integer, Integer>();
    //首页楼层请求返回后绑定到界面的回调
    private List<Runnable> mHomePaddingRunnable;
    /**
     * Category results produced while no category callback is registered; flushed by
     * registerCategoryCallback with bindToCategoryTag set.
     */
    private List<Runnable> mCategoryPaddingRunnable;
    private SActionManager mActionManager;
    private CheckInInfo mCheckInInfo;
    /**
     * Set by refreshCheckInInfo so that checkInWithDate fetches check-in info once on a day
     * already checked in.
     */
    private boolean mRefreshCheckInInfo = false;
	/**
	 * Persists the city name before the statistics refresh, so the stored value is current for
	 * later launches.
	 */
	public void setCityName(String cityName){
		this.mCityName = cityName;
		mPreference.setHomeCityName(mCityName);
		updateStatistic();
	}
	
	public String getLaunchingName(){
		return mLaunchingName;
	}
	
	public synchronized Landmark getLandmark(){
		return mLandmark;
	}

    public boolean isDismissCouponToast() {
        return dismissCouponNotify;
    }

    public void setDismissCouponToast(boolean dismissCouponNotify) {
        this.dismissCouponNotify = dismissCouponNotify;
    }

	/**
	 * True only when a valid location fix exists and there is no usable landmark. Callers can use
	 * it to tell that loading will go through coordinates rather than a landmark.
	 */
	public boolean isLocateAvailable(){
		return (mLocation != null && mLocation.isAvailable()) 
				&& (mLandmark == null || !mLandmark.isAvailable());
	}
	
	public boolean isActive(){
		return mActive;
	}

    public void setActive(boolean active) {
        mActive = active;
    }

	public String getLandmarkId() {
		return mLandmark != null ? mLandmark.getLandmarkId() : "";
	}
	
	/**
	 * Joins the one-hour shops of mShopList with all mall shops. For example, one-hour ids 11 and
	 * 12 plus mall id 30 give "11,12,30". Either list may be null, and the result is "" when both
	 * are.
	 */
	public String getShopIds(){
		List<ShopList.Shop> list = new ArrayList<ShopList.Shop>();
		if(mShopList != null)
			list.addAll(mShopList.getOneHourShops());
		if(mMallShopList != null)
			list.addAll(mMallShopList.getShops());
		return getShopsParam(list);
	}

	/**
	 * Returns "" when no shop list has arrived yet. The category loaders treat that empty result
	 * as having no one-hour shops.
	 */
	public String getOneHourShopIds() {
		if (mShopList == null)
			return "";
		List<ShopList.Shop> shops;
		synchronized (mLock) {
			shops = mShopList.getOneHourShops();
		}
		return getShopsParam(shops);
	}
	
	public String getGlobalShopIds(){
		if (mShopList == null)
			return "";
		List<ShopList.Shop> shops;
		synchronized (mLock) {
			shops = mShopList.getGlobalShops();
		}
		return getShopsParam(shops);
		
	}
	
	public Location getLocation() {
		return mLocation;
	}

	/**
	 * Restores the persisted state and registers for the clear_cache and login_status_changed
	 * actions. It also loads the last landmark JSON and the cached focus cell, so bindFocusShow
	 * can compare later focus ads against the one last shown.
	 */
	public Director(Context context) {
		mContext = context;
		mHuskies = new Huskies(context);
		mHomePaddingRunnable = new ArrayList<Runnable>();
		mCategoryPaddingRunnable = new ArrayList<Runnable>();
		mActionManager = SActionManager.getInstance();
		mActionManager.registerActionWatch(this, "clear_cache");
		mActionManager.registerActionWatch(this, "login_status_changed");
		mPreference = PreferenceProvider.instance(context);
		mLaunchingName = mPreference.getVersionName();
		mHomeIndex  = mPreference.getHomeIndex();
		mJsEditor = mPreference.getJSEditor();
		mTouchGlobal = mPreference.getTouchGlobal();
		mCityName   = mPreference.getHomeCityName();
		mBridgeProvider = BridgeProvider.instance(context);
		String landmarkData = mBridgeProvider.getLocalAreaData();
		// Falls back to area data stored under the older JS parameter key. The key is removed with
		// commit so the migration happens at most once.
		if (TextUtils.isEmpty(landmarkData)) {
			String old = mPreference.getJSParamsString("CROSS_PAGE_DATA_AREA");
			if (!TextUtils.isEmpty(old)) {
				mJsEditor.remove("CROSS_PAGE_DATA_AREA").commit();
				landmarkData = old;
			}
		}
		Landmark landmark = null;
		try {
			landmark = JSON.parseObject(landmarkData, Landmark.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
        mDataProcess = DataProcess.getInstance();
        // The cached focus cell is kept so that a focus ad whose lastShowData has not changed is
        // not shown again after a restart. A parse failure leaves mFocusCell null.
        String cache = mDataProcess.get(mContext, "home_focus");
        try {
        	mFocusCell = JSON.parseObject(cache, FocusShow.FocusCell.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        mTotopBtnController = TotopBtnController.getInstance();
		if (!rtLocationOn)
			setLandmark(landmark, false);

        launchApplication = true;

		mStringNetworkError = context.getResources().getString(R.string.network_error_tip);
        mPersonalModel = new PersonalModel(context);
	}
	
	private void syncCartShopInfo(String oldShops, String newShops) {
		CartManager.getInstance(mContext).exchangeCartInfo(oldShops, newShops, null);
	}
	
	private static Director mInstance;
	
	/**
	 * The first call creates the singleton from the application context, so it holds no activity.
	 * Later calls ignore their argument.
	 */
	public static Director getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Director(context.getApplicationContext());
		}
		return mInstance;
	}

    /**
     * Unregisters the broadcast receiver and action watches registered during construction.
     */
    public void onTerminate() {
        mHuskies.unregisterBroadcast();
        mActionManager.unregisterActionWatch(this);
	}

	/**
	 * Reacts to the cross-page area message by parsing the JS area data as a landmark and copying
	 * its landmark id into its id. It then applies it with bindLandmark true and recheckLocate
	 * false, which reloads the home page without asking the UI to recheck location.
	 */
	@Override
	public void watch(String message) {
		if (TextUtils.equals(message, "CROSS_PAGE_DATA_AREA"))
		{
			String area = mBridgeProvider.getJSAreaData();
			Landmark landmark = null;
			try {
				landmark = JSON.parseObject(area, Landmark.class);
				landmark.setId(landmark.getLandmarkId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			setLandmark(landmark, true, false);
		}
	}

	/**
	 * On clear_cache, the focus cache is wiped on the main thread so the next focus show is
	 * treated as new. On a login change, position 1 reloads immediately in both cases, then either
	 * a check-in is sent or the stored check-in info is cleared and broadcast.
	 */
	@Override
	public void onTrigger(String trigger, SActionMessage msg) {
		if (TextUtils.equals(trigger, "clear_cache")) {
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					mDataProcess.save(mContext, "home_focus", "");
					mFocusCell = null;
					mShowFocus = false;
				}
			};
			mMainHandler.post(runnable);
		} else if (TextUtils.equals(trigger, "login_status_changed")) {
			boolean isLogin = Boolean.valueOf(msg.msg);
			if (isLogin) {
				startLoader(true, false, 1, false);
				checkIn();
			} else {
				startLoader(true, false, 1, false);
				clearCheckInInfo();
			}
		}
	}
	
	public void postMainTask(Runnable runnable){
		if (runnable == null)
			return;
		mMainHandler.post(runnable);
	}
	

    public boolean isSplashResume() {
        return mSplashResume;
    }

    public void setmSplashResume(boolean mSplashResume) {
        this.mSplashResume = mSplashResume;
    }
	/**
	 * Skips the preference write when the index is unchanged.
	 */
	public void setCurrentHomeIndex(int index){
		if(mHomeIndex == index)
			return;
		mHomeIndex = index;
		mPreference.setHomeIndex(mHomeIndex);
	}
	
	public boolean isTouchedGlobalSale(){
		return mTouchGlobal;
	}
	
	public void setTouchGlobal(boolean flag){
		mTouchGlobal = flag;
		mPreference.setTouchGlobalSale(mTouchGlobal);
	}
	
	public int getCurrentHomeIndex(){
		return mHomeIndex;
	}
	
	/**
	 * Flushes and clears the pending home runnables while holding mLock, so no bind helper can add
	 * one between the flush and the clear. Passing null detaches the callback, and later results
	 * queue up again.
	 */
	public void setHomeCallback(HomeCallbacks callback) {
		synchronized(mLock) {
			this.mHomeCallback = callback;
			if (mHomeCallback != null) {
				for(Runnable run : mHomePaddingRunnable)
					mMainHandler.post(run);
				mHomePaddingRunnable.clear();
			}
		}
	}
	
	/**
	 * Detaches only when the caller is the current callback, so a destroyed screen cannot clear a
	 * callback that a newer screen has already set.
	 */
	public void onHomeCallbackDestroy(HomeCallbacks callback){
		if(mHomeCallback != callback)
			return;
		setHomeCallback(null);
	}
	
	public void setBottomTabCallback(BottomTabCallBacks callback){
		this.mBottomTabCallBacks = callback;
	}
	
	public void onBottomTabCallbackDestroy(BottomTabCallBacks callback){
		if(mBottomTabCallBacks != callback)
			return;
		setBottomTabCallback(null);
	}

	/**
	 * Double.MIN_VALUE is the smallest positive double, so this test treats any coordinate within
	 * 1e-7 of zero as a failed fix. For example, latitude 0.0 gives |0 − 4.9E-324| < 1e-7, which
	 * takes the failure path.
	 */
	public void updateLocation(double latitude, double longitude) {
		if (Math.abs(latitude - Double.MIN_VALUE) < 1e-7 
				|| Math.abs(longitude - Double.MIN_VALUE) < 1e-7) {
			SLog.d("simply", "updateLocation error, 4.9E-324");
			synchronized (Director.class) {
				// On failure, the pending JS callback receives '-1', '-1' and is then cleared, so
				// each web request is answered at most once.
				if (bridgeWebView != null
						&& !TextUtils.isEmpty(locationCallback)) {
					bridgeWebView.loadUrl("javascript:" + locationCallback
							+ "('-1', '-1')");
				}
				bridgeWebView = null;
				locationCallback = null;
			}

			// Without a usable landmark, the stored area data is reloaded. The home page is bound
			// only if the stored landmark parses and is available.
			if (rtLocationOn 
					&& (mLandmark == null || !mLandmark.isAvailable())) {
				String value = mBridgeProvider.getLocalAreaData();
				Landmark landmark = null;
				try {
					landmark = JSON.parseObject(value, Landmark.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setLandmark(landmark, landmark != null && landmark.isAvailable());
			}
			return;
		}
		
		// The first valid fix creates the Location, and later fixes update it in place, so
		// references from getLocation stay current.
		if (mLocation == null)
			mLocation = new Location(latitude, longitude);
		else
			mLocation.update(latitude, longitude);
		setupAppTraceLocation(latitude, longitude);
		synchronized (Director.class) {
			if (bridgeWebView != null && !TextUtils.isEmpty(locationCallback)) {
				// The JS callback receives longitude first and latitude second, as strings.
				bridgeWebView.loadUrl("javascript:" + locationCallback + "('"
						+ longitude + "', '" + latitude + "')");
			}
			bridgeWebView = null;
			locationCallback = null;
		}

		// With no usable landmark, the home page is loaded from these coordinates immediately for
		// position 1, with resetCategory set.
		if(mLandmark == null || !mLandmark.isAvailable()){
			SLog.d("cache landmark is empty");
			startLoaderByLocation(true, 1, true);
		}
		if (checkLocation)
			notifyLocationChanged(latitude, longitude);
	}
	
	/**
	 * Returns silently when no URL can be built. The extra arguments passed to into() are handed
	 * back to the getLocationNotify success and failure methods in the same order.
	 */
	public void getLocationNotify(final Context context, final double latitude, final double longitude,
			 final String referrer, ResponseListener listener) {
		String url = MainNetworkUtil.getLocateNotifyUrl(context, latitude, longitude, 1, referrer);
		if (url == null)
			return;
		SLog.d("locateUrl", url);
		RequestBuilder.obtain().get().setUrl(url)
              .into(this, "getLocationNotify", context, latitude, longitude, listener, url)
              .buildStringRequest().send();
	}

	/**
	 * Uses the same deliver-or-queue pattern as the other home bind helpers: it posts now when a
	 * home callback exists and otherwise waits in mHomePaddingRunnable.
	 */
	public void onLocationChanged(final HomeNotify notify) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				if(mHomeCallback != null)
					mHomeCallback.onBindLocationNotify(notify);
			}
		};
		synchronized (mLock) {
			if(mHomeCallback == null)
				mHomePaddingRunnable.add(runnable);
			else
				mMainHandler.post(runnable);
		}
	}

	/**
	 * Stamps a referrer built from the position, for example "a_sdg.b_pos.c_0.d_3" for position 3,
	 * then applies the landmark with binding and location recheck enabled. ShopDoTask reads this
	 * referrer once and then clears it.
	 */
	public synchronized void setLandmark(Landmark landmark, int position) {
		landmark.setReferrerString("a_sdg.b_pos.c_0.d_" + position);
		setLandmark(landmark, true, true, true);
	}
	
	public synchronized void setLandmark(Landmark landmark, boolean bindLandmark){
		setLandmark(landmark, bindLandmark, true);
	}

	public synchronized void setLandmark(Landmark landmark, boolean bindLandmark, boolean recheckLocate){
		setLandmark(landmark, bindLandmark, recheckLocate, false);
	}
	
	/**
	 * A landmark that is non-null and does not match the current one is copied in and persisted to
	 * the bridge and preferences. The locate notice is then dismissed, the to-top button hidden
	 * and the old shops cleared. If it differs and bindLandmark is set, an immediate reload with
	 * the loading animation follows. A bindLandmark callback is queued on every call, with
	 * recheckLocate true only for a newly bound landmark.
	 */
	public synchronized void setLandmark(Landmark landmark, boolean bindLandmark, boolean recheckLocate, boolean cleanCache){
		boolean isMatch = mLandmark != null ? mLandmark.match(landmark) : false;
		if (!isMatch && landmark != null) {
			String data = JSON.toJSONString(landmark);
			mLandmark.set(landmark);
			mBridgeProvider.setLocalAreaData(data);
			mBridgeProvider.setJSLandmarkId(mLandmark.getLandmarkId());
			PreferenceProvider.instance(mContext).setStringValue("landmarkId", mLandmark.getLandmarkId());
			dismissLocateNotify();
			mTotopBtnController.setTotopBtnVisibility(View.INVISIBLE);
			clearShopList();
		}
		updateStatistic();
		if(!isMatch && bindLandmark)
			startLoader(true, true, 1, true, true);
		bindLandmark(bindLandmark && !isMatch && recheckLocate);

	}
	
	private void bindLandmark(final boolean recheckLocate) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mHomeCallback != null) {
					mHomeCallback.onBindLandmark(mLandmark, recheckLocate);
				}
			}
		};
		synchronized (mLock) {
			if(mHomeCallback == null) {
				mHomePaddingRunnable.add(runnable);
			} else
				mMainHandler.post(runnable);
		}
	}
	
	private void updateStatistic() {
		try {
			String oneHoursShops = mBridgeProvider.getOneHourShopIds();
			String globalShops = "";
			Double lat = 0.0d;
			Double lng = 0.0d;
			if (!TextUtils.isEmpty(mLandmark.getLat()))
				lat = Double.parseDouble(mLandmark.getLat());

			if (!TextUtils.isEmpty(mLandmark.getLng()))
				lng = Double.parseDouble(mLandmark.getLng());

			String landmarkId = "";
			if (!TextUtils.isEmpty(mLandmark.getLandmarkId()))
				landmarkId = mLandmark.getLandmarkId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing before the first shop list arrives. Otherwise it empties the list and the three
	 * shop-id strings on the bridge, so web pages do not see shops of the previous landmark.
	 */
	private void clearShopList(){
		if (mShopList != null) {
			mShopList.clearShops();
			mBridgeProvider.setShopIds("");
			mBridgeProvider.setOneHourShopIds("");
			mBridgeProvider.setGlobalShopIds("");
		}
	}
	
	private void setMallShopList(ShopList mallShops) {
		mMallShopList = mallShops;
	}

	/**
	 * Reads the old id string before any change so the cart can be moved from the old shops to the
	 * new ones. The merged ids are then published to UrlProvider and the bridge. A welcome-ad
	 * request is sent only when the id string actually changed; for example, old "1,2" and new
	 * "1,2" send none. An exception skips the remaining steps, but the statistics refresh still
	 * runs.
	 */
	public void setShopList(ShopList shopList, int position, boolean domestic) {
		try {
			String oldShops = getShopIds();
			updateShopType(shopList, position);
			if (shopList != null) {
				synchronized (mLock) {
					String oldLandmarkId = mShopList != null ? mShopList.getLandmarkId() : "";
					String newLandmarkId = shopList.getLandmarkId();
					// TextUtils.equals treats two null landmark ids as equal, so such lists merge
					// rather than replace.
					if (mShopList != null && TextUtils.equals(newLandmarkId, oldLandmarkId))
						mShopList.addShops(shopList.getShops());
					else 
						mShopList = shopList;
					// Classification runs after the merge or replacement and before getShopIds is
					// read for the cart sync, so the sync uses the updated groups.
					mShopList.classifyShops();
					syncCartShopInfo(oldShops, getShopIds());
				}
			}
			String newShops = getShopIds();
			UrlProvider.SHOP_IDS = newShops;
			String cityName = getLandmark().getCityName();
			// With no city name, a fixed fallback string is used as the city code.
			UrlProvider.CITY_CODE = !TextUtils.isEmpty(cityName) ? cityName
					: "全国";
			if (!TextUtils.equals(oldShops, newShops)) {
				updateWelcomeAds(UrlProvider.CITY_CODE, newShops);
			}
			double lat = 0.0d;
			double lng = 0.0d;
			if (mLocation != null)
				lat = mLocation.getLatitude();
			if (mLocation != null)
				lng = mLocation.getLongitude();
			setupAppTraceShopIds(UrlProvider.SHOP_IDS, cityName);
			mBridgeProvider.setShopIds(newShops);
			mBridgeProvider.setOneHourShopIds(getOneHourShopIds());
			mBridgeProvider.setGlobalShopIds("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateStatistic();
	}

	private void setupAppTraceShopIds(String shopIds, String city) {
		TraceBuilder builder = TraceBuilder.obtain();
		builder.shopIds(shopIds);
		builder.city(city);
		AppTraceTool.build(builder);
	}
	
	private void setupAppTraceLocation(double lat, double lng) {
		TraceBuilder builder = TraceBuilder.obtain();
		builder.location(lat, lng);
		AppTraceTool.build(builder);
	}

	/**
	 * Writes the home position into each shop as its business type before the list is merged. A
	 * null list or null shops is skipped.
	 */
	private void updateShopType(ShopList shopList, int position) {
		if (shopList == null || shopList.getShops() == null)
			return;
		for (ShopList.Shop shop : shopList.getShops()) {
			shop.setBusinessType(position);
		}
	}
	
	private String getShopsParam(){
		List<ShopList.Shop> shops;
		if (mShopList == null)
			return "";
		synchronized (mLock) {
			shops = mShopList.getShops();
		}
		return getShopsParam(shops);
	}

	/**
	 * Joins shop ids with commas and no trailing comma; for example, ids 7 and 9 give "7,9". A
	 * null or empty list gives "".
	 */
	private String getShopsParam(List<ShopList.Shop> shops) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; shops != null && i < shops.size(); i++) {
			if(i == shops.size() - 1)
				sb.append(shops.get(i).getId());
			else {
				sb.append(shops.get(i).getId());
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * A deferred reload with no loading animation that still reports a network error when offline.
	 */
	public void startLoader(int position) {
		startLoader(false, false, position, true);
	}
	
	public void startLoader(boolean immediately, boolean bindOperateInfo, int homePosition, boolean bindHomeError) {
		startLoader(immediately, bindOperateInfo, homePosition, bindHomeError, false);
	}

	/**
	 * The animation is posted only when bindOperateInfo is set and the position is the current
	 * tab; for example, homePosition 1 with mHomeIndex 0. Offline with bindHomeError shows a toast
	 * and a category error but still starts a loader. A usable landmark goes to ShopDoTask, which
	 * gets immediately only when online, and otherwise loading falls back to coordinates.
	 */
	public void startLoader(boolean immediately, boolean bindOperateInfo, int homePosition, boolean bindHomeError, boolean landmarkChanged) {
        if (bindOperateInfo && (homePosition - 1) == mHomeIndex) {
            postLoading();
        }
		if (!isNetworkAvailable() && bindHomeError) {
			Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
			bindCategoryNetworkError();
		}
		if (mLandmark.isAvailable()) {
			SLog.d("simply", "cached landmark is available , LandmarkName:", mLandmark.getLandmarkName());
			startLoaderByLandmark(isNetworkAvailable() && immediately, homePosition, landmarkChanged);
		} else {
			SLog.d("simply", "cached landmark is not available");
			startLoaderByLocation(immediately, homePosition, landmarkChanged);
		}
	}
	
	/**
	 * Queued like the other home binds, so an animation requested before the home screen attaches
	 * plays once it does.
	 */
	private void postLoading() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mHomeCallback != null)
					mHomeCallback.onBindLoadingAnimation();
			}
		};
		synchronized (mLock) {
			if(mHomeCallback == null)
				mHomePaddingRunnable.add(runnable);
			else
				mMainHandler.post(runnable);
		}
	}

	public boolean isNetworkAvailable(){
		if (!mHuskies.isNetWorkAvailable())
			return false;
		return true;
	}
	
	/**
	 * Builds a code -1 home bean for the given position. setHomeErrorCode(-1) also sends the same
	 * code to the category callbacks.
	 */
	private void bindHomeNetworkError(int homePosition){
		HomeBean homeBean = new HomeBean();
		homeBean.setCode(-1);
		homeBean.setHomePosition(homePosition);
		bindOperationInfo(homeBean);
		setHomeErrorCode(-1);
	}

	/**
	 * Only negative codes reach the category callbacks; zero or positive codes are just stored.
	 */
	public void setHomeErrorCode(int code){
		this.mHomeErrorCode = code;
		if(mHomeErrorCode < 0){
			CategoryBean categoryBean = new CategoryBean();
			categoryBean.setCode(mHomeErrorCode);
			bindCategoryInfo(categoryBean);
		}
	}
	
	/**
	 * ShopDoTask captures the landmark id and referrer when it is built here, on the calling
	 * thread, and sends the request later on the worker thread.
	 */
	private void startLoaderByLandmark(boolean immediately, int homePosition, boolean resetCategory){
		ShopDoTask shopTask = new ShopDoTask(immediately, homePosition, resetCategory);
		sWorker.post(shopTask);
	}

	public void startLoaderByLocation(boolean immediately, int homePosition) {
		startLoaderByLocation(immediately, homePosition, false);
	}
	
	/**
	 * Offline reports a network error for position -1. With no fix yet, it binds code -2 to both
	 * home and category. Otherwise a LocateDoTask is posted with the current coordinates.
	 */
	public void startLoaderByLocation(boolean immediately, int homePosition, boolean resetCategory) {
		if(!isNetworkAvailable()){
			bindHomeNetworkError(-1);
			return;
		}
		if (mLocation == null) {
			HomeBean homeBean = new HomeBean();
			homeBean.setCode(-2);
			SLog.d("startLoadByLocation, 未获取到定位信息, 刷新失败");
			homeBean.setHomePosition(-1);
			bindOperationInfo(homeBean);	
			setHomeErrorCode(-2);
			return;
		}
		LocateDoTask locateTask = new LocateDoTask(mLocation.getLatitude(),
				mLocation.getLongitude(), homePosition, immediately, resetCategory);
		sWorker.post(locateTask);
	}
	
    /**
     * Sends the same bean to the home and bottom-tab callbacks. interceptErrorCode is checked
     * first under mLock. A bean with code -8 is not delivered; getSelfValidShop is requested
     * instead, and its result comes back here as a bean built with code 0.
     */
    private void bindOperationInfo(final HomeBean homeBean) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (mHomeCallback != null)
					mHomeCallback.onBindOperationInfo(homeBean);
				if (mBottomTabCallBacks != null) {
					mBottomTabCallBacks.onBindOperationInfo(homeBean);
				}
			}
		};

		synchronized (mLock) {
			if (interceptErrorCode(homeBean))
				return;
			if (mHomeCallback == null)
				mHomePaddingRunnable.add(runnable);
			else
				mMainHandler.post(runnable);
		}
	}
	
	/**
	 * Any exception while reading the code makes this return false, so the bean is delivered
	 * normally.
	 */
	private boolean interceptErrorCode(HomeBean homeBean) {
		try {
			if (homeBean.getCodeBean().getCode() == -8) {
				// Uses the last fix, or -1, -1 when no fix exists.
				if (mLocation != null)
					getSelfValidShop(mLocation.getLatitude(), mLocation.getLongitude());
				else
					getSelfValidShop(-1, -1);
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void bindRecommendInfo(final RecommendBean recommend) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mHomeCallback != null)
					mHomeCallback.onBindRecommendInfo(recommend);
			}
		};
		synchronized (mLock) {
			if (mHomeCallback == null)
				mHomePaddingRunnable.add(runnable);
			else
				mMainHandler.post(runnable);
		}
	}
	
	/**
	 * Immediate reload of position 1 with the loading animation and network error reporting.
	 */
	public void homeRefresh(){
		startLoader(true, true, 1, true);
	}

	public void resetLoadMore(){
		morePageIndex = 1;
	}
	
	/**
	 * Runs at most once while mSplashResume stays true. With a usable landmark, the home page
	 * reloads immediately and is marked as a landmark change. Otherwise only the loading animation
	 * is shown and launchApplication is cleared, since startLocation and its first fix drive
	 * loading. A check-in request follows in both cases.
	 */
	public void onSplashResume(){
        if(isSplashResume()){
                return;
        }
		if (mLandmark.isAvailable()) {
			startLoader(true, true, 1, false, true);
		} else {
			launchApplication = false;
			postLoading();
		}
		startLocation();
        mSplashResume = true;
		checkIn();
	}

	/**
	 * The first call after launch consumes launchApplication. It uses an existing fix, or starts a
	 * created but stopped location client, or arms checkLocation. Later calls with autoLocate
	 * re-apply the current landmark without binding and then reload. A natural click first shows
	 * loading and waits WAIT_TIME on the worker thread; otherwise the reload is deferred through
	 * startLoader(currentPage).
	 */
	public void onHomeResume(final boolean autoLocate, final boolean naturalClick, final int currentPage) {
        if(launchApplication) {
            if(mLocation!=null)
                notifyLocationChanged(mLocation.getLatitude(), mLocation.getLongitude());
            else if(mLocationClient != null && !mLocationClient.isStarted()) {
                mLocationClient.start();
            }else if(!rtLocationOn){
                checkLocation = true;
            }
            launchApplication = false;
        } else if (autoLocate) {
			if (naturalClick) {
				postLoading();
				// This delayed Runnable runs on the worker thread, not the main thread, so
				// setLandmark and startLoader are called from there.
				sWorker.postDelayed(new Runnable() {

					@Override
					public void run() {
						setLandmark(mLandmark, false);
						startLoader(true, true, currentPage, true);
						
					}
				}, WAIT_TIME);
			} else {
				setLandmark(mLandmark, false);
				startLoader(currentPage);
			}
		}
	}

	/**
	 * Does the same first-launch location step as onHomeResume without any reload, and does
	 * nothing once launchApplication is false.
	 */
	public void doLocate() {
		if(launchApplication){
			if(mLocation!=null)
				notifyLocationChanged(mLocation.getLatitude(), mLocation.getLongitude());
			else if(mLocationClient != null && !mLocationClient.isStarted()){
				mLocationClient.start();
			}else if(!rtLocationOn)
				checkLocation = true;
			launchApplication = false;
		}
	}
	
	public boolean isAppCreate() {
		return launchApplication;
	}

	public void setLaunchApplication(boolean launchApplication) {
		this.launchApplication = launchApplication;
	}

	/**
	 * Offline, a toast and a network error are shown for the given position and location is not
	 * restarted. Otherwise location restarts and checkLocation is armed only for an automatic
	 * locate whose notice has not been dismissed.
	 */
	public void refreshLocation(boolean autoLocate, int position) {
		boolean networkAvailable = isNetworkAvailable();
		if(!networkAvailable){
			Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
			bindHomeNetworkError(position);
			return;
		}
		startLocation();
		checkLocation = autoLocate && !dismissNotify;
	}

	/**
	 * Marks the notice dismissed and sends a dismiss notify through the queued home path.
	 */
	public void dismissLocateNotify() {
		dismissNotify = true;
		HomeNotify notify = new HomeNotify();
		notify.setDismiss(true);
		onLocationChanged(notify);
	}

    private void startLocation() {
        startLocation(false);
    }

	/**
	 * Stops a running client before restarting. The client is created once, with GPS on, address
	 * lookup, a 5000 ms scan span and the options shown. Unless waitFlag is set, a 10-second check
	 * follows. If neither a fix nor a landmark is usable by then, it reports either a network
	 * error or code -2 to home and category, and also calls bindFocusShow(null).
	 */
	private void startLocation(boolean waitFlag) {
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setProdName("garsabex");
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocationClient.setLocOption(option);
		}

		if (mLocationListener == null)
			mLocationListener = new DirectorLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
		if(!waitFlag)
			mMainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 定位或历史地标任一可用时不提示错误
					if ((mLocation != null && mLocation.isAvailable())
							|| (mLandmark != null &&mLandmark.isAvailable())) {
						return;
					}
					if(!isNetworkAvailable()){
						Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
						bindHomeNetworkError(-1);
						return;
					}
					HomeBean homeBean = new HomeBean();
					homeBean.setCode(-2);
					homeBean.setHomePosition(-1);
					bindOperationInfo(homeBean);	
					setHomeErrorCode(-2);
					// With a null bean, both early returns in bindFocusShow are skipped and only
					// mShowFocus is set to true.
					bindFocusShow(null);
				}
			}, 10000);
	}

	/**
	 * Ignores a null view or empty callback name. Otherwise it stores them and restarts location
	 * without the 10-second timeout, and updateLocation answers the web page.
	 */
	public void startLocation(WebView view, String locationCallBack) {
		if(view == null || TextUtils.isEmpty(locationCallBack))
			return;
		setBridgeWebView(view, locationCallBack);
		startLocation(true);
	}

	private void setBridgeWebView(WebView web, String locationCallBack) {
		synchronized (Director.class) {
			bridgeWebView = web;
			locationCallback = locationCallBack;
		}
	}

	/**
	 * Skips beans that failed or belong to another tab. A focus show is displayed when none has
	 * been shown yet, or when its lastShowData differs from the cached cell's; for example, cached
	 * "A" and new "B" show and save "B". After the first pass, a missing cached cell keeps it
	 * hidden. mShowFocus ends true on every path that gets past the two early returns.
	 */
	private void bindFocusShow(HomeBean homeBean) {
        if (homeBean != null &&!homeBean.success())
			return;
		if (homeBean != null && homeBean.getHomePosition() - 1 != mHomeIndex){
			return;
		}
		FocusShow focusShow = null;
		if(homeBean != null && (focusShow = homeBean.getFocusShow()) != null){
			FocusShow.FocusCell focusCell = focusShow.getFocusCell();
			boolean showAds;
			showAds = !mShowFocus;
			if (mFocusCell != null && focusCell != null) {
				showAds = !TextUtils.equals(mFocusCell.getLastShowData(), focusCell.getLastShowData());
			}
			if (showAds) {
				mFocusCell = focusCell;
				mShowFocus = true;
				bindFocusInfo(focusShow);
				try {
					String focusJson = JSON.toJSONString(mFocusCell);
					mDataProcess.save(mContext, "home_focus",	focusJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        mShowFocus = true;
	}

	private void bindFocusInfo(final FocusShow focusShow) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (mHomeCallback != null) {
					mHomeCallback.onBindFocusInfo(focusShow);
				}
			}
		};
		synchronized (mLock) {
			if(mHomeCallback == null)
				mHomePaddingRunnable.add(runnable);
			else
				mMainHandler.post(runnable);
		}
	}
	
	/**
	 * Skips failed beans and coupon shows with no cells, so the home callback only receives
	 * coupons it can display.
	 */
	private void bindHomeCouponShow(final HomeBean homeBean) {
		if (homeBean == null || !homeBean.success())
			return;
		final HomeCouponShow couponShow = homeBean.getHomeCouponShow();
		if (couponShow.getCouponCells().size() <= 0)
			return;
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				if (mHomeCallback != null) {
					mHomeCallback.onBindHomeCoupon(couponShow);
				}
			}
		};
		synchronized (mLock) {
			if(mHomeCallback == null)
				mHomePaddingRunnable.add(runnable);
			else
				mMainHandler.post(runnable);
		}
	}

    public void registerCategoryCallback(CategoryCallbacks callbacks) {
        registerCategoryCallback(callbacks, false);
    }
    
    /**
     * Adds the callback without a duplicate check. Only when bindToCategoryTag is set are the
     * queued category results flushed to the main thread.
     */
    public void registerCategoryCallback(CategoryCallbacks callbacks, boolean bindToCategoryTag) {
        if (callbackList == null) {
            callbackList = new Vector<Director.CategoryCallbacks>();
        }
        callbackList.add(callbacks);
        if(bindToCategoryTag)
    		synchronized (mLock) {
				for (Runnable run : mCategoryPaddingRunnable)
					postMainTask(run);
				mCategoryPaddingRunnable.clear();
			}
    }
    
    /**
     * Queues the result while no category callback is registered, and otherwise posts it to the
     * main thread.
     */
    private void checkShouldLoadCategory(Runnable runnable) {
    	synchronized (callbackList) {
    		if (callbackList == null || callbackList.size() < 1)
            	mCategoryPaddingRunnable.add(runnable);
    		else
    			postMainTask(runnable);
		}
	}
    

    public void unregisterCategoryCallback(CategoryCallbacks callbacks) {
        if (callbackList != null) {
            callbackList.remove(callbacks);
        }
    }

    public void loadCategory() {
        loadCategory(2);
    }
    
    /**
     * Online with one-hour shops, it posts a version 2 CategoryInitTask. Otherwise a failed home
     * bean passes its own code to the categories, and a successful or absent bean gives code -8
     * when the landmark has a city name and -7 when it does not.
     */
    private void loadCategory(HomeBean homeBean) {
    	if (!isNetworkAvailable()) {
            bindCategoryNetworkError();
			Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
			return;
		}
        CategoryInitTask categoryInitTask;
		String oneHourShopIds = getOneHourShopIds();
		if (!TextUtils.isEmpty(oneHourShopIds)) {
			categoryInitTask = new CategoryInitTask(2);
			sWorker.post(categoryInitTask);
		} else {
			if (homeBean == null || homeBean.success()) {
				if (mLandmark != null && !TextUtils.isEmpty(mLandmark.getCityName())) {
					CategoryBean categoryBean = new CategoryBean();
					categoryBean.setCode(-8);
					bindCategoryInfo(categoryBean);
				} else {
					CategoryBean categoryBean = new CategoryBean();
					categoryBean.setCode(-7);
					bindCategoryInfo(categoryBean);
				}
			} else {
				CategoryBean categoryBean = new CategoryBean();
				categoryBean.setCode(homeBean.getCode());
				bindCategoryInfo(categoryBean);
			}
		}
	}
    
    private void bindCategoryNetworkError(){
    	CategoryBean categoryBean = new CategoryBean();
        categoryBean.setCode(-1);
        bindCategoryInfo(categoryBean);
    }

    /**
     * Same decision as loadCategory(HomeBean) with the caller's version and no home bean. The
     * empty-shop case therefore always yields -8 or -7.
     */
    public void loadCategory(int version) {
    	if (!isNetworkAvailable()) {
    		CategoryBean categoryBean = new CategoryBean();
            categoryBean.setCode(-1);
            bindCategoryInfo(categoryBean);
			Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
			return;
		}
        CategoryInitTask categoryInitTask;
		String oneHourShopIds = getOneHourShopIds();
		if (!TextUtils.isEmpty(oneHourShopIds)) {
			categoryInitTask = new CategoryInitTask(version);
			sWorker.post(categoryInitTask);
		} else {
			if (mLandmark != null && !TextUtils.isEmpty(mLandmark.getCityName())) {
				CategoryBean categoryBean = new CategoryBean();
				categoryBean.setCode(-8);
				bindCategoryInfo(categoryBean);
			} else {
				CategoryBean categoryBean = new CategoryBean();
				categoryBean.setCode(-7);
				bindCategoryInfo(categoryBean);
			}
		}
    }
    
    public void loadMoreCategory(long catId, int offset) {
    	loadMoreCategory(null, null, catId, "", offset, 0, 1);
    }
    
    public void loadMoreCategory(CategoryCallbacks callbacks, long catId, String childCatId, int offset,
    							 long sortBy){
    	loadMoreCategory(callbacks, null, catId, childCatId, offset, sortBy, 2);
    }

    /**
     * Does nothing for null callbacks. Offline, code -1 goes to the category list when the
     * category type is 0 and to the shop callbacks otherwise. The duplicate check, key insertion
     * and post all happen under the mLoadMoreKeys lock, so two concurrent calls cannot both start
     * the same page.
     */
    public void loadMoreCategory(CategoryCallbacks callbacks, CategoryBean categoryBean, long catId, String childCatId, int offset,
    							 long sortBy, int version) {
        if (callbacks == null)
            return;
        if (!isNetworkAvailable()) {
            CategoryBean cb = new CategoryBean();
            cb.setCode(-1);
			if (callbacks.getCategoryType() == 0) {
				bindCategoryInfo(callbacks, cb);
			} else {
				bindShopInitInfo(callbacks, cb);
			}
            return;
        }
        synchronized (mLoadMoreKeys) {
        if (isLoadingMore(catId, offset))
        	return;
        CategoryLoadMoreTask loadMoreTask = new CategoryLoadMoreTask(callbacks, categoryBean, catId, childCatId, offset, sortBy, version);
        mLoadMoreKeys.add(new LoadMoreKey(callbacks.getShopIds(), catId, offset));
        sWorker.post(loadMoreTask);
        }
    }
    
    /**
     * Treats a request as already loading when one for the same category is in flight with an
     * offset less than 35 away. For example, with 35 in flight, a request at 50 is skipped, while
     * one at 70 is allowed because 35 is not less than 35. The key's shop ids are not compared.
     */
    private boolean isLoadingMore(long catId, int offset) {
    	synchronized (mLoadMoreKeys) {
			for (LoadMoreKey key : mLoadMoreKeys) {
				if (key != null && key.catId == catId
						&& Math.abs(key.offset - offset) < 35) 
					return true;
			}
			return false;
		}
	}
    
    /**
     * Removes only the most recently added key with exactly this category and offset.
     */
    private void removeLoadingMore(long catId, int offset) {
    	synchronized (mLoadMoreKeys) {
			for(int i = mLoadMoreKeys.size() - 1; i >= 0; i--) {
				LoadMoreKey key = mLoadMoreKeys.get(i);
				if (key != null && key.catId == catId && key.offset == offset) {
					mLoadMoreKeys.remove(i);
					return;
				}
			}
		}
    }
    
    /**
     * Reads the mobile number and cart item ids on the calling thread. The request itself is sent
     * from the worker thread.
     */
    public void checkSpecialPrice(long itemId, PromotionCallbacks promotionCallbacks) {
    	String mobile = PreferenceProvider.instance(mContext).getMobile();
    	String cart = CartManager.getInstance(mContext).getItemids();
    	CheckSpecialPrice task = new CheckSpecialPrice(itemId, mobile, cart, promotionCallbacks);
    	sWorker.post(task);
    }
    
    public void resumeFromBackground() {
    	startLocation();
    }

    private void bindCategoryInfo(final CategoryBean categoryBean) {
    	bindCategoryInfo(null, categoryBean);
    }

    /**
     * A null callback sends the bean to every registered category callback. A specific callback
     * receives it only if it is still registered when the Runnable runs.
     */
    private void bindCategoryInfo(final CategoryCallbacks callback, final CategoryBean categoryBean) {
    	checkShouldLoadCategory(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
		            if (callbackList != null) {
		                for (CategoryCallbacks cb : callbackList) {
		                    cb.onBindCategoryInfo(categoryBean);
		                }
		            }
		        } else {
					if (callbackList != null) {
						for (CategoryCallbacks cb : callbackList) {
							if (cb == callback) {
								cb.onBindCategoryInfo(categoryBean);
								break;
							}
						}
					}
				}
			}
		});
    }

    /**
     * Delivers only to a callback that is still registered, and releases the in-flight key right
     * after delivery.
     */
    private void bindCategoryMore(final CategoryCallbacks callback, final long catId,
                                  final int offset, final CategoryBean.CategoryMore more) {
        postMainTask(new Runnable() {
            @Override
            public void run() {
                if (callbackList != null) {
					for (CategoryCallbacks cb : callbackList) {
						if (cb == callback) {
							callback.onBindGoodsMore(more);
							removeLoadingMore(catId, offset);
							break;
						}
					}
                }
            }
        });
    }
    
    private void bindPromotionChecked(final Promotion promotion, final PromotionCallbacks promotionCallbacks) {
    	postMainTask(new Runnable() {
			@Override
			public void run() {
				if (promotionCallbacks != null)
					promotionCallbacks.onPromotionChecked(promotion);
			}
		});
    }
    
	/**
	 * getShopIds feeds the load-more keys and shop init URL, and getCategoryType 0 routes results
	 * to the category list while any other value routes them to the shop callbacks.
	 */
	public interface CategoryCallbacks {
		String getShopIds();
		
		int getCategoryType();
		
		void onBindCategoryInfo(CategoryBean categoryBean);

		void onBindGoodsMore(CategoryBean.CategoryMore categoryMore);
	}
	
	public interface PromotionCallbacks {
		void onPromotionChecked(Promotion promotion);
	}
	
	/**
	 * Ignores null callbacks or empty shop ids. A callback is added at most once by identity, but
	 * a ShopInitTask is posted on every call, including repeats.
	 */
	public void addShopCallbacks(CategoryCallbacks callbacks) {
		if (callbacks == null || TextUtils.isEmpty(callbacks.getShopIds()))
			return;
		boolean exist = false;
		for (CategoryCallbacks callback : mShopCallbacks)
			if (callback == callbacks) {
				exist = true;
				break;
			}
		if (!exist)
			mShopCallbacks.add(callbacks);
		ShopInitTask task = new ShopInitTask(callbacks);
		sWorker.post(task);
	}
	
	/**
	 * Walks backwards so removals do not skip entries.
	 */
	public void removeShopCallbacks(CategoryCallbacks callbacks) {
		for (int index = mShopCallbacks.size() - 1; index >= 0; index--){
			CategoryCallbacks callback = mShopCallbacks.get(index);
			if (callback == callbacks) 
				mShopCallbacks.remove(callbacks);
		}
	}
	
	/**
	 * Delivers on the main thread only if the callback is still in mShopCallbacks at that time.
	 */
	public void bindShopInitInfo(final CategoryCallbacks callbacks, final CategoryBean categoryBean) {
		postMainTask(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mShopCallbacks.size(); i++) {
					CategoryCallbacks shopCallback = mShopCallbacks.get(i);
					if (shopCallback != null && callbacks == shopCallback)
						shopCallback.onBindCategoryInfo(categoryBean);
				}
			}
		});
	}
	
	public void bindShopMoreInfo(final long catId, final int offset, final CategoryCallbacks callbacks, final CategoryBean.CategoryMore categoryMore) {
		postMainTask(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mShopCallbacks.size(); i++) {
					CategoryCallbacks shopCallback = mShopCallbacks.get(i);
					if (shopCallback != null && callbacks == shopCallback) {
						shopCallback.onBindGoodsMore(categoryMore);
						removeLoadingMore(catId, offset);
					}
				}
			}
		});
	}

    public static interface OrderCallbacks {
        void onBindOrderInfo(OrderResponse response);

        void onBindMoreOrderInfo(OrderResponse response);

        void onBindLuckGameInfo(CheckLuckGame response);
    }

    /**
     * Flushes pending order results under mLock, in the order they were produced.
     */
    public void setOrderCallback(OrderCallbacks orderCallback) {
        synchronized (mLock) {
            mOrderCallback = orderCallback;
            if (mOrderCallback != null) {
                for (Runnable run : mOrderPaddingRunnable) {
                    mMainHandler.post(run);
                }
                mOrderPaddingRunnable.clear();
            }
        }
    }

    private void bindOrderInfo(final OrderResponse response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null)
                    mOrderCallback.onBindOrderInfo(response);
            }
        };

        synchronized (mLock) {
            if (mOrderCallback == null) {
                mOrderPaddingRunnable.add(runnable);
            } else {
                postMainTask(runnable);
            }
        }
    }

    /**
     * Unlike bindOrderInfo, this is not queued. If no order callback exists when the Runnable
     * runs, the page is dropped.
     */
    private void bindMoreOrderInfo(final OrderResponse response) {
        postMainTask(new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null)
                    mOrderCallback.onBindMoreOrderInfo(response);
            }
        });
    }

    private void bindLuckGameInfo(final CheckLuckGame response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null)
                    mOrderCallback.onBindLuckGameInfo(response);
            }
        };

        synchronized (mLock) {
            if (mOrderCallback == null) {
                mOrderPaddingRunnable.add(runnable);
            } else {
                postMainTask(runnable);
            }
        }
    }

    /**
     * Offline, it binds an order response with connection code -1 for the type. Otherwise it loads
     * page 1, which resets that type's page counter.
     */
    public void loadOrder(int whichType) {
        if (!isNetworkAvailable()) {
            OrderResponse response = new OrderResponse();
            response.getConnectionCode().setCode(-1);
            response.setOrderType(whichType);
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            bindOrderInfo(response);
            return;
        }
        loadOrder(whichType, 1);
    }

    /**
     * Requests the page after the last one recorded for the type; a type never loaded starts at
     * page 1. For example, after page 2 it requests page 3.
     */
    public void loadMoreOrder(int whichType) {
        int current = 0;
        if (mOrderPageMap.containsKey(whichType)) {
            current = mOrderPageMap.get(whichType);
        }
        current += 1;
        loadOrder(whichType, current);
    }

    private void loadOrder(int whichType, int page) {
        // The page is recorded before sending, so a failed page still advances the next
        // loadMoreOrder.
        mOrderPageMap.put(whichType, page);
        String service = UrlProvider.getQueryOrderUrl();
        List<String> params = new ArrayList<String>();
        // Maps the order type to status codes: type 1 sends 1, 2 and 3, type 2 sends 4, and type 3
        // sends 5 and 6. Any other type sends an empty list.
        if (whichType == 1) {
            params.add("1");
            params.add("2");
            params.add("3");
        } else if (whichType == 2) {
            params.add("4");
        } else if (whichType == 3) {
            params.add("5");
            params.add("6");
        }
        int size = 15;
        // whichType and page are passed through into(), so loadOrderSuccess and loadOrderFailed
        // receive the values of this request.
        RequestBuilder.obtain().postJson().setUrl(service)
                .addParam("statusList", params)
                .addParam("pageNum", page)
                .addParam("pageSize", size)
                .addParam("caller", 1)
                .into(this, "loadOrder", whichType, page)
                .buildJsonRequest(OrderResponse.class).send();
    }

    /**
     * Pages after the first are appended through bindMoreOrderInfo, and page 1 replaces the list.
     * A null result is passed on as it is.
     */
    @NetworkCallback(name = "loadOrder", type = ResponseType.SUCCESS)
    public void loadOrderSuccess(OrderResponse result, int whichType, int page) {
        if (result != null) {
            result.checkContent();
            result.setOrderType(whichType);
        }
        if (page > 1) {
            bindMoreOrderInfo(result);
        } else {
            bindOrderInfo(result);
        }
    }

    /**
     * Builds a response from the error with connection code -4 and binds it as a first page, even
     * when a later page failed.
     */
    @NetworkCallback(name = "loadOrder", type = ResponseType.FAILED)
    public void loadOrderFailed(CommonError e, int whichType, int page) {
        OrderResponse response = new OrderResponse();
        response.setMessage(e.getMessage());
        response.setStatus(e.isStatus());
        response.setResponseCode(e.getResponseCode());
        response.setConnectionCode(-4);
        response.setOrderType(whichType);
        response.checkContent();
        bindOrderInfo(response);
    }

    public void loadOrderLuckGame() {
    if (dismissCouponNotify)
        return;
    String service = UrlProvider.getCheckLuckGameUrl();
    RequestBuilder.obtain().get().setUrl(service).into(this, "loadOrderLuckGameSuccess")
            .buildJsonRequest(CheckLuckGame.class).send();
}

    @NetworkCallback(name = "loadOrderLuckGameSuccess", type = ResponseType.SUCCESS)
    private void loadOrderLuckGameSuccess(CheckLuckGame result) {
    if (result == null)
        return;
    bindLuckGameInfo(result);
}
    
    public static String getRandomUUID(){
		return UUID.randomUUID().toString();
	}
    
    public boolean isLoadCategoryList() {
        return shoudLoadAgain;
    }

    public CheckInInfo getCheckInInfo() {
        return mCheckInInfo;
    }

    /**
     * Broadcasts a message carrying null so listeners drop their check-in state.
     */
    public void clearCheckInInfo() {
        mCheckInInfo = null;
        SActionMessage msg = SActionMessage.obtain();
        msg.argObject = mCheckInInfo;
        mActionManager.triggerAction("action_check_in", msg);
    }
    /**
     * Formats the current local date as year-month-day, which checkInWithDate compares with the
     * stored last check-in date.
     */
    private String getDate(){
        SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String   currentTime = DateFormat.format(new Date());
        return currentTime;
    }
    public void refreshCheckInInfo() {
        mRefreshCheckInInfo = true;
    }

    /**
     * Sends a check-in when the stored date differs from today. On a day already checked in, it
     * fetches info only if refreshCheckInInfo was called, then clears that flag.
     */
    public void checkInWithDate() {
        String currentTime = getDate();
		if(!TextUtils.equals(mPreference.getLastCheckInDate(),currentTime)){
            mPersonalModel.checkIn();
        }else{
            if(mRefreshCheckInInfo) {
                mPersonalModel.getCheckInInfo();
                mRefreshCheckInInfo = false;
            }
        }
    }

    public void checkIn() {
        mPersonalModel.checkIn();
    }

    /**
     * A successful check-in triggers a check-in info fetch. The fetched info is stored in the
     * enclosing mCheckInInfo and broadcast as action_check_in.
     */
    public class PersonalModel {


        private Context mContext;

        private String getCheckInUrl() {
            return UrlProvider.getFullUrl("kamember/api/user/sign.do");
        }
        private String getCheckInInfoUrl() {
            return UrlProvider.getFullUrl("kamember/api/user/mySign.do");
        }

        public PersonalModel(Context context) {
            mContext = context;
        }

        // 签到请求
        public void checkIn() {
            String url = getCheckInUrl();
            RequestBuilder
                    .obtain()
                    .setUrl(url)
                    .postJson()
                    .into(this, "checkInnSuccess")
                    .buildJsonRequest(CheckInStatus.class).send();
        }

        @NetworkCallback(name = "checkInnSuccess", type = ResponseType.SUCCESS)
        private void checkInnSuccess(CommonResponse commonResponse) {
            if (commonResponse == null) {
                return;
            }
            if (commonResponse.isStatus()) {
                getCheckInInfo();
                if (TextUtils.equals(commonResponse.getResponseCode(), "100")) {
                    bindCheckInfo();
                }
                String currentTime = getDate();
                mPreference.setLastCheckInDate(currentTime);
            }
            
        }
        public void getCheckInInfo() {
            String url = getCheckInInfoUrl();
            RequestBuilder
                    .obtain()
                    .setUrl(url)
                    .postJson()
                    .into(this, "getCheckInInfoSuccess")
                    .buildJsonRequest(CheckInInfo.class).send();
        }

        @NetworkCallback(name = "getCheckInInfoSuccess", type = ResponseType.SUCCESS)
        private void getCheckInInfoSuccess(CheckInInfo info) {
            if (info == null) {
                return;
            }
            mCheckInInfo = info;
            mCheckInInfo.setCheckInUrl(UrlProvider.getConfigUrl(mContext,"signIn"));
            SActionMessage msg = new SActionMessage();
            msg.argObject = mCheckInInfo;
            mActionManager.triggerAction("action_check_in", msg);
        }
    }

	@NetworkCallback(name = "getNewMessageState", type = ResponseType.FAILED)
	public void getNewMessageStateFailed(CommonError e, final String message, final String viewType) {
	}

    /**
     * When isShow is false, the reminder is hidden on the main thread and no request is sent.
     * Without a stored mobile number nothing happens. viewType is passed through into() so the
     * success method knows which reminder to show.
     */
    public void getNewMessageState(Context context, boolean isShow, final String viewType) {
		if (!isShow) {
			DataProcess.getInstance().postMainThread(new Runnable() {
				@Override
				public void run() {
					ReminderViewController.getInstance().syncVisibility(viewType, View.GONE);
				}
			});
			return;
		}
		String sign = PreferenceProvider.instance(context).getMobile();
		if (TextUtils.isEmpty(sign)) {
			return;
		}
		final String message = UrlProvider.getMsgCenterUrl();
		RequestBuilder.obtain().get().setUrl(message).addParam("mobile", sign)
				.addParam("identity", "9")
				.into(this, "getNewMessageState", message, viewType)
				.buildStringRequest().send();
	}

    @NetworkCallback(name = "getNewMessageState", type = ResponseType.SUCCESS)
    public void getNewMessageStateSuccess(final String message, String code,final String viewType){
        final NewMessage newMessage = JSON.parseObject(message , NewMessage.class);
        if(newMessage!=null){
            DataProcess.getInstance().postMainThread(new Runnable() {
                @Override
                public void run() {
                	if(newMessage.isPoint())
	                	ReminderViewController.getInstance().syncVisibility(viewType, View.VISIBLE);
                }
            });
        }
    }

    /**
     * Sent only when the shop id string changes. The success and failure methods both overwrite
     * the cached start-page ad.
     */
    private void updateWelcomeAds(String cityCode, String shopIds) {
        RequestBuilder.obtain().get().setUrl(UrlProvider.getWelcomeAdsUrl())
                .addParam("cityCode", cityCode)
                .addParam("shopIds", shopIds)
                .addParam("organizeId", Constants.getOidParam())
                .into(this, "getWelcomeAds")
                .buildJsonRequest(WelcomeAds.class).send();
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.SUCCESS)
    private void getWelcomeAdsSuccess(WelcomeAds ads) {
        Map<Integer, WelcomeAds.WelcomeAdsNew> startPage = ads.getEntry().getStart_page();
        if (startPage == null) {
            saveWelcomeAdsInfo(null);
            return;
        }
        saveWelcomeAdsInfo(startPage.get(0));
    }

    // 仅在投放时间段内返回缓存的启动页广告
    public WelcomeAds.WelcomeAdsNew getWelcomeAdsInfo() {
        // Both ends of the window are inclusive: the ad is returned when now equals the start or
        // end time. A parse failure returns null.
        String info = mPreference.getWelcomeAdsInfo();
        if (TextUtils.isEmpty(info))
            return null;
        try {
            WelcomeAds.WelcomeAdsNew ads = JSON.parseObject(info, WelcomeAds.WelcomeAdsNew.class);
            long now = System.currentTimeMillis();
            long startTime = DateTimeConvertUtil.convertStringToLong(ads.getStartTime());
            long endTime = DateTimeConvertUtil.convertStringToLong(ads.getEndTime());
            if (now < startTime || endTime < now)
                return null;
            return ads;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveWelcomeAdsInfo(WelcomeAds.WelcomeAdsNew ads) {
        String json = ads == null ? "" : JSON.toJSONString(ads);
        mPreference.setWelcomeAdsInfo(json);
    }

    @NetworkCallback(name = "getWelcomeAds", type = ResponseType.FAILED)
    private void getWelcomeAdsFailed(CommonError e) {
        saveWelcomeAdsInfo(null);
    }

    /**
     * Sends the special-price query from the worker thread. On success it stamps the item id on
     * the parsed promotion and delivers it on the main thread. Failures are ignored.
     */
    private class CheckSpecialPrice implements Runnable {
		
		private long itemId;
		
		private PromotionCallbacks promotionCallbacks;
		
		private String mobile, cart;
		
		CheckSpecialPrice(long itemId, String mobile, String cart, PromotionCallbacks callbacks) {
			this.itemId = itemId;
			this.mobile = mobile;
			this.cart = cart;
			this.promotionCallbacks = callbacks;
		}
		
		@Override
		public void run() {
			String service = UrlProvider.getCheckSpecialPriceUrlV2(itemId, mobile, cart);
			RequestBuilder.obtain().get().setUrl(service)
				.into(this, "checkSpecial")
				.buildStringRequest().send();
			
		}
		
		@NetworkCallback(name = "checkSpecial", type = ResponseType.SUCCESS)
		private void checkSpecialSuccess(String response) {
			if (response == null)
				return;
			Promotion promotion = Promotion.instance(response);
			if (promotion != null) {
				promotion.setItemId(itemId);
				bindPromotionChecked(promotion, promotionCallbacks);
			}
		}
		
		@NetworkCallback(name = "checkSpecial", type = ResponseType.FAILED)
		private void checkSpecialFail(CommonError error){
		}
	}

	/**
	 * The shop ids are read when the task runs on the worker thread. shopCallback is cleared after
	 * delivery so the finished task no longer holds the callback.
	 */
	public class ShopInitTask implements Runnable {
		
		CategoryCallbacks shopCallback;
		
		ShopInitTask(CategoryCallbacks callbacks) {
			shopCallback = callbacks;
		}
		
		@Override
		public void run() {
			String service = UrlProvider.getShopInitUrl(shopCallback.getShopIds());
			RequestBuilder.obtain().get().setUrl(service).into(this, "shopInit")
					.buildStringRequest().send();
		}

		@NetworkCallback(name = "shopInit", type = ResponseType.SUCCESS)
		private void shopInitSuccess(String response) {
			if (response == null)
				return;
			CategoryBean cb = CategoryBean.instance(response);
			if (cb != null) {
				cb.fromJSONString(response);
				bindShopInitInfo(shopCallback, cb);
				shopCallback = null;
			}
		}

		@NetworkCallback(name = "shopInit", type = ResponseType.FAILED)
		private void shopInitFail(CommonError error) {
			// A failure is reported as -4 when the network is up and as -1 when it is down.
			CategoryBean cb = new CategoryBean();
			if (isNetworkAvailable())
				cb.setCode(-4);
			else
				cb.setCode(-1);
			bindShopInitInfo(shopCallback, cb);
			shopCallback = null;
		}
	}
    
	/**
	 * Forwards each fix to updateLocation first, so the home loading and JS callback happen before
	 * the city and coordinates are stored. The client is stopped at the end, so each start yields
	 * a single fix despite the scan span.
	 */
	private class DirectorLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String lat = String.valueOf(location.getLatitude());
			String lng = String.valueOf(location.getLongitude());
			updateLocation(location.getLatitude(), location.getLongitude());
			if (mLocation != null)
				mLocation.setCity(location.getCity());
			try {
				if (!TextUtils.isEmpty(location.getCity())) {
					DataProcess.getInstance().saveAsync(mContext, "city",
							location.getCity(), null);
					mJsEditor.putString("city", location.getCity());
				}
				mPreference.setBaiduLocation(lng, lat);
				DeviceInfo.instance(mContext).setLatitude(lat);
				DeviceInfo.instance(mContext).setLongitude(lng);
				DataProcess instance = DataProcess.getInstance();
				instance.saveAsync(mContext, "longitude", lng,
						null);
				instance.saveAsync(mContext, "latitude", lat, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLocationClient.stop();
		}
	}
	
	/**
	 * Builds the page URL on the worker thread with a page size of 35, the same distance
	 * isLoadingMore uses. A negative offset releases its key without sending a request.
	 */
	private class CategoryLoadMoreTask implements Runnable {
		
		private CategoryCallbacks callbacks;

		private CategoryBean categoryBean;

		private long catId, sortBy;
		
		private String childCatId;
		
		private int offset, version;

		private CategoryLoadMoreTask(CategoryCallbacks callbacks, CategoryBean categoryBean, long catId, String childCatId, int offset,
									 long sortBy, int version) {
			this.callbacks = callbacks;
			this.categoryBean = categoryBean;
			this.catId = catId;
			this.offset = offset;
			this.version = version;
			this.childCatId = childCatId;
			this.sortBy = sortBy;
			mCategoryMoreTaskHolder = this;
		}

		@Override
		public void run() {
			String shopIds = callbacks.getShopIds();
			if (offset < 0) {
				removeLoadingMore(catId, offset);
				return;
			}
			String url = null;
            if (version == 1)
				url = UrlProvider.getCategoryPageUrl(shopIds, catId, offset, 35);
            else if (version == 2) {
				String userId = PreferenceProvider.instance(mContext).getUserId();
				// Version 2 needs a user id, and "0" is sent when none is stored.
				if (TextUtils.isEmpty(userId))
					userId = "0";
            	url = UrlProvider.getCategoryPageUrlV2(shopIds, offset, 35, catId, childCatId, sortBy, userId);
            } else if (version == 3) {
            	url = UrlProvider.getShopCategoryPageUrl(shopIds,offset,
				    		35, catId, childCatId, sortBy);
            }
            
			// catId, offset and sortBy are passed through into(), so the callbacks release exactly
			// the key this request was added under.
			RequestBuilder.obtain().get().setUrl(url).into(this, "CategoryLoadMoreTask", catId, offset, sortBy)
			.buildStringRequest().send();
		}

		@NetworkCallback(name = "CategoryLoadMoreTask", type = ResponseType.SUCCESS)
		private void categoryLoadMoreSuccess(String response, long catId, int offset, long sortBy) {
			if (response == null) {
				removeLoadingMore(catId, offset);
				return;
			}
			CategoryBean.CategoryMore categoryMore = CategoryBean.CategoryMore.instance(response);
			if (categoryMore == null) {
				removeLoadingMore(catId, offset);
				return;
			}
			categoryMore.setParentCatId(catId);
			categoryMore.setOffset(offset);
			categoryMore.setSortBy(sortBy);
			if (callbacks.getCategoryType() == 0)
				bindCategoryMore(callbacks, catId, offset, categoryMore);
			else
				bindShopMoreInfo(catId, offset, callbacks, categoryMore);
		}

		@NetworkCallback(name = "CategoryLoadMoreTask", type = ResponseType.FAILED)
		public void categoryLoadMoreFailed(CommonError error, long catId, int offset, long sortBy) {
			removeLoadingMore(catId, offset);
			Log.d("simply", "----categoryLoadMoreFailed");
		}
	}
	
	/**
	 * The one-hour shop ids are read when the task runs on the worker thread. Version 1 passes a
	 * page size of 35, version 2 passes a user id, and any other version returns without a
	 * request.
	 */
	private class CategoryInitTask implements Runnable {
		
		private int version = 1;

		private CategoryInitTask(int version) {
			this.version = version;
			mCategoryTaskHolder = this;
		}

		@Override
		public void run() {
			String url = null;
			if (version == 1)
				url = UrlProvider.getCategoryInitUrl(getOneHourShopIds(), 35);
			else if (version == 2) {
				String userId = PreferenceProvider.instance(mContext).getUserId();
				if (TextUtils.isEmpty(userId))
					userId = "0";
				url = UrlProvider.getCategoryInitUrlV2(getOneHourShopIds(), userId);
			}
			else return;
			RequestBuilder.obtain().get().setUrl(url)
					.into(this, "CategoryInitTask").buildStringRequest()
					.send();
		}

		@NetworkCallback(name = "CategoryInitTask", type = ResponseType.SUCCESS)
		public void CategoryInitTaskSuccess(String response) {
			if (response == null)
				return;
			CategoryBean cb = CategoryBean.instance(response);
			if (cb != null) {
				cb.fromJSONString(response);
				bindCategoryInfo(cb);
			}
		}

		@NetworkCallback(name = "CategoryInitTask", type = ResponseType.FAILED)
		public void CategoryInitTaskFailed(CommonError error) {
            CategoryBean categoryBean = new CategoryBean();
			if (isNetworkAvailable())
				categoryBean.setCode(-4);
			else
                categoryBean.setCode(-1);
            bindCategoryInfo(categoryBean);
		}
	}

	
	/**
	 * Identifies an in-flight load-more request. shopIds is stored, but matching uses only catId
	 * and offset.
	 */
	private static class LoadMoreKey {
		String shopIds;
		
		long catId;
		
		int offset;
		
		LoadMoreKey(String shopIds, long catId, int offset) {
			this.shopIds = shopIds;
			this.catId = catId;
			this.offset = offset;
		}
	}
	

	/**
	 * Loads the home page from coordinates. Each task gets a random sId and page 1, and both are
	 * stamped on the resulting bean.
	 */
	private class LocateDoTask implements Runnable {
		
		private double lat;
		private double lng;
		private String sId;
		private int page;
		private int homeIndex;
		private boolean immediately = false;
		private boolean resetCategory = true;

		private LocateDoTask(double lat, double lng, int homeIndex, boolean immediately, boolean resetCategory) {
			this.lat = lat;
			this.lng = lng;
			this.homeIndex = homeIndex;
			this.immediately = immediately;
			this.sId = getRandomUUID();
			this.page = 1;
			//是否需要刷新楼层
			this.resetCategory = true;
			mLocateTaskHolder = this;
		}

		/**
		 * 根据经纬度查询店铺
		 */
		public String getLocateUrl(double lat, double lng){
			// Coordinates are appended with Java's default double formatting.
			String param = "organizeId=" + Constants.getOidParam() + "&pageCode=" + Constants.getHomeContentIndex() ;
			param = param + "&lng=" + lng  + "&lat=" + lat;
			String url = UrlProvider.getLocateDoUrl() + "?" + param;
			return url;
		}

		@Override
		public void run() {
			String locateUrl = getLocateUrl(lat, lng);
            SLog.d("simply",locateUrl);
			RequestBuilder.obtain().get().setUrl(locateUrl)
	                .into(this, "getLocateDo").buildStringRequest().send();
		}

		@NetworkCallback(name = "getLocateDo", type = ResponseType.SUCCESS)
		public void getLocateSuccess(String response) {
			HomeBean homeBean = new HomeBean();
			homeBean.setHomePosition(homeIndex);
			homeBean.setHomePageIndex(page);
			homeBean.setsId(sId);

			if(response != null) {
				homeBean.fromJSONString(response);
			}
			if (homeBean.success()) {
				Landmark landmarkInfo = homeBean.getLandmarkInfo();
				if(landmarkInfo != null) {
					landmarkInfo.setLandmarkName(landmarkInfo.getType() > 0 ? landmarkInfo.getName() : landmarkInfo.getAddress());
					landmarkInfo.setCityName(homeBean.getCityName());
				}
				ShopList shopList = homeBean.getShops();
				if (homeBean.success()) {
                    loadNextPage(homeBean.getHomePageSize());
					if (shopList != null && landmarkInfo != null)
						shopList.setLandmarkId(landmarkInfo.getLandmarkId());
					if (!homeBean.isHomeLoadMore()) {
						CategoryTipsView.isShow = false;
					}
				}
				setLandmark(homeBean.getLandmarkInfo(), false);
				if (!homeBean.isServerError()) {
					setShopList(shopList, homeIndex, true);
					setCityName(homeBean.getCityName());
				}
			} else if (!isNetworkAvailable()) {
                homeBean.setCode(-1);
            }
			setMallShopList(homeBean.getMallShops());
			if (homeBean.isHomeLoadMore() && !homeBean.success())
				return;
			//首页签到消息入口
			bindCheckInInfo(homeBean);
						
			bindOperationInfo(homeBean);
			
			bindFocusShow(homeBean);
			
			bindHomeCouponShow(homeBean);
			
			if (resetCategory && !homeBean.isHomeLoadMore()) {
				loadCategory(homeBean);
			}
		}

		@NetworkCallback(name = "getLocateDo", type = ResponseType.FAILED)
		public void getLocateResponse(CommonError e) {
			HomeBean homeBean = new HomeBean();
			homeBean.setHomePosition(homeIndex);
			homeBean.setHomePageIndex(page);
			homeBean.setCode(-1);
			bindOperationInfo(homeBean);
		}

		private void loadNextPage(int pageSize) {
			
		}
	}

	/**
	 * Loads the home page for the cached landmark. The referrer is read and cleared on mLandmark
	 * at construction, so a referrer set by setLandmark(Landmark, int) is used by one request
	 * only.
	 */
	private class ShopDoTask implements Runnable {
		
		private int page;
		private int homeIndex;
		private String referrer;
		private String sId;
		private boolean immediately = false;
		private String landmarkId = "";
		private boolean resetCategory;

		private ShopDoTask(boolean immediately, int homeIndex, boolean resetCategory) {
			this.immediately = immediately;
			this.homeIndex = homeIndex;
			this.page = 1;
			referrer = mLandmark.getReferrer();
			landmarkId = mLandmark.getLandmarkId();
			sId = getRandomUUID();
			mLandmark.setReferrerString(null);
			this.resetCategory = true;
			mShopTaskHolder = this;
		}

		/**
		 * 根据地标查询店铺
		 */
		public String getShopUrl(String landmarkId){
			String param = "organizeId=" + Constants.getOidParam() + "&pageCode=" + Constants.getHomeContentIndex() ;
			param += "&landmarkId=" + landmarkId;
			String url = UrlProvider.getLocateDoUrl() + "?" + param;
			return url;
		}

		@Override
		public void run() {
			String shopUrl = getShopUrl(landmarkId);
			RequestBuilder.obtain().get().setUrl(shopUrl)
	                .into(this, "getShopDo").buildStringRequest().send();
		}

		@NetworkCallback(name = "getShopDo", type = ResponseType.SUCCESS)
		public void getShopSuccess(String response) {
			try {
				HomeBean homeBean = new HomeBean();
				homeBean.setHomePosition(homeIndex);
				homeBean.setHomePageIndex(page);
				homeBean.setsId(sId);

				if(!TextUtils.isEmpty(response)) {
					homeBean.fromJSONString(response);
				}
				if (homeBean.success()) {
					if(mLandmark != null)
						mLandmark.setCityName(homeBean.getCityName());
					ShopList shopList = homeBean.getShops();
					if(homeBean.success()) {
						shopList.setLandmarkId(landmarkId);
                        
                        loadNextPage(homeBean.getHomePageSize());
						if (!homeBean.isHomeLoadMore()) {
							CategoryTipsView.isShow = false;
						}
					}
				} else if (!isNetworkAvailable()) {
	                homeBean.setCode(-1);
	            }
				
				if (!homeBean.isServerError()) {
					setShopList(homeBean.getShops(), homeIndex, true);
					setCityName(homeBean.getCityName());
				}
				
				setMallShopList(homeBean.getMallShops());
				if (homeBean.isHomeLoadMore() && !homeBean.success())
					return;
				bindCheckInInfo(homeBean);
				bindFocusShow(homeBean);
				bindHomeCouponShow(homeBean);
				bindOperationInfo(homeBean);
				bindLandmark(false);
				if (resetCategory && !homeBean.isHomeLoadMore())
					loadCategory(homeBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@NetworkCallback(name = "getShopDo", type = ResponseType.FAILED)
		public void getShopFailed(CommonError e) {
			// Binds a code -1 bean for this task's position and page.
			HomeBean homeBean = new HomeBean();
			homeBean.setHomePosition(homeIndex);
			homeBean.setHomePageIndex(page);
			homeBean.setCode(-1);
			bindOperationInfo(homeBean);
		}

		private void loadNextPage(int pageSize) {
			
		}
	}

	@NetworkCallback(name = "getLocationNotify", type = ResponseType.SUCCESS)
	public void getLocationNotifySuccess(String response, Context context, double lat, double lng,
                                         ResponseListener listener, String url){}
	@NetworkCallback(name = "getLocationNotify", type = ResponseType.FAILED)
	public void getLocationNotifyFailed(CommonError e, Context context, double lat, double lng,
                                        ResponseListener listener, String url){}

    public static interface BottomTabCallBacks {
        void onBindOperationInfo(HomeBean homeBean);
    }

    public static interface HomeCallbacks {
        void onBindLocationNotify(HomeNotify homeNotify);

        void onBindLandmark(Landmark landmark, boolean recheckLocate);

        void onBindOperationInfo(HomeBean homeBean);

        void onBindCommodityInfo(HomeMore homeMore);

        void onBindFocusInfo(FocusShow focusShow);

        void onBindLoadingAnimation();

        void onBindHomeCoupon(HomeCouponShow couponShow);

        void onBindRecommendInfo(RecommendBean bean);

        void onBindCheckInInfo();
    }

    private void notifyLocationChanged(double lat, double lng) {

    }

    /**
     * Queued like the other home binds, so a check-in entry produced before the home screen
     * attaches is shown once it does.
     */
    private void bindCheckInfo() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindCheckInInfo();
                }
            }
        };
        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else {
                mMainHandler.post(runnable);
            }
        }
    }

    /**
     * Changes the home bean's category cells in place, so it has to run before bindOperationInfo
     * posts the bean. It acts only when the sign module is enabled and a cover tip exists, and
     * flags every cell whose content URL matches the configured sign-in URL by host and path.
     */
    private void bindCheckInInfo(final HomeBean homeBean) {
        if (homeBean == null || mCheckInInfo == null || mCheckInInfo.getEntry() == null)
            return;
        CheckInInfo.CheckInInfoEntry entry = mCheckInInfo.getEntry();
        if (!entry.isSignModuleEnabled() || TextUtils.isEmpty(entry.getCoverTip()))
            return;
        String checkInUrl = UrlProvider.getConfigUrl(mContext, "signIn");
        for (MartShowRow row : homeBean.getContent()) {
            if (row instanceof Category.CategoryRow) {
                List<MartShowCell> items = row.getMartShowCells();
                if (items == null)
                    continue;
                for (MartShowCell cell : items) {
                    if (cell instanceof Category.CategoryItem) {
                        if (Utils.matchHostPath(cell.getContentUrl(), checkInUrl)) {
                            Category.CategoryItem category = (Category.CategoryItem) cell;
                            category.setShowCheckInTips(true);
                            category.setTips(entry.getCoverTip());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the coordinates, or -1, -1 when no fix exists, to the overview endpoint.
     */
    private void getSelfValidShop(double lat, double lng){
        String baseUrl = UrlProvider.getFullUrl("landmark/homepage/queryAppHomePageOverview");
        RequestBuilder.obtain().setUrl(baseUrl)
                .get()
                .addParam("organizeId", Constants.getOidParam())
                .addParam("lat", lat)
                .addParam("lng", lng)
                .into(this, "getSelfValidShop")
                .buildJsonRequest(NoServiceResponse.class).send();
    }

    @NetworkCallback(name = "getSelfValidShop", type = ResponseType.SUCCESS)
    public void getSelfValidShopSuccess(NoServiceResponse response) {
        HomeBean bean = createNoServiceResponse();
        try {
            if (response != null && response.getEntry() != null) {
                response.bindHomeBean(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindOperationInfo(bean);
        }
    }

    @NetworkCallback(name = "getSelfValidShop", type = ResponseType.FAILED)
    public void getSelfValidShopFailed(CommonError e) {
        HomeBean bean = new HomeBean();
        bean.setCode(-1);
        bindOperationInfo(bean);
    }

    /**
     * Starts at code 0 with the no-service flag set. NoServiceResponse.bindHomeBean then fills it.
     */
    private HomeBean createNoServiceResponse() {
        HomeBean bean = new HomeBean();
        bean.getCodeBean().setCode(0);
        bean.setNoServiceShop(true);
        return bean;
    }
}
