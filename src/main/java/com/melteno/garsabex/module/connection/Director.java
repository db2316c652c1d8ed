/*
 * Keeps the app's current landmark, shop list and device location, and turns them into home,
 * category, shop and order data for the screens. Loads run as Runnable tasks on one static
 * background HandlerThread, send requests through MainUtil or the NetworkController queue, and
 * hand results back by posting Runnables to mMainHandler. Home and order results produced while no
 * callback is registered are queued in pending lists under mLock and flushed when setHomeCallback
 * or setOrderCallback supplies one. Category results wait in their own queue until a home category
 * callback registers. A landmark change saves the landmark, clears the shops and reloads the home
 * page, while each location fix either reloads by coordinates or checks service at the new
 * position.
 */
package com.melteno.garsabex.module.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raldavik.config.ConfigController;
import com.raldavik.cornerstone.utils.L;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.customnetwork.req.CommonRequest;
import com.raldavik.customnetwork.req.CustomStringRequest;
import com.raldavik.customnetwork.response.CommonError;
import com.raldavik.login.context.LoginContext;
import com.raldavik.network.NetworkController;
import com.raldavik.network.modle.StringResponseInfo;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.util.DiskWarnUtil;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.controller.TotopBtnController;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.model.CheckLuckGame;
import com.melteno.garsabex.model.FocusShow;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.OrderResponse;
import com.melteno.garsabex.model.Promotion;
import com.melteno.garsabex.model.ResponseInfo;
import com.melteno.garsabex.model.ShopList;
import com.melteno.garsabex.module.connection.ServiceInterface.MainUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.ResponseListener;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.module.connection.parser.HomeMore;
import com.melteno.garsabex.module.connection.parser.HomeNotify;
import com.melteno.garsabex.module.connection.parser.RecommendBean;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.glue.WebActionManager;
import com.melteno.garsabex.module.location.Location;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.BridgeProvider;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.CategoryTipsView;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Acts as a watcher for bridge and action events; only "clear_cache" is registered in the
 * constructor, and onTerminate removes that registration.
 */
public class Director implements WebActionManager.WebActionWatcher, SActionManager.SActionWatcher {

