/*
 * Lets the user pick an address near a point on a map and hands the chosen entry back, either to
 * the shared director as the current landmark or as JSON saved under SETLANDMARKINFO. onCreate
 * builds the views, the map and two location clients, fills a default city list, asks the server
 * for open cities, and reads a one-time bridged entry under GETMAPREFER that picks the starting
 * point. Every new centre (a device fix, a finished map drag, a city switch or a network-change
 * retry) goes through loadNewLocationInfor. That method caches the coordinate, cancels any earlier
 * request and fetches nearby locations. getLocationUpdataList then filters them, checks the
 * server's city against the title and shows either the list or a message. Tapping a row registers
 * it with the server when it has no usable id, then saveAndFinish returns it.
 */
package com.melteno.garsabex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.OptionsPickerView;
import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.ChoiceLocationAdapter;
import com.melteno.garsabex.model.AddLandmarkDate;
import com.melteno.garsabex.model.CityInfor;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.LocationInfor;
import com.melteno.garsabex.model.LocationsData;
import com.melteno.garsabex.model.MapOriginData;
import com.melteno.garsabex.model.OpenCities;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.ServiceInterface.MainNetworkUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.NetworkManager;
import com.melteno.garsabex.module.connection.ServiceInterface.OnResponseListener;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.SDialog;
import com.melteno.garsabex.view.STitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as an action watcher: after registering with SActionManager, it receives
 * "finish_address", "finish_map" and "NetWorkChange" in watch().
 */
public class MapActivity extends BaseFragmentActivity implements SActionManager.SActionWatcher{
    private TextView edit;// 手动添加地址
    /**
     * Second location client with the same options as mLocClient, but its listener only moves the
     * my-location marker and stores the position; it never reloads the list or changes the title.
     */
    private LocationClient onlyLocClient;//定位当前地址
    private OnlyLocationListenner onlyLocationListenner;
    private ListView locationListView;// 联网过后显示的mapListView
    private ImageView searchHere;// 定位当前位置，刷新mapListView
    private LinearLayout mapWarm;// 网络出错或无结果时的提示
    private LinearLayout mapLoadingFather;
    private ImageView mapLoading;
    private TextView mapWarmContent;
    private View choicelocationEdit;
    // 地图处理结果显示文本
    private String SUBMITFAIL="";
    private String SERVICEERROR="";
    private String NONETWORK = "";
    private String CITYISNOTSERVICE="";
    private String NOSHOPS="";
    private String CHOICECITY="";
    private String SUBMITWITHOUTCITY = "";

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Main location client; each valid fix it reports triggers a list reload, and it is stopped
     * after that fix, before a list reload and as soon as the user drags the map.
     */
    private LocationClient mLocClient;
    private LocationListenner locationListenner;

    private STitle title;
    /**
     * Set when the user leaves for the system location settings from the locate-error dialog;
     * onResume clears it and retries getLocation exactly once.
     */
    private boolean isShowNoLocationDialog;
    private OptionsPickerView pvOptions;
    /**
     * Kept in the same order as CityInforList: both are filled together in addCity and replaced
     * together when the open-city response arrives.
     */
    private ArrayList<String> cityList;// 切换城市列表
    private ArrayList<CityInfor> CityInforList;

    private ChoiceLocationAdapter choiceLocationAdapter;
    private ArrayList<LocationInfor> locationInfors;

    /**
     * Compared with exact double equality, together with isLastSuc, to reuse the displayed list
     * instead of re-requesting the same point.
     */
    private double longitudeCache,latitudeCache;//缓存上次的经纬度，判断是否为同一位置，使用上次的数据

    /**
     * Guards against a second row tap while the addLandmark request runs; reset on failure, after
     * saving, and when the manual-search entry is tapped.
     */
    private boolean isClickItemResponsed = true;
    /**
     * False while the loading spinner is shown; the manual-search click checks it, and
     * setOKButtonClickable reflects it in the background drawable.
     */
    private boolean  isCanSearch = true;
    /**
     * True only after showListView and cleared by showTextContent, so a cached coordinate is
     * reused only if the last attempt ended with a list on screen.
     */
    private boolean isLastSuc;
    /**
     * Stays true until the first location response or error arrives; it suppresses the "switched
     * to" toast raised during that first city check.
     */
    private boolean isFirst = true;
    /**
     * Starting location, taken from the bridged entry or the home-page landmark and marked with
     * origin ADDRESS; it is inserted at the top of the results when loadNewLocationInfor is called
     * with true.
     */
    private LocationInfor mapInfo;
    private Director director;
    /**
     * Set only by a drag move, so updateMapState reloads after user drags but not after the
     * programmatic animations in updateMap or changeCity.
     */
    private boolean isMapTouched;
    /**
     * Read from the bridged entry; 0 is the normal entry. It chooses the saveAndFinish branch and
     * which finish action the manual search registers for.
     */
    private int referType;