    /**
     * One worker thread shared by every Director instance. Tasks posted to sWorker run one at a
     * time, in the order they were posted, so paged loads chained from one task never run
     * alongside each other.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("business");
    private static final Handler sWorker ;
    /**
     * Delay in milliseconds before onHomeResume re-applies the landmark and reloads, giving the
     * loading animation posted just before it time to appear.
     */
    private static final int WAIT_TIME = 1000;
    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    private boolean mActive = true;

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }
    /**
     * Starts as a non-null empty Landmark. setLandmark updates this same instance through set()
     * rather than replacing the reference, so code that holds mLandmark keeps seeing the current
     * landmark.
     */
    private Landmark mLandmark = new Landmark();
    private ShopList mShopList;
    private Context mContext;
    private Huskies mHuskies;
    private SActionManager mActionManager;
    /**
     * Guards mShopList access, the pending home, order and category queues, and the swap of
     * mHomeCallback and mOrderCallback, so a binding is never queued just after the queue was
     * flushed.
     */
    private Object mLock = new Object();
    private HomeCallbacks mHomeCallback;
    /**
     * Home bindings created while mHomeCallback is null wait here in creation order until
     * setHomeCallback posts them to the main handler.
     */
    private List<Runnable> mHomePaddingRunnable;
    private List<Runnable> mCategoryPaddingRunnable;
    private PreferenceProvider mPreference;
    /**
     * A negative value also pushes an error CategoryBean to the category callbacks through
     * setHomeErrorCode.
     */
    private int mHomeErrorCode = 0;
    private String mLaunchingName;   //保存初始化的版本号
    /**
     * Last focus cell shown, restored from the "home_focus" entry in DataProcess. bindFocusShow
     * compares new focus data against it to decide whether to show and save again.
     */
    private FocusShow.FocusCell mFocusCell ;
    /**
     * Zero-based tab index. Load requests use one-based page indices, so code compares pageIndex -
     * 1 or getHomePosition() - 1 against it.
     */
    private int mHomeIndex = 0;
    /**
     * Becomes true once bindFocusShow has handled a focus result this session. While it is false,
     * focus data is shown even when no earlier cell can be compared.
     */
    private boolean mShowFocus = false;
    private String mCityName;

    /**
     * Saves the city to preferences and pushes it, with the landmark and shop data, into the
     * statistics singleton.
     */
    public void setCityName(String cityName) {
        mCityName = cityName;
        mPreference.setHomeCityName(mCityName);
        updateStatistic();
    }

    public String getLaunchingName() {
        return mLaunchingName;
    }

    /**
     * Locks on this, the same monitor as the setLandmark overloads, so a reader never sees the
     * landmark halfway through an update from setLandmark.
     */
    public synchronized Landmark getLandmark() {
        return mLandmark;
    }
    /**
     * set by setDismissCouponToast
     */
    public boolean isDismissCouponToast() {
        return dismissCouponNotify;
    }
    public void setDismissCouponToast(boolean dismiss) {
        dismissCouponNotify = dismiss;
    }

    /**
     * True only when a valid device location exists and there is no usable landmark; a null
     * landmark counts as unusable.
     */
    public boolean isLocateAvailable() {
        return mLocation != null && mLocation.isAvailable() && (mLandmark == null || !mLandmark.isAvailable());
    }

    public String getLandmarkId() {
        return mLandmark != null ? mLandmark.getLandmarkId() : "";
    }

    /**
     * Comma-joined ids of every shop in the current list, or "" when no list has been set.
     */
    public String getShopIds() {
        return mShopList == null ? "" : getShopsParam();
    }

    /**
     * The list is read under mLock and joined outside the lock. Returns "" when no shop list has
     * been set yet.
     */
    public String getOneHourShopIds() {
        if(mShopList == null) {
            return "";
        } else {
            List<ShopList.Shop> shopList;
            synchronized (mLock) {
                shopList = mShopList.getOneHourShops();
            }
            return getShopsParam(shopList);
        }
    }

    public String getGlobalShopIds() {
        if(mShopList == null) {
            return "";
        } else {
            List<ShopList.Shop> shopList;
            synchronized (mLock) {
                shopList = mShopList.getGlobalShops();
            }
            return getShopsParam(shopList);
        }
    }

    /**
     * Shared editor for JS-visible preferences; the location listener writes the city through it.
     */
    protected SharedPreferences.Editor mJsEditor;
    private boolean mTouchGlobal;
    private BridgeProvider mBridgeProvider;
    private DataProcess mDataProcess;
    private TotopBtnController mTotopBtnController;

    /**
     * Resolved once here, then used for every offline toast.
     */
    private String mStringNetworkError;
    /**
     * Order matters: preferences are loaded before the landmark and focus cell are restored, and
     * mBridgeProvider must exist before setLandmark runs, because setLandmark writes to it.
     */
    public Director(Context context) {
        mContext = context;
        mHuskies = new Huskies(mContext);
        mHomePaddingRunnable = new ArrayList<Runnable>();
        mCategoryPaddingRunnable = new ArrayList<>();
        mActionManager = SActionManager.getInstance();
        mActionManager.registerActionWatch(this, "clear_cache");

        //初始化系统偏好设置
        mPreference = PreferenceProvider.instance(mContext);

        mLaunchingName = mPreference.getVersionName();

        mHomeIndex = mPreference.getHomeIndex();

        mJsEditor = mPreference.getJSEditor();
        mTouchGlobal = mPreference.getTouchGlobal();
        mCityName= mPreference.getHomeCityName();
        //初始化地址信息
        mBridgeProvider = BridgeProvider.instance(mContext);
        String text = mBridgeProvider.getLocalAreaData();

        //兼容旧的地址存放方式
        if(TextUtils.isEmpty(text)) {
            // Falls back to the legacy preference key. The key is removed once its value is taken,
            // so later launches read the area only from the bridge provider.
            String oldString = mPreference.getJSParamsString("CROSS_PAGE_DATA_AREA");
            if(!TextUtils.isEmpty(oldString)) {
                text = oldString;
                mJsEditor.remove("CROSS_PAGE_DATA_AREA").commit();
            }
        }

        Landmark landmark = null;
        // A parse failure leaves landmark null; setLandmark then changes nothing but still queues
        // a landmark binding.
        try {
            landmark = JSON.parseObject(text, Landmark.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //init from dataprocess
        mDataProcess = DataProcess.getInstance();
        String value_focus = mDataProcess.get(context, "home_focus");
        try {
            mFocusCell = JSON.parseObject(value_focus, FocusShow.FocusCell.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTotopBtnController = TotopBtnController.getInstance();
        ConfigController controller = ConfigController.getInstance(context);
        // With real-time location on, the saved landmark is not applied, and the home page waits
        // for a location fix to choose one.
        rtLocationOn = controller.getConfig().isRtLocationOn();
        // Passes refreshHome false, so no load starts. No home callback exists yet, so the
        // landmark binding waits in mHomePaddingRunnable.
        if(!rtLocationOn)
            setLandmark(landmark, false);

        // Marks the first resume after launch. onHomeResume and doLocate use it to start a
        // location check once and then clear it.
        launchApplication = true;
        mStringNetworkError = context.getResources().getString(R.string.network_error_tip);
    }

    public void onTerminate() {
        mHuskies.unregisterBroadcast();
        mActionManager.unregisterActionWatch(this);
    }

    @Override
    public void watch(String type) {
        if( TextUtils.equals( type, "CROSS_PAGE_DATA_AREA") ) {
            String text = mBridgeProvider.getJSAreaData();
            Landmark landmark = null;
            try {
                landmark = JSON.parseObject(text, Landmark.class);
                landmark.setId(landmark.getLandmarkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reloads the home page on a real change but suppresses the landmark toast.
            setLandmark(landmark, true, false);
        }
    }

    @Override
    public void watch(String type, SActionMessage message) {
        if( TextUtils.equals(type, "clear_cache")) {//清空首页焦点图缓存数据
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    mDataProcess.save(mContext, "home_focus", "");
                    mFocusCell = null;
                    mShowFocus = false;
                }
            };
            mMainHandler.post(run);
        }
    }

    /**
     * Runs the task inline when the caller is already on the worker thread, which avoids an extra
     * trip through the queue. Otherwise it posts the task. A null runnable is ignored.
     */
    public static void postWorkerTask(Runnable runnable) {
        if( runnable != null ) {
            if(  sWorkerThread.getThreadId() == android.os.Process.myTid() ) {
                runnable.run();
            } else {
                sWorker.post(runnable);
            }
        }
    }

    public void postMainTask(Runnable runnable) {
        if( runnable != null )
            mMainHandler.post(runnable);
    }

    private boolean mSplashResume = false;
    private HomeBean mAutoLocateHome;


    public boolean isSplashResume() {
        return mSplashResume;
    }

    /**
     * Acts only on a real tab change: it saves the index and sends a click statistic. Indices
     * other than 0 and 1 send a null referrer.
     */
    public void setCurrentHomeIndex(int index) {
        if( mHomeIndex != index ) {
            mHomeIndex = index;
            mPreference.setHomeIndex(index);
            String referrer = null;
            if( index == 0 ) {
                referrer = "a_garsabex.b_index.c_toptab.d_1";
            } else if( index == 1) {
                referrer = "a_garsabex.b_index.c_toptab.d_2";
            }

            STAgent.onClickEvent(mContext, referrer, UrlProvider.getMainPageReferrer());
        }
    }

    public boolean isTouchedGlobalSale() {
        return mTouchGlobal;
    }

    /**
     * Keeps the in-memory flag and the saved preference in step.
     */
    public void setTouchGlobal(boolean touched) {
        mTouchGlobal = touched;
        mPreference.setTouchGlobalSale(touched);
    }

    public int getCurrentHomeIndex() {
        return mHomeIndex;
    }

    /**
     * Under mLock, every queued home binding is posted to the main handler in queue order and the
     * queue is cleared. Passing null only detaches the callback, and later bindings queue again.
     * Each queued runnable checks mHomeCallback again when it runs.
     */
    public void setHomeCallback(HomeCallbacks homeCallback) {
        synchronized (mLock) {
            mHomeCallback = homeCallback;
            if( mHomeCallback != null ) {
                for( Runnable run : mHomePaddingRunnable) {
                    mMainHandler.post(run);
                }
                mHomePaddingRunnable.clear();
            }
        }
    }

    /**
     * Clears the callback only when it is the same instance, so a newer screen's callback
     * registered in the meantime is kept.
     */
    public void onHomeCallbackDestroy(Director.HomeCallbacks callback) {
        if( mHomeCallback == callback )
            setHomeCallback(null);
    }

    private LocationClient mLocationClient;
    private Location mLocation;
    private DirectorLocationListener mLocationListener;
    /**
     * When true, every valid fix handled by updateLocation also asks the server whether service is
     * offered at the new position.
     */
    private boolean checkLocation;
    private boolean launchApplication;
    /**
     * Web view waiting for a one-shot location answer. It is paired with locationCallback, and
     * both are guarded by the Director.class monitor.
     */
    private WebView bridgeWebView;

    public Location getLocation() {
        return mLocation;
    }

    /**
     * A coordinate within EPSILON of COORD_INVALIDATE marks an invalid fix. Because that constant
     * is Double.MIN_VALUE, a fix of (0.0, 0.0) gives |0 - MIN_VALUE| < 1e-7 and is rejected as
     * invalid.
     */
    public void updateLocation(double loat, double lint) {
        if (Math.abs(loat - COORD_INVALIDATE) < EPSILON || Math.abs(lint - COORD_INVALIDATE) < EPSILON) {
            SLog.d("simply", "updateLocation error, " + COORD_INVALIDATE);
            // With no usable fix, this falls back to the landmark stored in the bridge provider.
            // The home page is refreshed only when that stored landmark parses and is available.
            if ((rtLocationOn && mLandmark == null) || !mLandmark.isAvailable()) {
                String text = mBridgeProvider.getLocalAreaData();
                Landmark landmark = null;
                try {
                    landmark = JSON.parseObject(text, Landmark.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setLandmark(landmark, landmark == null || !landmark.isAvailable() ? false : true);
            }
            return;
        }

        // The Location object is created on the first valid fix and updated in place afterwards.
        if (mLocation == null) {
            mLocation = new Location(loat, lint);
        } else {
            mLocation.update(loat, lint);
        }

        // Answers a waiting web caller once and then clears the pair. Longitude is passed first:
        // callback "cb" with lat 30.1 and lng 120.2 loads javascript:cb('120.2', '30.1').
        synchronized (Director.class) {
            if (bridgeWebView != null && !TextUtils.isEmpty(locationCallback)) {
                bridgeWebView.loadUrl("javascript:" + locationCallback + "('" + lint + "', '" + loat + "')");
            }
            bridgeWebView = null;
            locationCallback = null;
        }

        //如果当前地标不可用，则通过定位刷新首页
        if (mLandmark == null || !mLandmark.isAvailable()) {
            L.d("cache landmark is empty");
            startLoaderByLocation(true, 1, true);
        }

        if (checkLocation) {
            notifyLocationChanged(loat, lint);
        }
    }

    /**
     * Tells the cart which shop ids were active before and after a shop-list change.
     */
    private void syncCartShopInfo(String shops, String current) {
        CartManager.getInstance(mContext).updateCart(mPreference.getUserId(), shops, current);
    }

    private void notifyLocationChanged(final double loat, final double lint) {
        serviceOfferedAtLocation(loat, lint);
    }

    /**
     * The query runs on the worker thread. A null response is ignored. mAutoLocateHome is kept
     * only when the server offers service and returns a landmark with a nonzero id; otherwise it
     * is reset to null.
     */
    private void serviceOfferedAtLocation(final double loat, final double lint) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                MainUtil.getLocationNotify(mContext, loat, lint, mLandmark.getLandmarkId(), new ResponseListener() {
                    @Override
                    public void onResponse(ResponseInfo response) {
                        if (response != null) {
                            mAutoLocateHome = new HomeBean();
                            if (response.success()) {
                                mAutoLocateHome.fromJSONString(response.getData());
                            } else {
                                mAutoLocateHome.setCode(ConnectionCode.CODE_SERVICE_ERROR);
                            }

                            Landmark landmark = mAutoLocateHome.getLandmarkInfo();
                            boolean available = landmark != null && landmark.getId() != 0;
                            if (mAutoLocateHome.serviceOffered() && available) {
                                onLocationChanged(mAutoLocateHome.getHomeNotify());
                            } else {
                                mAutoLocateHome = null;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the notify straight away when a home callback exists, otherwise queues it under mLock
     * until setHomeCallback flushes the queue.
     */
    public void onLocationChanged(final HomeNotify notify) {

        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindLocationNotify(notify);
                }
            }
        };

        synchronized (mLock) {
            if( mHomeCallback == null ) {
                mHomePaddingRunnable.add(run);
            } else
                mMainHandler.post(run);
        }
    }

    /**
     * The landmark must not be null, because it is changed before any check. condId 3 gives the
     * referrer "a_sdg.b_pos.c_0.d_3". The home page then reloads with a toast and a category
     * reload.
     */
    public synchronized void setLandmark(Landmark landmark, int condId) {
        String secondaryType = "a_sdg.b_pos.c_0.d_" + condId;
        landmark.setReferrerString(secondaryType);
        setLandmark(landmark, true, true, true);
    }

    public synchronized void setLandmark(Landmark landmark, boolean refreshHome) {
        setLandmark(landmark, refreshHome, true);
    }

    public synchronized void setLandmark(Landmark landmark, boolean refreshHome, boolean showToast) {
        setLandmark(landmark, refreshHome, showToast, false);
    }

    /**
     * On a non-null landmark that does not match the current one, the landmark is copied in,
     * saved, its id is pushed to the bridge and login context, and old shops are cleared.
     * Statistics are refreshed and the landmark is rebound on every call. A toast is shown only
     * when a real change also refreshes the page.
     */
    public synchronized void setLandmark(Landmark landmark, boolean refreshHome, boolean showToast, boolean reloadCategory) {
        boolean match = false;

        if (mLandmark != null) {
            match = mLandmark.match(landmark);
        }

        if (!match && landmark != null) {
            String text = JSON.toJSONString(landmark);
            // Updates the shared instance in place before persisting, so tasks built afterwards
            // read the new id and referrer.
            mLandmark.set(landmark);

            mBridgeProvider.setLocalAreaData(text);

            mBridgeProvider.setJSLandmarkId(mLandmark.getLandmarkId());

            LoginContext.getInstance(mContext).setLandmarkId(mLandmark.getLandmarkId());

            dismissLocateNotify();
            mTotopBtnController.setTotopBtnVisibility(View.INVISIBLE);

            // Empties the shops and the bridge's id strings, so pages never see shop ids from the
            // previous landmark while the new list loads.
            clearShopList();

        }

        updateStatistic();

        //如果地标变化，则刷新首页
        if (!match && refreshHome) {
            // Immediate page-1 load with the loading animation; reloadCategory is passed through
            // so the category list follows the new shops.
            startLoader(true, true, 1, true,
                    reloadCategory);
        }

        bindLandmark(refreshHome && !match && showToast);
    }

    /**
     * The runnable reads mLandmark when it runs, so the callback gets the landmark current at
     * delivery, not at queue time.
     */
    private void bindLandmark(final boolean showToast) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindLandmark(mLandmark, showToast);
                }
            }
        };

        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(runnable);
            } else
                mMainHandler.post(runnable);
        }
    }

    /**
     * Missing one-hour ids become "0" and empty coordinates become 0.0; lat "30.5" with lng ""
     * sends 30.5 and 0.0. Any parse error is caught and leaves the statistics values unchanged.
     */
    private void updateStatistic() {
        try {
            String ids = mBridgeProvider.getOneHourShopIds();
            String shopIds;
            if( TextUtils.isEmpty(ids))
                shopIds = "0";
            else
                shopIds = ids;

            Double lat = 0.0;
            Double lng = 0.0;
            if(!TextUtils.isEmpty(mLandmark.getLat()))
                lat = Double.parseDouble(mLandmark.getLat());

            if(!TextUtils.isEmpty(mLandmark.getLng()))
                lng = Double.parseDouble(mLandmark.getLng());

            StatisticsInsert.getInstance(mContext)
                    .setCity(mCityName)
                    .setLandmarkId(mLandmark.getLandmarkId())
                    .setShopIds(shopIds)
                    .setLat(lat)
                    .setLng(lng)
                    .setPhone(mPreference.getMobile());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before the first shop list arrives.
     */
    private void clearShopList() {
        if (mShopList != null) {
            mShopList.clearShops();
            mBridgeProvider.setShopIds("");
            mBridgeProvider.setOneHourShopIds("");
            mBridgeProvider.setGlobalShopIds("");
        }
    }

    /**
     * A list for the same landmark id as the current one is merged into it; any other list
     * replaces it. Either way the shops are classified again, the cart is told the old and new
     * ids, and the bridge id strings are rewritten. A null list keeps the current shops but still
     * rewrites the bridge.
     */
    public void setShopList(ShopList list, int buinsessType, boolean showToast) {
        try {
            String oldIds = getShopIds();
            // Stamps every incoming shop with the given type before merging, so merged shops keep
            // the type of the load that brought them.
            updateShopType( list, buinsessType );
            //同一地标的店铺列表合并，否则整体替换
            if (list != null) {
                synchronized (mLock) {
                    String existId = mShopList != null ? mShopList.getLandmarkId() : "";
                    String landmarkId = list.getLandmarkId();
                    if (mShopList != null && TextUtils.equals(landmarkId, existId)) {
                        mShopList.addShops(list.getShops());
                    } else {
                        mShopList = list;
                    }
                    mShopList.classifyShops();

                    // getShopIds takes mLock again while it is already held; Java monitors are
                    // reentrant, so this nesting cannot deadlock.
                    String newIds =  getShopIds();
                    syncCartShopInfo(oldIds, newIds);
                }
            }
            mBridgeProvider.setShopIds(getShopIds());
            mBridgeProvider.setOneHourShopIds(getOneHourShopIds());
            mBridgeProvider.setGlobalShopIds("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateStatistic();
    }

    private void updateShopType(ShopList shoplist, int type)  {
        if( shoplist != null && shoplist.getShops() != null ) {
            List<ShopList.Shop> shops = shoplist.getShops();
            for( ShopList.Shop shop : shops ) {
                shop.setBusinessType(type);
            }
        }
    }

    private String getShopsParam( ) {
        if (mShopList == null) {
            return "";
        }
        List<ShopList.Shop> shopList;
        synchronized (mLock) {
            shopList =  mShopList.getShops();
        }
        return getShopsParam(shopList);
    }

    /**
     * Joins ids with commas and no trailing comma: shops 7, 9 and 12 give "7,9,12"; a null or
     * empty list gives "".
     */
    private String getShopsParam(List<ShopList.Shop> list) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; list!=null&&i<list.size(); i++) {
            if(i == list.size() - 1)
                builder.append(list.get(i).getId());
            else
                builder.append(list.get(i).getId()).append(",");
        }
        return builder.toString();
    }

    /**
     * Non-immediate load with no loading animation, which lets a cached response be used, and a
     * toast when offline.
     */
    public void startLoader(int pageIndex) {
        startLoader(false, false, pageIndex, true);
    }

    public void startLoader(boolean immediate, boolean showLoading, int pageIndex, boolean toast) {
        startLoader(immediate, showLoading, pageIndex, toast, false);
    }

    /**
     * The loading animation is posted only for the visible tab: pageIndex 1 with mHomeIndex 0
     * shows it. Offline, the landmark path forces immediate to false so a cached response can
     * still fill the page; without a usable landmark, loading goes by location.
     */
    public void startLoader(boolean immediate, boolean showLoading, int pageIndex, boolean toast,
                            boolean reloadCategory) {

        if (showLoading && (pageIndex - 1) == mHomeIndex) {
            postLoading();
        }

        if( !isNetworkAvailable() && toast ) {
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
        }

        if (mLandmark.isAvailable()) {
            SLog.d("cached landmark is available , LandmarkName:", mLandmark.getLandmarkName());
            startLoaderByLandmark(isNetworkAvailable() ? immediate : false, pageIndex,
            reloadCategory);
        } else {
            SLog.d("cached landmark is not available");
            startLoaderByLocation(immediate, pageIndex, reloadCategory);
        }
    }

    /**
     * The animation is queued when no home callback exists, so a screen attached later still shows
     * it first.
     */
    private void postLoading() {

        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindLoadingAnimation();
                }
            }
        };

        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(run);
            } else
                mMainHandler.post(run);
        }
    }
    public boolean isNetworkAvailable() {
        return mHuskies.isNetWorkAvailable();
    }

    /**
     * Also sets the home error code to -1, which sends a matching error to the category screens.
     */
    private void bindHomeNetworkError(int index) {
        HomeBean bean = new HomeBean();
        bean.setCode(ConnectionCode.CODE_NETWORK_ERROR);
        bean.setHomePosition(index);
        bindOperationInfo(bean);
        setHomeErrorCode(-1);
    }

    /**
     * Only negative codes reach the category callbacks, as a CategoryBean carrying that code; zero
     * or positive values are just stored.
     */
    public void setHomeErrorCode(int error) {
        mHomeErrorCode = error;
        if( mHomeErrorCode < 0 ) {
            CategoryBean categoryBean = new CategoryBean();
            categoryBean.setCode(mHomeErrorCode);
            bindCategoryInfo(categoryBean);
        }
    }
    private void startLoaderByLandmark( boolean immediate, int index) {
        startLoaderByLandmark(immediate, index, false);
    }
    /**
     * The task is built on the calling thread, so it captures the landmark id and referrer as they
     * are now, before any later change.
     */
    private void startLoaderByLandmark( boolean immediate, int index, boolean reloadCategory) {
        ShopDoTask loader = new ShopDoTask(immediate, index, reloadCategory);
        sWorker.post(loader);
    }

    private void startLoaderByLandmarkId( String landmarkId) {
        ShopDoTask loader = new ShopDoTask(landmarkId);
        sWorker.post(loader);
    }

    public void startLoaderByLocation( boolean immediate, int index) {
        startLoaderByLocation(immediate, index, false);
    }

    /**
     * Offline, a network error is bound with position -1. With no fix yet, a locate error is bound
     * for all positions and error code -2 is set. Otherwise the current coordinates are captured
     * into a worker task.
     */
    public void startLoaderByLocation( boolean immediate, int index, boolean reloadCategory) {
        if( !isNetworkAvailable() ) {
            bindHomeNetworkError(-1);
        } else {

            if (mLocation == null) {
                HomeBean bean = new HomeBean();
                bean.setCode(ConnectionCode.CODE_LOCATE_ERROR);
                L.d("startLoadByLocation, 未获取到定位信息, 刷新失败");
                bean.setHomePosition(HomeBean.POSITION_ALL);
                bindOperationInfo(bean);
                setHomeErrorCode(-2);
            } else {
                LocateDoTask task = new LocateDoTask(mLocation.getLatitude(),
                        mLocation.getLongitude(),
                        index,
                        immediate,
                        reloadCategory);
                sWorker.post(task);

            }
        }
    }

    /**
     * Same queue-or-post pattern as the other home bindings, so results from the worker thread
     * always reach the callback on the main handler.
     */
    private void bindOperationInfo(final HomeBean bean) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindOperationInfo(bean);
                }
            }
        };

        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(run);
            } else
                mMainHandler.post(run);
        }
    }

    private void bindRecommendInfo(final RecommendBean bean) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindRecommendInfo(bean);
                }
            }
        };

        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(run);
            } else
                mMainHandler.post(run);
        }
    }

    /**
     * Forces an immediate reload of tab page 1 with the loading animation and an offline toast.
     */
    public void homeRefresh() {
        startLoader( true, true, 1, true );

    }

    private int morePageIndex = 1;
    public void resetLoadMore() {
        morePageIndex = 1;
    }


    /**
     * Loads home data for one landmark id. A first-page task draws a fresh session id, and each
     * later page reuses it, chained through loadNextPage.
     */
    private class ShopDoTask implements Runnable {

        private boolean immediately = false;
        private String landmarkId = "";
        private String referrer;
        private String sId;
        private int page;
        private int homeIndex;
        private boolean resetCategory;

        /**
         * Clears the landmark's referrer after capturing it, so only this first load carries the
         * referrer string.
         */
        private ShopDoTask(boolean immediately, int index, boolean reloadCategory) {
            this.immediately = immediately;
            this.homeIndex = index;
            this.page = 1;
            this.referrer = mLandmark.getReferrer();
            this.landmarkId = mLandmark.getLandmarkId();
            this.sId = getRandomUUID();
            mLandmark.setReferrerString(null);
            this.resetCategory = reloadCategory;
        }

        private ShopDoTask(String id) {
            this.landmarkId = id;
            this.immediately = true;
            this.page = 1;
            this.sId = getRandomUUID();
        }

        /**
         * Follow-on page task; immediate is always true, so later pages never use a cached
         * response.
         */
        private ShopDoTask(String id, int index, String sid, int page) {
            this.landmarkId = id;
            this.immediately = true;
            this.homeIndex = index;
            this.page = page;
            this.sId = sid;
        }

        @Override
        public void run() {
            // Immediate loads pass 0; others pass 10 * 60 * 1000 = 600000 ms as the cache
            // argument.
            long cache = immediately ? 0l : 10 * 60 * 1000l;
            MainUtil.getShop(mContext, landmarkId, homeIndex, referrer, sId, page, new ResponseListener() {
                @Override
                public void onResponse(ResponseInfo response) {
                    final HomeBean bean = new HomeBean();
                    bean.setHomePosition(homeIndex);
                    bean.setHomePageIndex(page);
                    bean.setsId(sId);
                    if (response != null && response.success()) {
                        bean.fromShopDoJsonString(response.getData());
                        // A failed later page is dropped quietly, leaving the pages already shown
                        // untouched.
                        if (bean.isHomeLoadMore() && !bean.success()) {
                            return;
                        } else {
                            if( mLandmark != null )
                                mLandmark.setCityName(bean.getCityName());
                            ShopList list = bean.getShops();
                            // A successful page is tagged with this task's landmark id, so
                            // setShopList merges its shops into the same list. With 3 pages in
                            // total, page 1 posts page 2, page 2 posts page 3, and page 3 stops
                            // because 3 < 3 is false.
                            if( bean.success() ) {
                                list.setLandmarkId(ShopDoTask.this.landmarkId);
                                loadNextPage(bean.getHomePageSize());
                                if( !bean.isHomeLoadMore())
                                    CategoryTipsView.isShow = false;
                            }

                            // On a server error the current shop list and city are kept.
                            if (!bean.isServerError()) {
                                setShopList(list, homeIndex, true);
                                setCityName(bean.getCityName());
                            }
                        }
                    } else if( !isNetworkAvailable() ){
                            bean.setCode(ConnectionCode.CODE_NETWORK_ERROR);
                    } else
                        bean.setCode(ConnectionCode.CODE_SERVICE_ERROR);

                    // First pages are bound even on failure so error states show; later pages only
                    // when they succeed. Categories reload only after a first page, and only when
                    // asked for.
                    if (!bean.isHomeLoadMore() || bean.success()) {
                        bindFocusShow( bean );
                        bindOperationInfo(bean);
                        bindLandmark( false );

                        if (resetCategory && !bean.isHomeLoadMore()) {
                            loadCategory();
                        }
                    }
                }
            }, cache);
        }

        private void loadNextPage(int totalPage) {
            if (page < totalPage) {
                ShopDoTask task = new ShopDoTask(landmarkId, homeIndex, sId, page + 1);
                sWorker.post(task);
            }
        }
    }

    /**
     * Pages home data by coordinates; unlike ShopDoTask, it takes the landmark from the response.
     */
    private class LocateDoTask implements Runnable {

        private double lat;
        private double lng;
        private int homeIndex;
        private boolean immediately;
        private int page;
        private String sId;
        private boolean resetCategory;


        /**
         * First-page task with a fresh session id. The location itself is passed in, so the task
         * keeps the coordinates it was built with.
         */
        private LocateDoTask(double loat, double lint, int pageIndex, boolean immediate, boolean reloadCategory) {
            this.lat = loat;
            this.lng = lint;
            homeIndex = pageIndex;
            this.immediately = immediate;
            sId = getRandomUUID();
            page = 1;
            this.resetCategory = reloadCategory;
        }

        private LocateDoTask(double loat, double lint, int homeIndex, String sId, int page) {
            this.lat = loat;
            this.lng = lint;
            this.homeIndex = homeIndex;
            immediately = true;
            this.sId = sId;
            this.page = page;
        }

        @Override
        public void run() {
            long cache = immediately ? 0l :  10 * 60 * 1000l;
            MainUtil.getLocate(mContext, lat, lng, homeIndex, sId, page,new ResponseListener(){
                @Override
                public void onResponse(ResponseInfo response) {
                    final HomeBean bean = new HomeBean();
                    bean.setHomePosition(homeIndex);
                    bean.setHomePageIndex(page);
                    bean.setsId(sId);
                    if (response != null && response.success()) {
                        bean.fromJSONString(response.getData());

                        if (bean.isHomeLoadMore() && !bean.success()) {
                            return;
                        } else {
                            ShopList list = bean.getShops();
                            if( bean.success() ) {
                                // The string id comes from the numeric id. The name is the
                                // landmark name when type > 0, otherwise its address. The next
                                // page is chained only when a landmark came back.
                                Landmark landmark = bean.getLandmarkInfo();
                                if (landmark != null) {
                                    landmark.setLandmarkId(String.valueOf(landmark.getId()));
                                    landmark.setLandmarkName(landmark.getType() > 0 ? landmark.getName() : landmark.getAddress());
                                    landmark.setCityName(bean.getCityName());
                                    loadNextPage(bean.getHomePageSize());
                                }

                                if( list != null && landmark != null )
                                    list.setLandmarkId(landmark.getLandmarkId());
                                if( !bean.isHomeLoadMore())
                                    CategoryTipsView.isShow = false;
                            }

                            // refreshHome false keeps this landmark change from starting another
                            // load. On a change it also clears the old shops before setShopList
                            // below installs the new list.
                            setLandmark(bean.getLandmarkInfo(), false);


                            if (!bean.isServerError()) {
                                setShopList(list, homeIndex, true);
                                setCityName(bean.getCityName());
                            }
                        }
                    } else if( response != null ) {
                        bean.setCode(ConnectionCode.CODE_SERVICE_ERROR);
                    }

                    // No bindLandmark here, because setLandmark above already queued the landmark
                    // binding.
                    if (!bean.isHomeLoadMore() || bean.success()) {
                        bindOperationInfo(bean);
                        bindFocusShow( bean );

                        if (resetCategory && !bean.isHomeLoadMore()) {
                            loadCategory();
                        }
                    }
                }
            }, cache );
        }
        /**
         * Later pages reuse the task's coordinates and session id, not the latest fix.
         */
        private void loadNextPage(int totalPage) {
            if(page < totalPage) {
                LocateDoTask task = new LocateDoTask(lat, lng, homeIndex, sId, page + 1);
                sWorker.post(task);
            }
        }
    }

    /**
     * Records the disk-warning statistic on the worker thread, stamped with the server time
     * estimated locally.
     */
    public void wainingDisk() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                DiskWarnUtil.addDiskWarnStatistics(mContext,
                        ServerTimeUtil.getCurServerTimeFromLocal(mContext));
            }
        };
        sWorker.post(run);
    }

    /**
     * With a usable landmark, the page reloads at once with categories and no offline toast.
     * Without one, the launch flag is cleared and only the loading animation is posted, leaving
     * the page to the location fix. Location starts in both cases.
     */
    public void onSplashResume() {
        if (mLandmark.isAvailable()) {
            startLoader(true, true, 1, false,
                    true);
        } else {
            launchApplication = false;
            postLoading();
        }

        startLocation();
        mSplashResume = true;
    }

    /**
     * On the first resume after launch: with a known fix, service is checked at that position;
     * otherwise a stopped client is started; otherwise, when real-time location is off, the next
     * fix is flagged for a check. Later resumes that ask for loading re-apply the landmark and
     * reload, delayed by WAIT_TIME only when permission is granted.
     */
    public void onHomeResume(boolean showLoading, boolean hasPermission, int pageIndex) {
        if(launchApplication) {
            if (mLocation != null)
                notifyLocationChanged(mLocation.getLatitude(), mLocation.getLongitude());
            else if (mLocationClient != null && !mLocationClient.isStarted()) {
                mLocationClient.start();
            } else if (!rtLocationOn){
                checkLocation = true;
            }
            launchApplication = false;
        } else if (showLoading) {

            if (hasPermission) {
                postLoading();

                sWorker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread after WAIT_TIME. It re-applies the current
                        // landmark without a refresh, which updates statistics and the landmark
                        // binding before the immediate reload.
                        setLandmark(mLandmark, false);
                        startLoader(true, true, pageIndex, true);
                    }
                }, WAIT_TIME);
            } else {
                setLandmark(mLandmark, false);
                startLoader(pageIndex);
            }
        }
    }

    /**
     * Runs the same one-time launch location check as onHomeResume, without any loading behaviour.
     */
    public void doLocate() {
        if(launchApplication) {
            if (mLocation != null)
                notifyLocationChanged(mLocation.getLatitude(), mLocation.getLongitude());
            else if (mLocationClient != null && !mLocationClient.isStarted()) {
                mLocationClient.start();
            } else if (!rtLocationOn){
                checkLocation = true;
            }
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
     * Offline, it shows a toast and binds a network error at index. Otherwise it restarts
     * location, and arms the service check only when refreshLandmark is set and the locate notify
     * has not been dismissed.
     */
    public void refreshLocation(boolean refreshLandmark, int index) {
        if( !isNetworkAvailable() ) {
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            bindHomeNetworkError(index);
        } else {
            startLocation();
            checkLocation = refreshLandmark && !dismissNotify;
        }
    }

    private boolean dismissNotify = false;
    private boolean dismissCouponNotify = false;
    private boolean rtLocationOn = false;

    /**
     * Nothing in this class resets dismissNotify, so after this call refreshLocation never arms
     * the service check again.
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
     * A running client is stopped first so the new start takes effect. The client and its options
     * are built once, with a 5000 ms scan span. Unless a web callback is waiting, a check 5 s
     * later binds an error when neither a fix nor a landmark is usable.
     */
    private void startLocation(boolean needcallback) {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

        if( mLocationClient == null ) {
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

        //判断是否超时

        if(!needcallback)
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( (mLocation == null || !mLocation.isAvailable()) &&
                            (mLandmark == null || !mLandmark.isAvailable())) {
                        //location not available

                        if( !isNetworkAvailable() ) {
                            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
                            bindHomeNetworkError(-1);
                        } else {
                            HomeBean bean = new HomeBean();
                            bean.setCode(ConnectionCode.CODE_LOCATE_ERROR);
                            bean.setHomePosition(HomeBean.POSITION_ALL);
                            bindOperationInfo(bean);
                            setHomeErrorCode(-2);
                            // Passing null sets mShowFocus, so a later successful focus result is
                            // compared against the saved cell instead of being shown by default.
                            bindFocusShow( null );
                        }

                    }
                }
            }, 5*1000l);
    }

    private String locationCallback = "";
    /**
     * Both the web view and the callback name are required. The pair is stored before starting,
     * and startLocation(true) skips the timeout, since updateLocation answers the page.
     */
    public void startLocation(WebView bridge, String callback) {
        if( bridge != null && !TextUtils.isEmpty(callback)){
            setBridgeWebView( bridge, callback );
            startLocation(true);
        }
    }

    private void setBridgeWebView(WebView bridge, String callback) {
        synchronized (Director.class) {
            this.bridgeWebView = bridge;
            this.locationCallback = callback;
        }
    }

    /**
     * Acts on a null bean, or on a successful bean for the visible tab: position 2 with mHomeIndex
     * 1 passes. A focus is shown and saved when none has been handled yet, or when its last-show
     * data differs from the saved cell.
     */
    private void bindFocusShow(final HomeBean bean) {
        if( bean == null || bean.success() ){
            if (  bean == null || bean.getHomePosition() - 1 == mHomeIndex) {
                if (bean != null && bean.getFocusShow() != null) {
                    FocusShow show = bean.getFocusShow();
                    FocusShow.FocusCell cell = show.getFocusCell();
                    // Default when there is nothing to compare with; when both cells exist,
                    // comparing their last-show data decides instead.
                    boolean show_focus = !mShowFocus;
                    if( mFocusCell != null && cell != null ) {
                        String url_old = mFocusCell.getLastShowData();
                        String url_new = cell.getLastShowData();
                        show_focus = !TextUtils.equals(url_old, url_new);
                    }

                    if( show_focus ) {
                        mFocusCell = cell;
                        mShowFocus = true;

                        bindFocusInfo(show);
                        try {
                            String focus = JSON.toJSONString(mFocusCell);
                            mDataProcess.save(mContext, "home_focus", focus);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mShowFocus = true;
                } else {
                    mShowFocus = true;
                }

            }
        }
    }

    private void bindFocusInfo(final FocusShow show) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mHomeCallback != null) {
                    mHomeCallback.onBindFocusInfo(show);
                }
            }
        };

        synchronized (mLock) {
            if (mHomeCallback == null) {
                mHomePaddingRunnable.add(run);
            } else
                mMainHandler.post(run);
        }
    }

    public boolean isLoadCategoryList() {
        return shoudLoadAgain;
    }
    /**
     * Vector, so single add, remove and iteration steps are synchronized while the worker and main
     * threads share it.
     */
    private List<CategoryCallbacks> callbackList = new Vector<>();
    public void registerCategoryCallback( CategoryCallbacks callback ) {
        registerCategoryCallback(callback, false);
    }

    /**
     * Every registration is added. Only a home registration flushes the category results queued
     * before any callback existed.
     */
    public void registerCategoryCallback( CategoryCallbacks callback, boolean isHome ) {
        if( callbackList == null )
            callbackList = new Vector<>();
        callbackList.add(callback);

        if( isHome ) {
            synchronized (mLock) {
                for (Runnable runnable : mCategoryPaddingRunnable) {
                    postMainTask(runnable);
                }
                mCategoryPaddingRunnable.clear();
            }
        }
    }

    /**
     * With no category callback yet, the binding is queued for the next home registration;
     * otherwise it goes straight to the main handler.
     */
    private void checkShouldLoadCategory( Runnable run ) {
        synchronized (callbackList) {
            if( callbackList == null || callbackList.size() < 1 ) {
                mCategoryPaddingRunnable.add(run);
            } else {
                postMainTask(run);
            }
        }
    }

    public void unregisterCategoryCallback( CategoryCallbacks callback ) {
        if( callbackList != null )
            callbackList.remove(callback);
    }

    // 同一分类下 offset 相差不足一页(35条)即视为正在加载
    private boolean isLoadingMore(long catId, int offset) {
        synchronized (mLoadingKeys) {
            for (LoadMoreKey k : mLoadingKeys) {
                if (k != null && k.catId == catId && Math.abs(k.offset - offset) < 35) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Needs an exact category and offset match, and removes only the last such key, scanning from
     * the end.
     */
    private void removeLoadingMore(long catId, int offset) {
        synchronized (mLoadingKeys) {
            for (int i = mLoadingKeys.size() - 1; i >= 0; i--) {
                LoadMoreKey k = mLoadingKeys.get(i);
                if (k != null && k.catId == catId && k.offset == offset) {
                    mLoadingKeys.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Matching uses only catId and offset; shopIds is stored alongside them.
     */
    private static class LoadMoreKey {
        String shopIds;
        long catId;
        int offset;

        LoadMoreKey( String key, long catId, int offset ) {
            this.shopIds = key;
            this.catId = catId;
            this.offset = offset;
        }
    }

    private List<LoadMoreKey> mLoadingKeys = new ArrayList<LoadMoreKey>();
    public void loadCategory() {
        loadCategory(2);
    }

    /**
     * Offline, it binds a network error and shows a toast. With no shops, it reports "city not
     * offered" when the landmark has no city name, otherwise "no one-hour service". Only with
     * shops does the request task run.
     */
    public void loadCategory(int version) {
        if( !isNetworkAvailable() ) {
            CategoryBean empty_category = new CategoryBean();
            empty_category.setCode(ConnectionCode.CODE_NETWORK_ERROR);
            bindCategoryInfo(empty_category);
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(getShopIds())) {
            if (mLandmark == null || (mLandmark != null && TextUtils.isEmpty(mLandmark.getCityName()))) {
                CategoryBean empty_category = new CategoryBean();
                empty_category.setCode(ConnectionCode.CODE_CITY_NO_OFFER);
                bindCategoryInfo(empty_category);
            } else {
                CategoryBean empty_category = new CategoryBean();
                empty_category.setCode(ConnectionCode.CODE_NO_ONE_HOUR_SERVICE);
                bindCategoryInfo(empty_category);
            }
        } else {
            CategoryInitTask cat = new CategoryInitTask(version);
            sWorker.post(cat);
        }
    }

    public void loadMoreCategory(long catId, int offset ) {
        loadMoreCategory( null, null,catId, "", offset, 0, 1);
    }

    public void loadMoreCategory( CategoryCallbacks callbacks, long catId, String childCatId,
                                  int offset, long sortBy) {
        loadMoreCategory( callbacks, null, catId, childCatId, offset, sortBy, 2);
    }

    /**
     * Needs callbacks. Offline errors go to the category list when getCategoryType() is 0 and to
     * the shop screen otherwise. Online, the loading key is added under the same lock as the
     * duplicate check, before posting, so the response handler can always find and remove it.
     */
    public void loadMoreCategory( CategoryCallbacks callbacks, CategoryBean parent,
                                  long catId, String childCatId, int offset, long sortBy, int version ) {
        if (callbacks != null) {
            if (!isNetworkAvailable()) {
                CategoryBean category = new CategoryBean();
                category.setCode(ConnectionCode.CODE_NETWORK_ERROR);
                if(callbacks.getCategoryType() == 0 )
                    bindCategoryInfo(callbacks, category);
                else
                    bindShopInitInfo(callbacks, category);
            } else {
                synchronized (mLoadingKeys) {
                    if( !isLoadingMore(catId, offset )) {
                        CategoryLoadMoreTask task = new CategoryLoadMoreTask(callbacks, parent, catId,
                                childCatId, offset, sortBy, version);

                        mLoadingKeys.add(new LoadMoreKey(callbacks.getShopIds(), catId, offset));

                        sWorker.post(task);
                    }
                }
            }
        }
    }

    /**
     * Needs a callback with non-empty shop ids. It is added once, matched by identity, but each
     * call posts a new init request.
     */
    public void addShopCallbacks( CategoryCallbacks callbacks ) {

        if( callbacks != null && !TextUtils.isEmpty(callbacks.getShopIds()) ) {

            boolean existed = false;
            for (CategoryCallbacks callback : mShopCallbacks) {
                if( callback == callbacks ) {
                    existed =true;
                    break;
                }
            }
            if (!existed) {
                mShopCallbacks.add(callbacks);
            }
            ShopInitTask task = new ShopInitTask(callbacks);
            sWorker.post(task);

        }

    }

    /**
     * Scans backwards, so removing entries does not skip any index.
     */
    public void removeShopCallbacks( CategoryCallbacks callbacks ) {
        for (int i=mShopCallbacks.size() - 1; i>=0; i--){
            CategoryCallbacks callback = mShopCallbacks.get(i);
            if( callback == callbacks )
                mShopCallbacks.remove(callbacks);
        }
    }

    private List<CategoryCallbacks> mShopCallbacks = new Vector<>();
    /**
     * Makes one shop-init request and delivers the result to its own callback, then drops the
     * reference so it is delivered only once.
     */
    public class ShopInitTask implements Runnable {
        CategoryCallbacks shopCallback;

        ShopInitTask(CategoryCallbacks callback) {
            shopCallback = callback;
        }

        @Override
        public void run() {
            NetworkResponseListener<StringResponseInfo> listener = new NetworkResponseListener<StringResponseInfo>() {
                @Override
                public void onResponse(StringResponseInfo response) {
                    if (response != null && response.getData() != null) {
                        CategoryBean category = CategoryBean.instance(response.getData());
                        if (category != null) {
                            category.fromJSONString(response.getData());
                            bindShopInitInfo(shopCallback, category);
                            shopCallback = null;
                        }
                    }
                }

                @Override
                public void onErrorResponse(RaldavikNetworkError error) {
                    CategoryBean category = new CategoryBean();
                    if( isNetworkAvailable() )
                        category.setCode(ConnectionCode.CODE_SERVICE_ERROR);
                    else
                        category.setCode(ConnectionCode.CODE_NETWORK_ERROR);
                    bindShopInitInfo(shopCallback, category);
                    shopCallback = null;
                }
            };
            // The URL is built from the callback's shop ids on the worker thread.
            String url = UrlProvider.getShopInitUrl(shopCallback.getShopIds());

            CustomStringRequest req = new CustomStringRequest<StringResponseInfo>(mContext, 0, url, listener);

            NetworkController.getInstance().addToRequestQueue(mContext, req);
        }
    }

    /**
     * Delivers only when the same callback instance is still in mShopCallbacks at run time, so a
     * screen removed in the meantime gets nothing.
     */
    public void bindShopInitInfo(final CategoryCallbacks callbacks, final CategoryBean bean) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                for( int i = 0 ; i < mShopCallbacks.size() ; i++ ) {
                    CategoryCallbacks callback = mShopCallbacks.get(i);
                    if( callback != null && callbacks == callback )
                        callback.onBindCategoryInfo(bean);
                }

            }
        };

        postMainTask(run);
    }

    /**
     * The loading key is cleared only when the callback is still registered at delivery.
     */
    public void bindShopMoreInfo(final long parentCatId, final int offset
            , final CategoryCallbacks callbacks, final CategoryBean.CategoryMore more ) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                for( int i = 0 ; i < mShopCallbacks.size() ; i++ ) {
                    CategoryCallbacks callback = mShopCallbacks.get(i);
                    if (callback != null && callbacks == callback) {
                        callback.onBindGoodsMore(more);
                        removeLoadingMore(parentCatId, offset);
                    }
                }
            }
        };

        postMainTask(run);
    }

    /**
     * Checks one item's special price for the given mobile and cart ids. Errors are ignored, and a
     * parsed promotion is stamped with the item id before delivery.
     */
    private class CheckSpecialPrice implements Runnable {
        private long itemId;
        private String mobile;
        private String cart;
        private PromotionCallbacks promotionCallbacks;
        CheckSpecialPrice(long itemId, String mobile, String cart, PromotionCallbacks callback) {
            this.itemId = itemId;
            this.mobile = mobile;
            this.cart = cart;
            this.promotionCallbacks = callback;
        }

        @Override
        public void run() {
            String urlSpecial = UrlProvider.getCheckSpecialPriceUrlV2(itemId, mobile, cart);

            NetworkResponseListener<StringResponseInfo> specialListener = new NetworkResponseListener<StringResponseInfo>() {
                @Override
                public void onResponse(StringResponseInfo response) {
                    if (response != null && response.getData() != null) {
                        Promotion promotion = Promotion.instance(response.getData());
                        if (promotion != null) {
                            promotion.setItemId(itemId);
                            bindPromotionChecked(promotion, promotionCallbacks);
                        }
                    }
                }

                @Override
                public void onErrorResponse(RaldavikNetworkError error) {

                }
            };
            CustomStringRequest request = new CustomStringRequest<StringResponseInfo>(mContext, 0, urlSpecial, specialListener);
            NetworkController.getInstance().addToRequestQueue(mContext, request);
        }
    }

    /**
     * Requests one 35-item page of a category for the callback's shop ids. Every outcome other
     * than delivery clears the loading key.
     */
    private class CategoryLoadMoreTask implements Runnable {
        private long catId;
        private int offset;
        private CategoryCallbacks callbacks;
        private CategoryBean categoryBean;
        private int version = 1;
        private String childCatId;
        private long sortBy;

        private CategoryLoadMoreTask(final CategoryCallbacks callback, CategoryBean parent, long catId
                , String childId, int offset, long sortBy, int version) {
            this.callbacks = callback;
            this.categoryBean = parent;
            this.catId = catId;
            this.offset = offset;
            this.version = version;
            this.childCatId = childId;
            this.sortBy = sortBy;
        }

        @Override
        public void run() {
            NetworkResponseListener<StringResponseInfo> listener = new NetworkResponseListener<StringResponseInfo>() {
                @Override
                public void onResponse(StringResponseInfo response) {
                    if (response != null && response.getData() != null) {
                        CategoryBean.CategoryMore more = CategoryBean.CategoryMore.instance(response.getData());
                        if( more == null ){
                            removeLoadingMore(catId, offset);
                        } else {
                            more.setParentCatId(catId);
                            more.setOffset(offset);
                            more.setSortBy(sortBy);
                            if( callbacks.getCategoryType() == 0)
                                bindCategoryMore( callbacks, catId, offset, more );
                            else
                                bindShopMoreInfo(catId, offset, callbacks, more);
                            // Dropped after one delivery so this task holds no screen reference.
                            callbacks = null;
                        }
                    } else
                        removeLoadingMore(catId, offset);
                }

                @Override
                public void onErrorResponse(RaldavikNetworkError error) {
                    removeLoadingMore(catId, offset);
                }
            };
            String url = null;
            String zone = callbacks.getShopIds();
            final int categoryOffset;
            // With a parent category and sortBy 0, the parent converts the offset. A negative
            // result cancels the request and clears the key.
            if (categoryBean != null && sortBy == 0)
                categoryOffset = categoryBean.getSecondaryCatOffset(offset, catId);
            else
                categoryOffset = offset;

            if( categoryOffset < 0 )
                removeLoadingMore(catId, offset );
            else {
                // Three URL versions are handled. Version 2 sends user id "0" when no user is
                // saved.
                if (version == 1) {
                    url = UrlProvider.getCategoryPageUrl(zone, catId, categoryOffset, 35);
                } else if (version == 2) {
                    String userId = PreferenceProvider.instance(mContext).getUserId();
                    if( TextUtils.isEmpty(userId) )
                        userId = "0";
                    url = UrlProvider.getCategoryPageUrlV2(zone, categoryOffset,
                            35, catId, childCatId, sortBy, userId);
                } else if( version == 3) {
                    url = UrlProvider.getShopCategoryPageUrl(zone, categoryOffset,
                            35, catId, childCatId, sortBy);
                }


                CustomStringRequest req = new CustomStringRequest<StringResponseInfo>(mContext, 0, url, listener);
                NetworkController.getInstance().addToRequestQueue(mContext, req);
            }
        }
    }

    /**
     * Fetches the first category page for the one-hour shops. Versions other than 1 and 2 return
     * without a request, so nothing is bound.
     */
    private class CategoryInitTask implements Runnable {

        private int version = 1;
        private CategoryInitTask(int version) {
            this.version = version;
        }

        @Override
        public void run() {
            NetworkResponseListener<StringResponseInfo> listener = new NetworkResponseListener<StringResponseInfo>() {
                @Override
                public void onResponse(StringResponseInfo response) {
                    if (response != null && response.getData() != null) {
                        CategoryBean category = CategoryBean.instance(response.getData());
                        if (category != null) {
                            category.fromJSONString(response.getData());
                            bindCategoryInfo(category);
                        }
                    }
                }

                @Override
                public void onErrorResponse(RaldavikNetworkError error) {
                    CategoryBean category = new CategoryBean();

                    if( isNetworkAvailable() )
                        category.setCode(ConnectionCode.CODE_SERVICE_ERROR);
                    else
                        category.setCode(ConnectionCode.CODE_NETWORK_ERROR);
                    bindCategoryInfo(category);
                }
            };
            String cattegoryUrl;
            if( version == 1 ) {
                String zone = getOneHourShopIds();
                cattegoryUrl = UrlProvider.getCategoryInitUrl(zone, 35);
            } else if( version == 2 ){
                String userId = PreferenceProvider.instance(mContext).getUserId();
                if( TextUtils.isEmpty(userId) )
                    userId = "0";
                cattegoryUrl = UrlProvider.getCategoryInitUrlV2(getOneHourShopIds(), userId);
            } else {
                return;
            }

            CustomStringRequest req = new CustomStringRequest<StringResponseInfo>(mContext, 0, cattegoryUrl, listener);
            NetworkController.getInstance().addToRequestQueue(mContext, req);
        }
    }

    private void bindCategoryInfo(final CategoryBean bean) {
        bindCategoryInfo(null, bean);
    }

    /**
     * A null callback broadcasts to every registered category callback, otherwise only the
     * matching one receives the bean. Both go through checkShouldLoadCategory, so they queue while
     * no callback exists.
     */
    private void bindCategoryInfo(final CategoryCallbacks callback, final CategoryBean bean) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if( callback == null ) {
                    if( callbackList != null ) {
                        for (CategoryCallbacks categoryCallbacks : callbackList) {
                                categoryCallbacks.onBindCategoryInfo(bean);
                        }
                    }
                } else {
                    if (callbackList != null) {
                        for (CategoryCallbacks categoryCallbacks : callbackList) {
                            if( categoryCallbacks == callback ) {
                                categoryCallbacks.onBindCategoryInfo(bean);
                                break;
                            }
                        }
                    }
                }
            }
        };

        checkShouldLoadCategory(run);
    }

    /**
     * Delivers and clears the loading key only when the callback is still in callbackList.
     */
    private void bindCategoryMore(final CategoryCallbacks callback, final long parentCatId, final int offset, final CategoryBean.CategoryMore cell) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if( callbackList != null ) {
                    for( CategoryCallbacks categoryCallbacks : callbackList ) {
                        if( categoryCallbacks == callback ) {
                            callback.onBindGoodsMore(cell);
                            removeLoadingMore(parentCatId, offset);
                            break;
                        }
                    }
                }
            }
        };

        postMainTask(run);
    }

    /**
     * Posted directly, never queued, and skipped when no callback was given.
     */
    private void bindPromotionChecked(final Promotion promotion, final PromotionCallbacks callback) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if( callback != null )
                    callback.onPromotionChecked(promotion);
            }
        };

        postMainTask(run);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs Director; this
     * field is set before the constructor body, so that thread's looper runs every main-handler
     * task.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    /**
     * Asks for the page after the last one requested for this type, starting at 1 when none was.
     * After page 3 of type 2, it asks for page 4.
     */
    public void loadMoreOrder(int type) {
        int page = 0;
        if (mOrderPageMap.containsKey(type)) {
            Integer i = mOrderPageMap.get(type);
            page = i.intValue();
        }
        page++;
        loadOrder(type, page);
    }

    /**
     * An online call always restarts the type at page 1; offline, it binds a network error and
     * shows a toast.
     */
    public void loadOrder(int type) {
        if( !isNetworkAvailable()) {
            OrderResponse orderResponse = new OrderResponse();
            orderResponse.getConnectionCode().setCode(ConnectionCode.CODE_NETWORK_ERROR);
            orderResponse.setOrderType(type);
            Toast.makeText(mContext, mStringNetworkError, Toast.LENGTH_SHORT).show();
            bindOrderInfo(orderResponse);
        } else
            loadOrder(type, 1);
    }
    private static final int ORDER_PAGE_COUNT = 15;
    /**
     * Hashtable, because pages are recorded when requests are sent and read from other calls.
     */
    private Map<Integer, Integer> mOrderPageMap = new Hashtable<Integer, Integer>();
    private List<Runnable> mOrderPaddingRunnable = new ArrayList<Runnable>();
    private OrderCallbacks mOrderCallback;

    /**
     * Flushes the queued order bindings the same way setHomeCallback flushes home bindings.
     */
    public void setOrderCallback(OrderCallbacks callback) {
        synchronized (mLock) {
            mOrderCallback = callback;
            if( mOrderCallback != null ) {
                for( Runnable run : mOrderPaddingRunnable) {
                    mMainHandler.post(run);
                }
                mOrderPaddingRunnable.clear();
            }
        }
    }

    private void bindOrderInfo(final OrderResponse response) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if( mOrderCallback != null ) {
                    mOrderCallback.onBindOrderInfo(response);
                }
            }
        };

        synchronized (mLock) {
            if (mOrderCallback == null) {
                mOrderPaddingRunnable.add(run);
            } else
                postMainTask(run);
        }
    }

    /**
     * Not queued: if no order callback exists when it runs, the extra page is dropped.
     */
    private void bindMoreOrderInfo(final OrderResponse response) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if( mOrderCallback != null ) {
                    mOrderCallback.onBindMoreOrderInfo(response);
                }
            }
        };

        postMainTask(run);
    }

    private void bindLuckGameInfo(final CheckLuckGame game) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mOrderCallback != null) {
                    mOrderCallback.onBindLuckGameInfo(game);
                }
            }
        };

        synchronized (mLock) {
            if (mOrderCallback == null) {
                mOrderPaddingRunnable.add(run);
            } else
                postMainTask(run);
        }
    }

    /**
     * The page is recorded before the request is sent, so loadMoreOrder advances even when this
     * page fails. Type picks the status list, and any other type sends an empty list. Page 1
     * results replace the list; later pages are appended through bindMoreOrderInfo.
     */
    private void loadOrder(int type, int page) {
        mOrderPageMap.put(type, page);
        String url = UrlProvider.getQueryOrderUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        List<String> statusList = new ArrayList<String>();
        if (type == 1) {
            statusList.add("1");
            statusList.add("2");
            statusList.add("3");
        } else if (type == 2) {
            statusList.add("4");
        } else if (type == 3) {
            statusList.add("5");
            statusList.add("6");
        }
        params.put("statusList", statusList);
        //分页
        params.put("pageNum", ""+page);
        params.put("pageSize", ORDER_PAGE_COUNT + "");

        params.put("caller", "1");
        String jsonBody = JSON.toJSONString(params);
        CommonRequest<OrderResponse> req = new CommonRequest<OrderResponse>(mContext,
                1, url, jsonBody, OrderResponse.class,
                new NetworkResponseListener<OrderResponse>() {

                    @Override
                    public void onResponse(OrderResponse response) {
                        if (response != null) {
                            response.checkContent();
                            response.setOrderType(type);
                        }
                        if(page > 1)
                            bindMoreOrderInfo(response);
                        else
                            bindOrderInfo(response);
                    }

                    @Override
                    public void onErrorResponse(RaldavikNetworkError error) {
                        try {
                            // A CommonError carries a parsed OrderResponse, which is bound. Any
                            // other error, or an exception while handling it, binds a new response
                            // with connection code -4.
                            if( error instanceof CommonError ) {
                                OrderResponse orderResponse = (OrderResponse) ((CommonError) error).getResponse();
                                orderResponse.setOrderType(type);
                                orderResponse.checkContent();
                                bindOrderInfo(orderResponse);
                            } else {
                                OrderResponse response = new OrderResponse();
                                response.setOrderType(type);
                                response.setConnectionCode(-4);
                                bindOrderInfo(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            OrderResponse response = new OrderResponse();
                            response.setOrderType(type);
                            response.setConnectionCode(-4);
                            bindOrderInfo(response);
                        }
                    }
                });

        NetworkController.getInstance().addToRequestQueue(mContext, req);
    }

    /**
     * Skipped once setDismissCouponToast(true) has been called. Errors are ignored.
     */
    public void loadOrderLuckGame() {
        if( !dismissCouponNotify ) {
            String url = UrlProvider.getCheckLuckGameUrl();
            CommonRequest<CheckLuckGame> request = new CommonRequest<CheckLuckGame>(mContext,
                    0, url, null, CheckLuckGame.class,
                    new NetworkResponseListener<CheckLuckGame>() {

                        @Override
                        public void onResponse(CheckLuckGame response) {
                            if (response != null) {
                                bindLuckGameInfo(response);
                                bindLuckGameInfo(response);
                            }
                        }

                        @Override
                        public void onErrorResponse(RaldavikNetworkError error) {
                        }
                    });
            NetworkController.getInstance().addToRequestQueue(mContext, request);
        }

    }

    /**
     * A random UUID string that ties the pages of one home load together.
     */
    public static String getRandomUUID() {
        UUID randomUUID = UUID.randomUUID();
        return randomUUID.toString();
    }


    /**
     * The mobile number and cart item ids are read on the calling thread; only the request runs on
     * the worker thread.
     */
    public void checkSpecialPrice(long itemId, PromotionCallbacks callback) {
        String pId = PreferenceProvider.instance(mContext).getMobile();
        String cart = CartManager.getInstance(mContext).getItemids();
        CheckSpecialPrice task = new CheckSpecialPrice(itemId, pId, cart, callback);
        sWorker.post(task);
    }

    /**
     * Restarts location with the 5-second unusable-location check.
     */
    public void resumeFromBackground() {
        startLocation();
    }

    /**
     * getCategoryType() returning 0 routes results to the category list binding, and any other
     * value to the shop binding. getShopIds supplies the shop ids used in request URLs.
     */
    public interface CategoryCallbacks {
        void onBindCategoryInfo(CategoryBean categoryBean);
        void onBindGoodsMore(CategoryBean.CategoryMore more);
        int getCategoryType();
        String getShopIds();
    }

    /**
     * Every method is invoked from Runnables posted to mMainHandler.
     */
    public interface HomeCallbacks {
        void onBindOperationInfo(HomeBean bean);
        void onBindCommodityInfo(HomeMore bean);
        void onBindRecommendInfo(RecommendBean bean);
        void onBindLoadingAnimation();
        void onBindLandmark(Landmark landmark, boolean showToast);
        void onBindLocationNotify(HomeNotify notify);
        void onBindFocusInfo(FocusShow show);
    }

    public interface OrderCallbacks {
        void onBindOrderInfo(OrderResponse response);
        void onBindMoreOrderInfo(OrderResponse response);
        void onBindLuckGameInfo(CheckLuckGame game);
    }

    public interface PromotionCallbacks {
        void onPromotionChecked(Promotion promotion);
    }

    /**
     * Handles a fix: updates the location, sets its city, and saves the city and coordinates. It
     * then stops the client, so each start gives one fix despite the 5000 ms scan span.
     */
    private class DirectorLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String lat = String.valueOf(bdLocation.getLatitude());
            String lng = String.valueOf(bdLocation.getLongitude());
            updateLocation(bdLocation.getLatitude(), bdLocation.getLongitude());

            if (mLocation != null) {
                mLocation.setCity(bdLocation.getCity());
            }
            try {
                if (!TextUtils.isEmpty(bdLocation.getCity())) {
                    DataProcess.getInstance().saveAsync(mContext, "city", bdLocation.getCity(), null);
                    mJsEditor.putString("city", bdLocation.getCity());
                }
                mPreference.setBaiduLocation(lng, lat);
                DataProcess dataProcess = DataProcess.getInstance();
                dataProcess.saveAsync(mContext, "longitude", lng, null);
                dataProcess.saveAsync(mContext, "latitude", lat, null);
            } catch ( Exception e) {
                e.printStackTrace();
            }
            mLocationClient.stop();
        }
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, so with EPSILON any coordinate within 1e-7
     * of zero counts as invalid.
     */
    private static final double COORD_INVALIDATE = Double.MIN_VALUE;
    private static final double EPSILON = 1E-7;

private boolean shoudLoadAgain = false;

}