    private ChoiceLocationOnClickListener choiceLocationOnClickListener;
    private String locationCity = "";//当前定位的城市
    private boolean isGetLocationCity;
    /**
     * The title shown and used for city checks; while it equals the placeholder "选择城市", the manual
     * search refuses to open and shows SUBMITWITHOUTCITY instead.
     */
    private String titleString = "选择城市";
    private static final String SETLANDMARKINFO = "native_store_landmarkInfo";
    private static final String GETMAPREFER = "native_store_maprefer";

    /**
     * Set on any picker confirmation; once set, the open-city response no longer retitles from the
     * located city.
     */
    private boolean isUserSetCity;//是否是用户选择的城市
    private SDialog noLocationDialog;
    private SDialog noNetSDialog;
    /**
     * Handle of the current getLocations request. It is cancelled before a new one, in getLocation
     * and in onDestroy, so only the latest request can update the list.
     */
    private NetworkManager networkManager;

    public MapActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialised before the layout and MapView are created. initBaidu must
        // run before initDate, because initDate can start loading, which animates mBaiduMap.
        // initListener runs last because it uses pvOptions, which initDate creates.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map);
        initView();
        initBaidu();
        initDate();
        initListener();
    }


    private void initView() {
        title = (STitle) findViewById(R.id.choiceLocation_title);
        edit = (TextView) findViewById(R.id.choiceLocation_edit);
        searchHere = (ImageView) findViewById(R.id.choiceLocation_searchHere);
        locationListView = (ListView) findViewById(R.id.choiceLocation_locationListView);
        mapWarm = (LinearLayout) findViewById(R.id.map_warm);
        mapWarmContent = (TextView) findViewById(R.id.map_warm_content);
        mapLoadingFather = (LinearLayout) findViewById(R.id.map_loading_father);
        mapLoading = (ImageView) findViewById(R.id.map_loading);
        choicelocationEdit = findViewById(R.id.choicelocation_edit);
    }

    /*
    是否能够点击手动添加地址 */
    private void setOKButtonClickable() {

        // Only changes the entry's background; the click itself is gated separately by isCanSearch
        // in ChoiceLocationOnClickListener.
        if (isCanSearch) {
            choicelocationEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.choicelocation_edit_shape));

        } else {
            choicelocationEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.choicelocation_edit_shape_gray));
        }
    }

    /**
     * Replaces the list with a message, hides the spinner and marks the last load as failed, so
     * the next request for the same coordinate is sent again.
     */
    private void showTextContent(String content) {
        locationListView.setVisibility(View.GONE);
        mapWarm.setVisibility(View.VISIBLE);
        mapWarmContent.setText(content);
        hideMapLoading();
        isLastSuc = false;
    }

    /**
     * Refreshes the adapter over locationInfors, scrolls to the top and marks the load as
     * successful for the coordinate cache.
     */
    private void showListView() {
        locationListView.setVisibility(View.VISIBLE);
        mapWarm.setVisibility(View.GONE);
        choiceLocationAdapter.notifyDataSetChanged();
        locationListView.setSelection(0);
        hideMapLoading();
        isLastSuc = true;
    }

    /**
     * Hides both the list and the message, spins the loading image with a linear interpolator, and
     * disables the manual search until hideMapLoading runs.
     */
    private void showMapLoading() {
        mapLoadingFather.setVisibility(View.VISIBLE);
        locationListView.setVisibility(View.GONE);
        Animation operatingAnim = AnimationUtils.loadAnimation(MapActivity.this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mapLoading.startAnimation(operatingAnim);
        mapWarm.setVisibility(View.GONE);
        isCanSearch = false;
        setOKButtonClickable();
    }


    private void hideMapLoading() {
        mapLoading.clearAnimation();
        mapLoadingFather.setVisibility(View.GONE);
        isCanSearch = true;
        setOKButtonClickable();
    }
        /*
        显示城市选择器 */
    private void showCitySelect() {
        // Preselects the first city whose name contains the current title. With the placeholder
        // title nothing matches, so the picker keeps its previous selection. Example: title "A"
        // and list ["B", "AC"] selects index 1.
        for (int i = 0; i < cityList.size(); i++) {
            String cityName = cityList.get(i);
            //选中当前标题对应的城市
            if (!TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(cityName) && cityName.contains(titleString)){
                pvOptions.setSelectOptions(i);
                break;
            }
        }
        pvOptions.show();
    }

   /*
   默认的切换城市列表 */
    private void addCity(){
        // Fallback list used until the server answers; each name is paired with a CityInfor whose
        // centre comes from a string resource, in the same order as cityList.
        cityList.add("北京市");
        cityList.add("上海市");
        cityList.add("广州市");
        cityList.add("深圳市");
        cityList.add("杭州市");

        CityInfor beijing = new CityInfor();
        beijing.setName("北京市");
        beijing.setCenter(getResources().getString(R.string.beijing_center));

        CityInfor shanghai = new CityInfor();
        shanghai.setName("上海市");
        shanghai.setCenter(getResources().getString(R.string.shanghai_center));

        CityInfor guangzhou = new CityInfor();
        guangzhou.setName("广州市");
        guangzhou.setCenter(getResources().getString(R.string.guangzhou_center));

        CityInfor shenzhen = new CityInfor();
        shenzhen.setName("深圳市");
        shenzhen.setCenter(getResources().getString(R.string.shenzhen_center));

        CityInfor hangzhou = new CityInfor();
        hangzhou.setName("杭州市");
        hangzhou.setCenter(getResources().getString(R.string.hangzhou_center));

        CityInforList.add(beijing);
        CityInforList.add(shanghai);
        CityInforList.add(guangzhou);
        CityInforList.add(shenzhen);
        CityInforList.add(hangzhou);
    }



    private void initDate() {

        // Message texts are loaded here, so they stay empty strings if used before initDate runs.
        SUBMITFAIL = getResources().getString(R.string.submit_fail);
        SERVICEERROR = getResources().getString(R.string.service_error);
        NONETWORK = getResources().getString(R.string.no_network);
        CITYISNOTSERVICE = getResources().getString(R.string.city_is_not_service);
        NOSHOPS = getResources().getString(R.string.no_shops);
        CHOICECITY = getResources().getString(R.string.choice_city);
        SUBMITWITHOUTCITY = getResources().getString(R.string.submit_without_city);

        title.setTitleMaxLength(12);
        title.setTitle(titleString);

        // The adapter keeps this same list object; getLocationUpdataList clears and refills it in
        // place, so the field must not be reassigned.
        locationInfors = new ArrayList<LocationInfor>();

        choiceLocationOnClickListener = new ChoiceLocationOnClickListener();
        choiceLocationAdapter = new ChoiceLocationAdapter(this, locationInfors);
        locationListView.setAdapter(choiceLocationAdapter);
        pvOptions = new OptionsPickerView(this);
        cityList = new ArrayList<>();

        CityInforList = new ArrayList<>();
        addCity();

        pvOptions.setPicker(cityList);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false);
        pvOptions.setCancelable(true);
        // Initial preselection of index 1; showCitySelect overrides it whenever a city matches the
        // title.
        pvOptions.setSelectOptions(1);

        director = ((OneApplication)getApplication()).getDirector();

        // Without network, a dialog is built whose listener finishes the activity on any button;
        // LocationListenner also checks whether this dialog is showing and, if so, returns before
        // building the locate-error dialog.
        boolean isNetworkOk = director.isNetworkAvailable();
        if (!isNetworkOk){
            noNetSDialog = new SDialog(MapActivity.this, SDialog.DIALOG_CONTENT);
            noNetSDialog.setTitle("温馨提示");
            noNetSDialog.setDialogContent("您的网络未开启");
            noNetSDialog.setDialogListener(new SDialog.DialogListener(){
                @Override
                public void whichClick(int id) {
                    finish();
                }
            });
        }


        // The lists are replaced only when the response holds at least one city, and entries with
        // empty names are skipped in both, so the two lists stay aligned. The title is re-derived
        // only after a device fix gave a city and the user has not picked one.
        MainNetworkUtil.getOpenCity(MapActivity.this, new OnResponseListener<OpenCities>(OpenCities.class) {

            @Override
            public void onResponse(OpenCities response) {
                if (response != null && response.getData() != null && response.getData().getCity() != null && response.getData().getCity().size() > 0) {
                    //只去处理有新的城市的时候
                    cityList.clear();
                    CityInforList.clear();
                    for (CityInfor cityInfor : response.getData().getCity()) {
                        if (!TextUtils.isEmpty(cityInfor.getName())){
                            cityList.add(cityInfor.getName());
                            CityInforList.add(cityInfor);
                        }
                    }

                    pvOptions.setPicker(cityList);

                    if (locationCity != null && isGetLocationCity && !isUserSetCity){
                        setTitleCity();
                    }
                }
            }

            @Override
            public void onError(String content) {
                SLog.w("nyb","getOpenCity_onError");
            }
        });

        // Reads the bridged entry asynchronously and handles it on the UI thread. The key is
        // deleted in both branches, so the entry is used once per visit. A non-string result, a
        // parse failure, or a non-positive coordinate falls back to getHomePageLocation.
        DataProcess.getInstance().getAsync(MapActivity.this, GETMAPREFER, new AsyncResultNotice(){
            @Override
            public void processFinish(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()){
                            DataProcess.getInstance().deleteBykey(MapActivity.this,GETMAPREFER);
                        }else{
                            if (result != null && result instanceof String){
                                try{
                                    mapInfo = JSON.parseObject((String)result,LocationInfor.class);
                                    referType = mapInfo.getReferType();
                                    //正常进入地图页面
                                    if (referType == 0){
                                        getHomePageLocation();
                                    }else{
                                        locationCity = mapInfo.getCity();
                                        mapInfo.setOrigin(LocationInfor.ADDRESS);
                                        setTitleCity();
                                        double longitude = mapInfo.getLng();
                                        double latitude = mapInfo.getLat();
                                        // Zero or negative coordinates are treated as absent, here
                                        // and throughout the class.
                                        if (longitude > 0.0 && latitude > 0.0){
                                            updateMap(longitude,latitude);
                                            // Passing true makes the response list start with
                                            // mapInfo, so the bridged location can become the
                                            // first, "current position" row.
                                            loadNewLocationInfor(true,longitude,latitude);
                                        }else{
                                            getHomePageLocation();
                                        }
                                    }
                                }catch (Exception e){
                                    SLog.w("nyb","地图页进入时，获取桥接数据失败");
                                    getHomePageLocation();
                                }
                            }else{
                                getHomePageLocation();
                            }
                            DataProcess.getInstance().deleteBykey(MapActivity.this,GETMAPREFER);
                        }


                    }
                });

            }
        });

    }
   /*
   初始化百度地图 */
    private void initBaidu() {
        // The map view is created in code, with zoom controls and rotate and overlook gestures
        // disabled, and then added to the container from the layout.
        mMapView = new MapView(this,new BaiduMapOptions()
                .zoomControlsEnabled(false)
                .rotateGesturesEnabled(false)
                .overlookingGesturesEnabled(false));
        mBaiduMap = mMapView.getMap();
        locationListenner = new LocationListenner();

        RelativeLayout rlly_map = (RelativeLayout) findViewById(R.id.choiceLocation_map);
        rlly_map.addView(mMapView);
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locationListenner);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        // Both clients share this option object, so they report positions in the same coordinate
        // type the map is animated with.
        option.setCoorType("bd09ll");
        option.setProdName("garsabex");
        // Requests a fix every 5000 ms until stopped; LocationListenner stops the client after a
        // valid fix, so in practice a single result drives the list.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);


        onlyLocationListenner = new OnlyLocationListenner();
        onlyLocClient = new LocationClient(this);
        onlyLocClient.registerLocationListener(onlyLocationListenner);
        onlyLocClient.setLocOption(option);
    }

    private void initListener() {
        initBaiduListener();

        // Both the arrow image and the title text open the same city picker.
        title.setTitleRightImageView(getResources().getDrawable(R.drawable.title_bar_arrow_down), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySelect();
            }
        });

        title.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySelect();
            }
        });

        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit.setOnClickListener(choiceLocationOnClickListener);
        searchHere.setOnClickListener(choiceLocationOnClickListener);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The index is bounds-checked against cityList, because the list can be replaced
                // by the open-city response while the picker is set up.
                if (options1 < cityList.size()){
                    isUserSetCity = true;
                    // Reloads only when the title does not already contain the picked name;
                    // picking the current city still sets isUserSetCity but changes nothing else.
                    if (!TextUtils.isEmpty(titleString) && !titleString.contains(cityList.get(options1))){
                        titleString = cityList.get(options1);

                        setTitle(titleString);
                        changeCity(titleString);
                    }

                }

            }
        });

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read before the guard. While a previous tap is still being handled,
                // later taps do nothing.
                final LocationInfor mlocationInfor = locationInfors.get(position);
                if (isClickItemResponsed) {
                    isClickItemResponsed = false;
                    final double longitude = mlocationInfor.getLng();
                    final double latitude = mlocationInfor.getLat();
                    final String markName = mlocationInfor.getName();
                    final String address = mlocationInfor.getAddress();
                    final long landmarkId = mlocationInfor.getId();
                    // The current title city is written into the entry before it is saved, so the
                    // returned entry carries the city the user was browsing.
                    mlocationInfor.setCity(titleString);
                    // Entries with origin ADDRESS and a positive id are returned directly. All
                    // others are first registered through addLandmark, and only a positive parent
                    // id from the response is accepted as their id.
                    if (mlocationInfor.getOrigin() == LocationInfor.ADDRESS && landmarkId > 0){
                        saveAndFinish(mlocationInfor);
                    }else{
                        MainNetworkUtil.addLandmark(MapActivity.this, longitude, latitude, address, markName, new OnResponseListener<AddLandmarkDate>(AddLandmarkDate.class) {

                            @Override
                            public void onResponse(AddLandmarkDate response) {
                                if (response != null && response.getData() != null && response.getData().getParentID() > 0) {
                                    mlocationInfor.setId(response.getData().getParentID());
                                    saveAndFinish(mlocationInfor);
                                } else {
                                    //提交地址失败
                                    Toast.makeText(MapActivity.this, SUBMITFAIL, Toast.LENGTH_SHORT).show();
                                    isClickItemResponsed = true;
                                }
                            }

                            @Override
                            public void onError(String content) {
                                //提交地址失败
                                Toast.makeText(MapActivity.this, SUBMITFAIL, Toast.LENGTH_SHORT).show();
                                isClickItemResponsed = true;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * With referType 0, the entry is converted to a Landmark, given to the director, and
     * "finish_address" is broadcast before this activity finishes. Otherwise the entry is saved as
     * JSON under SETLANDMARKINFO, and finish waits for the save callback while the click statistic
     * is sent immediately.
     */
    private void saveAndFinish(LocationInfor locationInfor){
        if (referType == 0){
            Landmark mLandmark = new Landmark();
            mLandmark.setId(locationInfor.getId());
            // The id is stored both as a number and as a decimal string, and the coordinates as
            // strings by concatenation; for example, 120.5 becomes "120.5".
            mLandmark.setLandmarkId("" + locationInfor.getId());
            mLandmark.setName(locationInfor.getName());
            mLandmark.setAddress(locationInfor.getAddress());
            mLandmark.setLat("" + locationInfor.getLat());
            mLandmark.setLng("" + locationInfor.getLng());
            mLandmark.setCity(locationInfor.getCity());
            mLandmark.setCityName(locationInfor.getCity());
            mLandmark.setDistance(locationInfor.getDistance());
            mLandmark.setCommunityID(locationInfor.getCommunityID());
            mLandmark.setCityCode(locationInfor.getCityCode());
            mLandmark.setDist(locationInfor.getDist());
            mLandmark.setGeometryType(locationInfor.getGeometryType());
            mLandmark.setType(locationInfor.getType());
            mLandmark.setLandmarkName(locationInfor.getName());
            director.setLandmark(mLandmark, 2);

            // Any watcher registered for this action is notified, including this activity if it
            // registered when opening the search page.
            SActionManager.getInstance().watchingAction("finish_address", null);

            isClickItemResponsed = true;
            String spm = STAgent.spliceSpm(MapActivity.this, UrlProvider.getMainPageReferrer(), "a_garsabex.b_map.c_addressList.d_0");
            String refer = UrlProvider.getNativeMapReferrer();
            STAgent.onClickEvent(MapActivity.this, spm, refer, locationInfor.getId(), null);
            finish();
        }else{
            String value = JSON.toJSONString(locationInfor);
            DataProcess.getInstance().saveAsync(MapActivity.this, SETLANDMARKINFO, value, new AsyncResultNotice() {
                @Override
                public void processFinish(Object result) {
                    finish();
                }
            });

            isClickItemResponsed = true;
            String url = UrlProvider.getConfigUrl(MapActivity.this, "insert_address");
            String spm = STAgent.spliceSpm(MapActivity.this, url, "a_garsabex.b_map.c_addressList.d_0");
            String refer = UrlProvider.getNativeMapReferrer();
            STAgent.onClickEvent(MapActivity.this, spm, refer, locationInfor.getId(), null);
        }
    }

    private void loadNewLocationInfor(final boolean isReferType, final double longitude, final double latitude){
        // Stops the main client first, so a later periodic fix cannot start a second reload for a
        // different point.
        mLocClient.stop();
        // Example: after a successful list at (116.4, 39.9), a drag that ends exactly there again
        // reshows the list without a request; after a failure, isLastSuc is false and the request
        // is sent.
        if (longitude == longitudeCache && latitude == latitudeCache && isLastSuc){
            showListView();
        }else{
            isLastSuc = false;
            showMapLoading();
            longitudeCache = longitude;
            latitudeCache = latitude;

            if (networkManager != null){
                networkManager.cancel();
            }

            networkManager = MainNetworkUtil.getLocations(MapActivity.this, longitude, latitude, new OnResponseListener<LocationsData>(LocationsData.class) {
                @Override
                public void onResponse(LocationsData response) {
                    hideMapLoading();
                    // A null data list is passed on unchanged and ends as SERVICEERROR in
                    // getLocationUpdataList.
                    if (isReferType && response.getData() != null){
                        response.getData().add(0,mapInfo);
                    }
                    getLocationUpdataList(response.getData(), response.getExtra());
                    isFirst = false;
                }
                @Override
                public void onError(String content) {
                    hideMapLoading();
                    if (director.isNetworkAvailable()) {
                        showTextContent(SERVICEERROR);
                    } else {
                        showTextContent(NONETWORK);
                        // Only the no-network case registers for "NetWorkChange", so watch() can
                        // retry the cached coordinate once connectivity returns.
                        SActionManager.getInstance().registerActionWatch(MapActivity.this,"NetWorkChange");
                    }
                    isFirst = false;
                }
            });
        }
    }

    /**
     * Keeps titleString and the visible title in step; all title changes in this class go through
     * here.
     */
    private void setTitle( String mtitle) {
        titleString = mtitle;
        title.setTitle(titleString);
    }

    /**
     * Entries are skipped if they lack a name or address, have a non-positive coordinate, or have
     * a non-positive id in a batch whose origin is not 2. The first kept entry is labelled as the
     * current position. Later entries must differ from it in both name and address. Example: if
     * the first is (A, P), then (B, P) is dropped and (B, Q) is kept.
     */
    private void getLocationUpdataList(List<LocationInfor> list, MapOriginData mapOriginData) {
        locationInfors.clear();
        if ((list != null) && !(list.size() == 0) && mapOriginData != null) {
            //校验城市
            if (isNotServiceCity(titleString,mapOriginData.getCityname())){
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                LocationInfor locationInforFromList = list.get(i);
                String markName = locationInforFromList.getName();
                String address = locationInforFromList.getAddress();
                double longitude = locationInforFromList.getLng();
                double latitude = locationInforFromList.getLat();
                long landmarkId = locationInforFromList.getId();
                if (locationInforFromList.getOrigin() == LocationInfor.LOCATION){
                    // Entries whose origin is LOCATION take the batch origin, so the origin check
                    // in onItemClick sees where the row actually came from.
                    locationInforFromList.setOrigin(mapOriginData.getOrigin());
                }
                boolean isBaidu = mapOriginData.getOrigin() == 2 ? true : false;
                if (TextUtils.isEmpty(markName) || TextUtils.isEmpty(address) || longitude <= 0.0 || latitude <= 0.0 || (landmarkId <= 0 && !isBaidu)) {
                    continue;
                } else {
                    if (locationInfors.size() == 0) {
                        locationInforFromList.setTypeViewName("当前位置");
                    }

                    if (locationInfors.size() >= 1) {
                        //去掉与第一条重复的地址
                        if (!locationInfors.get(0).getName().equals(locationInforFromList.getName()) && !locationInfors.get(0).getAddress().equals(locationInforFromList.getAddress())) {
                            locationInfors.add(list.get(i));
                        }
                    } else {
                        locationInfors.add(list.get(i));
                    }
                }
            }
        }
        // The list is shown first and then overridden below when there was nothing to show: a null
        // list gives SERVICEERROR, while an empty or fully filtered list gives NOSHOPS after the
        // same city check.
        showListView();
        if (list == null) {
            showTextContent(SERVICEERROR);
        } else if (list.size() == 0) {
            //校验城市
            if (mapOriginData != null && isNotServiceCity(titleString,mapOriginData.getCityname())){
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return;
            }
            showTextContent(NOSHOPS);
        } else if (locationInfors.size() == 0) {
            //校验城市
            if (mapOriginData != null && isNotServiceCity(titleString,mapOriginData.getCityname())){
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return;
            }
            showTextContent(NOSHOPS);
        }
    }

    //返回true，选择的城市和当前的City不一致
    private boolean isNotServiceCity(String titleCity,String changeCity){
        if (!TextUtils.isEmpty(changeCity)){
            //服务器返回的城市包含当前选择的城市，说明能用
            if (changeCity.contains(titleCity)){
                return false;
            }else{
                locationCity = changeCity;
                if (setTitleCity()){
                    if (!isFirst) {
                        Toast.makeText(this,"已切换至:"+titleString,Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
                return true;
            }
        }

        return true;
    }

    private boolean setTitleCity(){
        // The title is kept when the located city contains it. Otherwise the first open city whose
        // name appears inside locationCity becomes the title.
        if (!TextUtils.isEmpty(locationCity) && !TextUtils.isEmpty(titleString) && locationCity.contains(titleString)){
            setTitle(titleString);
            return true;
        }else{
            int i = 0;
            for (String cityName :cityList){
                if (!TextUtils.isEmpty(locationCity) && locationCity.contains(cityName)){
                    setTitle(cityName);
                    break;
                }
                i++;
            }

            //未开通
            if (i != 0 && i == cityList.size()) {
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return false;
            }
            return true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the system location settings triggers one new device-location attempt.
        mMapView.onResume();
        if(isShowNoLocationDialog){
            isShowNoLocationDialog = false;
            getLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the watcher and listeners and stops both clients before destroying the map
        // view. The listeners return early on a late callback because they check mMapView for
        // null.
        SActionManager.getInstance().unregisterActionWatch(MapActivity.this);
        mLocClient.unRegisterLocationListener(locationListenner);
        onlyLocClient.unRegisterLocationListener(onlyLocationListenner);
        mLocClient.stop();
        onlyLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mBaiduMap = null;
        mMapView = null;
        mLocClient = null;
        onlyLocClient = null;
        if (networkManager != null){
            networkManager.cancel();
        }
        networkManager = null;
        super.onDestroy();
    }

    /* 设置监听 */
    private void initBaiduListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Only the end of a status change is handled, so one drag produces at most one
                // reload.
                updateMapState(status);

            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only a move counts as a drag, so a simple tap does not reload. Stopping the main
                // client keeps a pending fix from pulling the map back to the device position.
                switch (MotionEventCompat.getActionMasked(motionEvent)) {
                    case MotionEvent.ACTION_MOVE:
                        isMapTouched = true;
                        mLocClient.stop();
                        break;
                }
            }
        });
    }


    /**
     * Reloads nearby locations for the new map centre only after a user drag; the flag is cleared
     * only when both coordinates are positive, so an invalid centre leaves it set for the next
     * drag.
     */
    private void updateMapState(MapStatus status) {
        LatLng mCenterLatLng = status.target;
        if (mCenterLatLng != null && isMapTouched) {
            double longitude = mCenterLatLng.longitude;
            double latitude = mCenterLatLng.latitude;
            if (longitude > 0 && latitude > 0) {
                loadNewLocationInfor(false,longitude,latitude);
                isMapTouched = false;
            }
        }
    }
    /*
    百度定位监听 */
    public class LocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            isCanSearch = true;
            setOKButtonClickable();
            // A null fix, or a callback after onDestroy nulled mMapView, just clears the spinner.
            if (bdLocation == null || mMapView == null) {
                hideMapLoading();
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);
            double longitude = bdLocation.getLongitude();
            double latitude = bdLocation.getLatitude();
            updateMap(longitude, latitude);
            // A coordinate equal to Double.MIN_VALUE is treated as a failed fix. The title is
            // reset and the CHOICECITY message shown, unless the no-network dialog is already up;
            // at most one locate-error dialog exists at a time.
            if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE){
                SLog.d("nyb","updateLocation error, " + Double.MIN_VALUE);
                if (noNetSDialog != null && noNetSDialog.isShowing()){
                    return;
                }
                mLocClient.stop();
                setTitle("选择城市");
                showTextContent(CHOICECITY);
                if(noLocationDialog!= null && noLocationDialog.isShowing()){
                    return;
                }

                noLocationDialog = new SDialog(MapActivity.this, SDialog.DIALOG_LOCATE_ERROR);
                noLocationDialog.setDialogListener(new SDialog.DialogListener() {
                    @Override
                    public void whichClick(int id){
                        // Button id 1 opens the system location settings and sets
                        // isShowNoLocationDialog so onResume retries.
                        if(id == 1){
                            // 跳转系统定位页面
                            isShowNoLocationDialog = true;
                            NewPageGenerator.startSystemLocation(MapActivity.this);
                        }
                    }
                });
            }else{
                isShowNoLocationDialog = false;
                // Marks that a device city is known, so a later open-city response may retitle
                // from locationCity.
                isGetLocationCity = true;
                if (longitude > 0 && latitude > 0) {
                    loadNewLocationInfor(false,longitude,latitude);
                }

                mLocClient.stop();
                // The fix is stored as two decimal strings in preferences for later use.
                PreferenceProvider.instance(MapActivity.this).setBaiduLocation(""+bdLocation.getLongitude(), ""+bdLocation.getLatitude());
            }
        }
    }

    /**
     * Handles fixes from onlyLocClient: updates the marker and stored position, then stops after
     * the first non-null fix without touching the list or title.
     */
    public class OnlyLocationListenner implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);
            onlyLocClient.stop();
            PreferenceProvider.instance(MapActivity.this).setBaiduLocation(""+bdLocation.getLongitude(), ""+bdLocation.getLatitude());
        }
    }

    /**
     * Starts the main client and shows the spinner; the reload happens later in LocationListenner.
     * The pending list request is cancelled so it cannot overwrite the result.
     */
    private void getLocation() {
        mLocClient.start();
        if (networkManager != null){
            networkManager.cancel();
        }
        isCanSearch = false;
        setOKButtonClickable();
        isMapTouched = false;
        showMapLoading();
    }

    /**
     * The director's landmark is used when both parsed coordinates are positive; otherwise the
     * device location is requested. onlyLocClient is then started so the marker reflects the real
     * device position while the list stays around the landmark.
     */
    private void getHomePageLocation(){
        double latitude = 0.0;
        double longitude = 0.0;
        if (director != null && director.getLandmark() != null){
            if (!TextUtils.isEmpty(director.getLandmark().getLat())){
                latitude = Double.parseDouble(director.getLandmark().getLat());
            }
            if (!TextUtils.isEmpty(director.getLandmark().getLng())){
                longitude = Double.parseDouble(director.getLandmark().getLng());
            }
            //首页经纬度有效时使用首页地址
            if (latitude > 0 && longitude > 0){
                updateMap(longitude,latitude);
                mapInfo = new LocationInfor();
                mapInfo.set(director.getLandmark());
                mapInfo.setOrigin(LocationInfor.ADDRESS);
                locationCity = mapInfo.getCity();
                setTitleCity();
                loadNewLocationInfor(true,longitude,latitude);
                onlyLocClient.start();
            }else{
                getLocation();
                SLog.d("nyb","首页地理信息异常，改为定位物理地址");
            }
        }else{
            getLocation();
            SLog.d("nyb","首页地理信息异常，改为定位物理地址");
        }
    }

    /*
    更新地图位置 */
    private void updateMap(double longitude, double latitude) {
        // LatLng takes latitude first; zoom 17 is the close view used for a single point.
        LatLng ll = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(17.0f);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
        mBaiduMap.animateMapStatus(u);
    }

    /* 切换城市，移动到城市中心点并刷新列表 */
    private void changeCity(String city){
        // Uses the first CityInfor whose name contains the picked city, animates to its centre at
        // the wider zoom 13, and reloads the list there; if none matches, nothing moves.
        for (CityInfor cityInfor : CityInforList){
            if (cityInfor != null && cityInfor.getName().contains(city)){
                double longitude = cityInfor.getLng();
                double latitude = cityInfor.getLat();
                LatLng ll = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(13.0f);
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
                mBaiduMap.animateMapStatus(u);
                loadNewLocationInfor(false,longitude,latitude);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the picker is open, back only closes the picker instead of reaching the
            // superclass.
            if (pvOptions != null && pvOptions.isShowing()) {
                pvOptions.dismiss();
                return false;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void watch(String action, SActionMessage message) {
        if ("finish_address".equals(action)){
            finish();
        }else if ("NetWorkChange".equals(action)){
            if (longitudeCache > 0.0 && latitudeCache > 0 && !isFinishing()){
               loadNewLocationInfor(false,longitudeCache,latitudeCache);
            }
        }else if ("finish_map".equals(action)){
            finish();
        }
    }

    /**
     * Handles the two header controls: searchHere relocates the device and records a click, and
     * edit opens the place search.
     */
    class ChoiceLocationOnClickListener implements View.OnClickListener {

        public void onClick(final View v) {
            if (v == searchHere) {
                getLocation();
                STAgent.onClickEvent(MapActivity.this, "a_garsabex.b_map.c_locateCurrentBtn.d_0");
            } else if (v == edit) {
                isClickItemResponsed = true;
                // The search page needs a real city title and no load in progress. Which finish
                // action is registered depends on referType, so this page closes when the search
                // page reports back. The title and referType are passed as extras.
                if (!TextUtils.isEmpty(titleString) && !titleString.equals("选择城市")){
                    if (isCanSearch) {
                        if (referType == 0){
                            SActionManager.getInstance().registerActionWatch(MapActivity.this, "finish_address");
                        }else{
                            SActionManager.getInstance().registerActionWatch(MapActivity.this, "finish_map");
                        }
                        Intent intent = new Intent(MapActivity.this, SearchPlaceActivity.class);
                        intent.putExtra("title", titleString);
                        intent.putExtra("referType", referType);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        String spm = STAgent.spliceSpm(MapActivity.this, UrlProvider.getSearchPlaceReferrer(), "a_garsabex.b_map.c_addressSearch.d_0");
                        String refer = UrlProvider.getNativeMapReferrer();
                        STAgent.onClickEvent(MapActivity.this, spm, refer);
                    }
                }else{
                    Toast.makeText(MapActivity.this,SUBMITWITHOUTCITY,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
