/*
 * Lets the user pick a nearby place on a Baidu map within an open city and returns it to the
 * screen that opened this one. On creation it reads a bridged LocationInfor stored under
 * GETMAPREFER. Depending on its referType, the map centres on that point, on the home page
 * landmark held by Director, or on a fresh device fix. Every centre point, whether from a fix, a
 * map drag or a city pick, goes through loadNewLocationInfo, whose network callback refills
 * locationInfors for the list. A tapped entry is registered as a landmark first if it has no id,
 * then returned through Director or the DataProcess store, again depending on referType.
 */
package com.raldavik.sjlh.app.main.activity;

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
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.ChoiceLocationAdapter;
import com.raldavik.sjlh.app.main.model.AddLandmarkDate;
import com.raldavik.sjlh.app.main.model.CityInfor;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.model.LocationInfor;
import com.raldavik.sjlh.app.main.model.LocationsData;
import com.raldavik.sjlh.app.main.model.OpenCityResponse;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.NetworkManager;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.app.main.module.glue.AsyncResultNotice;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.STitle;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.utils.SLog;
import com.raldavik.widget.pickerview.OptionsPickerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches SActionManager tags, so a finish_address broadcast can close the screen and a network
 * change after a failed load can retry the last query; see onTrigger.
 */
public class MapActivity extends BaseFragmentActivity implements SActionManager.SActionWatcher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised with the application context before initBaidu creates the
        // MapView that depends on it.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map);
        // The order matters. initView supplies every view used later. initBaidu creates mBaiduMap
        // and the location clients, which initDate's bridged-data callback may start. initDate
        // creates pvOptions and the click listener object that initListener wires up.
        initView();
        initBaidu();
        initDate();
        initListener();
    }

    private STitle title;
    private TextView edit;
    private ImageView searchHere;
    private ListView locationListView;
    private LinearLayout mapWarm;
    private TextView mapWarmContent;
    private LinearLayout mapLoadingFather;
    private ImageView mapLoading;
    private View choicelocationEdit;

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

    /**
     * Only swaps the search box background between the normal and gray shapes; the edit click
     * handler checks isCanSearch itself.
     */
    private void setOKButtonClickable() {
        if(isCanSearch){
            choicelocationEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.choicelocation_edit_shape));
        }else{
            choicelocationEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.choicelocation_edit_shape_gray));
        }
    }

    /**
     * Replaces the list with a message panel and records the load as unsuccessful. A later
     * loadNewLocationInfo for the same point therefore sends a fresh request instead of reusing
     * the cached result.
     */
    private void showTextContent(String string){
        locationListView.setVisibility(View.GONE);
        mapWarm.setVisibility(View.VISIBLE);
        mapWarmContent.setText(string);
        hideMapLoading();
        isLastSuc = false;
    }

    /**
     * Shows the current locationInfors, scrolls to the top and marks the load successful. While
     * isLastSuc is true, a repeat query at the cached coordinates just calls this again.
     */
    private void showListView(){
        locationListView.setVisibility(View.VISIBLE);
        mapWarm.setVisibility(View.GONE);
        choiceLocationAdapter.notifyDataSetChanged();
        locationListView.setSelection(0);
        hideMapLoading();
        isLastSuc = true;
    }

    /**
     * Hides both the list and the message panel while the loader spins. It clears isCanSearch, so
     * the search page stays closed until hideMapLoading runs.
     */
    private void showMapLoading() {
        mapLoadingFather.setVisibility(View.VISIBLE);
        locationListView.setVisibility(View.GONE);
        // A linear interpolator keeps the spinner turning at a steady speed instead of easing in
        // and out on each cycle.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        anim.setInterpolator(linearInterpolator);
        mapLoading.startAnimation(anim);
        mapWarm.setVisibility(View.GONE);
        isCanSearch = false;
        setOKButtonClickable();
    }

    /**
     * Stops the spinner and unlocks the search box again; every path that ends a load, success or
     * failure, comes through here.
     */
    private void hideMapLoading() {
        mapLoading.clearAnimation();
        mapLoadingFather.setVisibility(View.GONE);
        isCanSearch = true;
        setOKButtonClickable();
    }

    private OptionsPickerView pvOptions;
    private ArrayList<String> cityList;
    private ArrayList<CityInfor> CityInforList;

    /**
     * Preselects the first picker row whose name contains the current title, then shows the
     * picker. For example, title 上海市 with rows [北京市, 上海市, …] selects row 1. If no row matches, the
     * picker keeps its previous selection.
     */
    private void showCitySelect(){
        for (int i = 0; i < cityList.size(); i++) {
            String cityName = cityList.get(i);
            if(!TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(cityName) && cityName.contains(titleString)){
                pvOptions.setSelectOptions(i);
                break;
            }
        }
        pvOptions.show();
    }

    /**
     * Seeds five fixed cities so the picker and changeCity have entries before getOpenCity
     * answers. cityList and CityInforList are filled in the same order, so an index into one names
     * the same city in the other.
     */
    private void addCity() {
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
    /**
     * Key under which initDate reads the one-shot start data; the entry is deleted once handled.
     */
    private static final String GETMAPREFER = "native_store_maprefer";
    private NetworkManager networkManager;
    private Director director;
    private SDialog noNetSDialog;

    /**
     * Message texts loaded from resources in initDate; they stay empty until then.
     */
    private String SUBMITFAIL = "";
    private String SERVICEERROR = "";
    private String NONETWORK = "";
    private String CITYISNOTSERVICE = "";
    private String NOSHOPS = "";
    private String CHOICECITY = "";
    private String SUBMITWITHOUTCITY = "";
    private void initDate() {
        SUBMITFAIL = getResources().getString(R.string.submit_fail);
        SERVICEERROR = getResources().getString(R.string.service_error);
        NONETWORK = getResources().getString(R.string.no_network);
        CITYISNOTSERVICE = getResources().getString(R.string.city_is_not_service);
        NOSHOPS = getResources().getString(R.string.no_shops);
        CHOICECITY = getResources().getString(R.string.choice_city);
        SUBMITWITHOUTCITY = getResources().getString(R.string.submit_without_city);

        title.setTitleMaxLength(12);
        title.setTitle(titleString);
        // The adapter is bound to this same list object. Later code therefore clears and refills
        // locationInfors in place; assigning a new list would leave the list view showing stale
        // data.
        locationInfors = new ArrayList<LocationInfor>();
        choiceLocationOnClickListener = new ChoiceLocationOnClickListener();
        choiceLocationAdapter = new ChoiceLocationAdapter(this, locationInfors);
        locationListView.setAdapter(choiceLocationAdapter);

        pvOptions = new OptionsPickerView(this);
        cityList = new ArrayList<>();
        CityInforList = new ArrayList<>();
        addCity();
        // The picker starts with the seeded cities, and getOpenCitySuccess replaces them when the
        // server answers. Row 1 stays preselected until showCitySelect finds a match.
        pvOptions.setPicker(cityList);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false);
        pvOptions.setCancelable(true);
        pvOptions.setSelectOptions(1);
        director = Director.getInstance(this);
        // Without a network, a dialog is prepared whose click closes the screen. The location
        // listener checks whether it is showing before doing more.
        if(!director.isNetworkAvailable()){
            noNetSDialog = new SDialog(this,7);
            noNetSDialog.setTitle("温馨提示");
            noNetSDialog.setDialogContent("您的网络未开启");
            noNetSDialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    finish();
                }
            });
        }


        // The open-city request goes out before the bridged data is read, so its reply may come
        // before or after a location is known. getOpenCitySuccess covers both orders through
        // isGetLocationCity and isUserSetCity.
        getOpenCity();
        DataProcess.getInstance().getAsync(this, GETMAPREFER, new AsyncResultNotice() {
            @Override
            public void processFinish(final Object result) {
                // The result handling is posted with runOnUiThread because it touches views and
                // map state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen is already closing, the entry is only deleted, so stale
                        // start data is not picked up by a later visit.
                        if (isFinishing()) {
                            DataProcess.getInstance().deleteBykey(MapActivity.this, GETMAPREFER);
                        } else {
                            if(result != null && result instanceof String){
                                try {
                                    // A parse failure, or a null mapInfo when reading its fields,
                                    // lands in the catch, which falls back to the home page
                                    // landmark.
                                    mapInfo = JSON.parseObject((String) result, LocationInfor.class);
                                    referType = mapInfo.getReferType();
                                    // referType 0 means the start point is the home page landmark
                                    // and the result later goes back through Director (see
                                    // saveAndFinish). Any other value uses the bridged city and
                                    // coordinates.
                                    if (referType == 0) {
                                        getHomePageLocation();
                                    }else{
                                        locationCity = mapInfo.getCity();
                                        // Origin 1 marks an entry that may be returned; the list
                                        // click handler only acts on such entries.
                                        mapInfo.setOrigin(1);
                                        setTitleCity();
                                        double longitude = mapInfo.getLng();
                                        double latitude = mapInfo.getLat();
                                        // Coordinates are used only when both are positive. Zero,
                                        // which a missing value parses to, or any negative value
                                        // falls back to the home page landmark.
                                        if(longitude > 0  && latitude > 0){
                                            updateMap(longitude, latitude);
                                            loadNewLocationInfo(true,longitude,latitude);
                                        }else{
                                            getHomePageLocation();
                                        }

                                    }
                                } catch (Exception e) {
                                    SLog.w("nyb","地图页进入时，获取桥接数据失败");
                                    getHomePageLocation();
                                }
                            } else {
                                getHomePageLocation();
                            }
                            // Deleting after use makes the bridged data one-shot: the next opening
                            // must store it again.
                            DataProcess.getInstance().deleteBykey(MapActivity.this, GETMAPREFER);
                        }
                    }
                });

            }
        });
    }

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationInfor mapInfo;
    private LocationListenner locationListenner;
    private OnlyLocationListenner onlyLocationListenner;

    private void initBaidu() {
        // Zoom buttons, rotation and overlook gestures are turned off. Panning the map ends in
        // onMapStatusChangeFinish, which drives new place queries.
        mMapView = new MapView(this, new BaiduMapOptions().
                zoomControlsEnabled(false).
                rotateGesturesEnabled(false).
                overlookingGesturesEnabled(false));
        mBaiduMap = mMapView.getMap();
        locationListenner = new LocationListenner();
        RelativeLayout mapContent = (RelativeLayout) findViewById(R.id.choiceLocation_map);
        mapContent.addView(mMapView);
        mBaiduMap.setMyLocationEnabled(true);
        // mLocClient drives the full flow: its listener centres the map, queries nearby places and
        // stores the fix.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locationListenner); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(true);
        // bd09ll asks for coordinates in the Baidu map's own lat/lng system, so fixes can be
        // placed on this map directly.
        option.setCoorType("bd09ll");
        option.setProdName("garsabex");
        // 设置扫描间隔，单位毫秒
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);

        // onlyLocClient shares the same options, but its listener only draws the position dot and
        // stores the fix, without moving the map or querying. getHomePageLocation starts it when a
        // stored landmark already sets the centre.
        onlyLocationListenner = new OnlyLocationListenner();
        onlyLocClient = new LocationClient(this);
        onlyLocClient.registerLocationListener(onlyLocationListenner); // 注册监听函数
        onlyLocClient.setLocOption(option);
    }

    private ChoiceLocationOnClickListener choiceLocationOnClickListener;
    private ChoiceLocationAdapter choiceLocationAdapter;
    private ArrayList<LocationInfor> locationInfors;

    private void initListener() {
        initBaiduListener();
        // Both the arrow on the right and the title text open the city picker.
        title.setTitleRightImageView(getResources().getDrawable(R.drawable.title_bar_arrow_down_black), new View.OnClickListener() {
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
                // Ignores an index past the end of cityList, which can be replaced by
                // getOpenCitySuccess.
                if (options1 >= cityList.size()) {
                    return;
                } else {
                    // isUserSetCity is set even when the pick matches the current title, so a
                    // later getOpenCity reply will not override the user's choice.
                    isUserSetCity = true;
                    // Picking the city already shown does nothing, and an empty title also stops
                    // here. For example, with title 上海市, picking 上海市 returns, while picking 北京市
                    // retitles the screen and moves the map via changeCity.
                    if (TextUtils.isEmpty(titleString) || titleString.contains(cityList.get(options1))) {
                        return;
                    } else {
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

                LocationInfor backLocationInfor = locationInfors.get(position);

                // isClickItemResponsed blocks double taps. It is cleared here and set back when
                // the landmark request answers or saveAndFinish runs, so a second tap during the
                // request is ignored.
                if (isClickItemResponsed) {
                    isClickItemResponsed = false;
                    double lng = backLocationInfor.getLng();
                    double lat = backLocationInfor.getLat();
                    String name = backLocationInfor.getName();
                    String address = backLocationInfor.getAddress();
                    long landmarkId = backLocationInfor.getLandmarkId();
                    // The returned entry carries the city shown in the title rather than whatever
                    // the query result held.
                    backLocationInfor.setCity(titleString);
                    // Origin 1 entries with a positive landmark id are saved and returned. Those
                    // without one are added as landmarks first. Any other entry just closes the
                    // screen.
                    if (backLocationInfor.getOrigin() == 1) {
                        if (landmarkId > 0) {
                            saveAndFinish(backLocationInfor);
                        } else {
                            addLandmark(backLocationInfor, lng, lat, address, name);
                        }

                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: a result of 1 from a started screen closes this
        // one as well, and other codes leave it open.
        switch (resultCode) {
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Registers a chosen place that has no landmark id. sb builds a query string of the same lng,
     * lat, address, name and ak values, in that order, and SignatureTool turns it into the sn
     * parameter. Changing the posted values without changing sb the same way makes sn disagree
     * with what is sent.
     */
    private void addLandmark(final LocationInfor backLocationInfor, final double lng, final double lat, final String address, final String name) {
        String url = UrlProvider.getFullUrl("api/rest/addLandmark.do");

        StringBuffer sb = new StringBuffer();
        sb.append("lng=" + lng)
                .append("&lat=" + lat)
                .append("&address=" + URLEncoder.encode(address))
                .append("&name=" + URLEncoder.encode(name))
                .append("&ak=" + URLEncoder.encode(SignatureTool.getInstance().getPublicKey(this)));
        // backLocationInfor is passed through into(), so the success and failure callbacks receive
        // the same entry object that was tapped.
        RequestBuilder.obtain().postJson().setUrl(url)
                .addParam("lng", lng)
                .addParam("lat", lat)
                .addParam("address", URLEncoder.encode(address))
                .addParam("name", URLEncoder.encode(name))
                .addParam("ak", URLEncoder.encode(SignatureTool.getInstance().getPublicKey(this)))
                .addParam("sn", URLEncoder.encode(SignatureTool.getInstance().getParamSN(this, sb.toString())))
                .addParam("t", 5)
                .into(this, "addLandmark", backLocationInfor).buildJsonRequest(AddLandmarkDate.class).send();
    }

    @NetworkCallback(name = "addLandmark", type = ResponseType.SUCCESS)
    public void addLandmarkSuccess(AddLandmarkDate addLandmarkDate, LocationInfor backLocationInfor) {
        // A reply with status false shows the server message and leaves the screen open. On
        // success, the id from getParentID becomes the entry's landmark id before the entry is
        // saved.
        if (addLandmarkDate.isStatus()) {
            backLocationInfor.setLandmarkId(addLandmarkDate.getData().getParentID());
            saveAndFinish(backLocationInfor);
        } else {
            Toast.makeText(this, addLandmarkDate.getMessage(), Toast.LENGTH_SHORT).show();

        }
        // Reset on both outcomes so another row can be tapped.
        isClickItemResponsed = true;
    }

    @NetworkCallback(name = "addLandmark", type = ResponseType.FAILED)
    public void addLandmarkFailed(CommonError commonError, LocationInfor backLocationInfor) {
        Toast.makeText(this, commonError.getMessage(), Toast.LENGTH_SHORT).show();
        isClickItemResponsed = true;
    }

    /**
     * Store key used for the result when referType is not 0.
     */
    private final static String SETLANDMARKINFO = "native_store_landmarkInfo";

    private void saveAndFinish(final LocationInfor backLocationInfor) {
        //主页回传方式
        if (referType == 0) {
            Landmark backLandmark = new Landmark();
            backLandmark.setId(backLocationInfor.getLandmarkId());
            backLandmark.setLandmarkId("" + backLocationInfor.getLandmarkId());
            backLandmark.setName(backLocationInfor.getName());
            backLandmark.setAddress(backLocationInfor.getAddress());
            backLandmark.setLat("" + backLocationInfor.getLat());
            backLandmark.setLng("" + backLocationInfor.getLng());
            backLandmark.setCity(backLocationInfor.getCity());
            backLandmark.setCityName(backLocationInfor.getCity());
            backLandmark.setDistance(backLocationInfor.getDistance());
            backLandmark.setCommunityID(backLocationInfor.getCommunityID());
            backLandmark.setCityCode(backLocationInfor.getCityCode());
            backLandmark.setDist(backLocationInfor.getDist());
            backLandmark.setGeometryType(backLocationInfor.getGeometryType());
            backLandmark.setType(backLocationInfor.getType());
            backLandmark.setLandmarkName(backLocationInfor.getName());

            director.setLandmark(backLandmark, 2);
            // finish_address is broadcast so any watcher of that tag closes too; this activity
            // watches it itself once the search page has been opened with referType 0.
            SActionManager.getInstance().triggerAction("finish_address", null);
            isClickItemResponsed = true;
            finish();
        } else {
            // Every other referType saves the whole entry as JSON. finish waits for the async save
            // callback, so the screen closes only after the store reports back.
            String locationInfoString = JSON.toJSONString(backLocationInfor);
            DataProcess.getInstance().saveAsync(this, SETLANDMARKINFO, locationInfoString, new AsyncResultNotice() {
                @Override
                public void processFinish(final Object resultData) {
                    finish();
                }
            });
            isClickItemResponsed = true;
        }
    }

    private boolean isClickItemResponsed = true;

    //搜索位置接口请求
    private double longitudeCache;
    /**
     * Centre of the last request, compared with the next one to skip repeats. onTrigger also uses
     * it to retry after a network change.
     */
    private double latitudeCache;
    private boolean isLastSuc;
    /**
     * Stops mLocClient first so a later fix cannot override the point being queried. If the point
     * equals the cached one and the last load showed a list, the list is just shown again.
     * Otherwise the cache is updated and a request is sent. For example, two pans settling on the
     * same centre after a success send only one request, while a failed load at that point is
     * retried because isLastSuc is false.
     */
    private void loadNewLocationInfo(boolean isInit, double longitude,double latitude) {
        mLocClient.stop();
        if (longitude == longitudeCache && latitude == latitudeCache && isLastSuc) {
           showListView();
        } else {
            isLastSuc = false;
            showMapLoading();
            longitudeCache = longitude;
            latitudeCache = latitude;
            // Requests up to 20 places around the point; isInit travels through into() to both
            // callbacks.
            String url = UrlProvider.getLandmarkUrl() + "?count=20&lat=" + latitude + "&lng=" + longitude;
            RequestBuilder.obtain().setUrl(url).into(this, "loadNewLocationInfo", isInit).buildJsonRequest(LocationsData.class).send();
        }
    }

    @NetworkCallback(name = "loadNewLocationInfo", type = ResponseType.SUCCESS)
    public void loadNewLocationInfoSuccess(LocationsData locationsData, boolean isInit) {
        hideMapLoading();
        if(isInit){
            List<LocationInfor> locationInfos1 = locationsData.getEntry();
        }
        getLocationUpdataList(locationsData.getEntry());
        // Cleared after the first answer, so isNotServiceCity shows its city-switch toast only
        // from the second load on.
        isFirst = false;
    }

    @NetworkCallback(name = "loadNewLocationInfo", type = ResponseType.FAILED)
    public void loadNewLocationInfoError(CommonError commonError, boolean isInit) {
        hideMapLoading();
        // When the network is down, the screen also starts watching NetWorkChange, and onTrigger
        // retries the cached point.
        if (director.isNetworkAvailable()) {
            showTextContent(SERVICEERROR);
        } else {
            showTextContent(NONETWORK);
            SActionManager.getInstance().registerActionWatch(this, "NetWorkChange");
        }
        isFirst = false;

    }

    private void getOpenCity() {
        String url = UrlProvider.getUrlPrefix() + "/shop/city/getOpenCity?organizeId=" + Constants.getOidParam();
        RequestBuilder.obtain().setUrl(url).into(this, "getOpenCity").buildJsonRequest(OpenCityResponse.class).send();
    }

    @NetworkCallback(name = "getOpenCity", type = ResponseType.SUCCESS)
    public void getOpenCitySuccess(OpenCityResponse cityResponse) {
        // A false status or an empty entry list keeps the current cities, so the seeded five stay
        // in use.
        if (cityResponse.isStatus()) {
            if (cityResponse.getEntry() != null && cityResponse.getEntry().size() > 0) {
                cityList.clear();
                CityInforList.clear();
                for (CityInfor city : cityResponse.getEntry()) {
                    // Nameless cities are skipped in both lists together, keeping their indices
                    // aligned.
                    if (TextUtils.isEmpty(city.getName())) {
                        continue;
                    }
                    cityList.add(city.getName());
                    CityInforList.add(city);
                }
                pvOptions.setPicker(cityList);
                //如果当前城市没有在返回的城市列表里面，需要直接选择一个开通城市显示
                if (locationCity != null && isGetLocationCity && !isUserSetCity) {
                    setTitleCity();
                }
            }

        }
    }

    @NetworkCallback(name = "getOpenCity", type = ResponseType.FAILED)
    public void getOpenCityFailed(CommonError commonError) {
        // A failed request only logs; the picker keeps whatever cities it already had.
        SLog.w(MapActivity.class.getName(), "getOpenCity_onError");
    }

    /**
     * Placeholder title. The edit click refuses to open the search page while the title equals it.
     */
    private String titleString = "选择城市";
    private boolean isUserSetCity;

    /**
     * Keeps the titleString field and the visible title in step; other methods read the field.
     */
    private void setTitle(String string) {
        titleString = string;
        title.setTitle(titleString);
    }

    /**
     * Rebuilds the list from a query result. The first entry's city is checked against the title,
     * and if it is not an open city the list stays empty and the not-serviced message is shown.
     * Otherwise each entry with a name, an address and positive coordinates is kept. The first
     * kept entry is labelled as the current position, and a later one is dropped when it shares
     * that entry's name or its address.
     */
    private void getLocationUpdataList(List<LocationInfor> locationInforList) {
        locationInfors.clear();

        if (locationInforList != null && (locationInforList.size() != 0)) {
            String locationResultCity = locationInforList.get(0).getCity();
            if (isNotServiceCity(titleString, locationResultCity)) {
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return;
            }
            for (int i = 0; i < locationInforList.size(); i++) {
                LocationInfor backLocationInfor = locationInforList.get(i);
                String name = backLocationInfor.getName();
                String address = backLocationInfor.getAddress();
                double lng = backLocationInfor.getLng();
                double lat = backLocationInfor.getLat();
                long landmarkId = backLocationInfor.getLandmarkId();
                // Origin 0 is raised to 1 so the click handler will act on the entry.
                if (backLocationInfor.getOrigin() == 0) {
                    backLocationInfor.setOrigin(1);
                }
                if (!TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(address) && lng > 0 && lat > 0) {
                    if (locationInfors.size() == 0) {
                        backLocationInfor.setTypeViewName("当前位置");
                    }

                    if (locationInfors.size() >= 1) {
                        if (!locationInfors.get(0).getName()
                                .equals(backLocationInfor.getName())
                                && !locationInfors.get(0).getAddress()
                                .equals(backLocationInfor.getAddress())) {

                            locationInfors.add(locationInforList.get(i));
                        }

                    } else {
                        locationInfors.add(locationInforList.get(i));
                    }
                }
            }


        }
        // showListView runs first and marks the load successful. The checks after it then replace
        // the list with a message when the result was null or nothing was kept, and
        // showTextContent sets isLastSuc back to false.
        showListView();
        if(locationInforList == null){
            showTextContent(SERVICEERROR);
        }else if(locationInforList.size() == 0 || locationInfors.size() == 0){
            showTextContent(NOSHOPS);
        }

    }

    //如果定位的城市不在服务城市当中。需要直接定位到一个开通城市
    private boolean isNotServiceCity(String titleString, String locationResultCity) {

        // An empty result city counts as not serviced. When the result city contains the title,
        // the title stands. Otherwise the result city becomes locationCity and setTitleCity looks
        // for an open city it contains. For example, with title 北京市 and result 上海市 open, the title
        // becomes 上海市 and this returns false.
        if(TextUtils.isEmpty(locationResultCity)){
            return true;
        }
        if (locationResultCity.contains(titleString)) {
            return false;
        } else {
            locationCity = locationResultCity;
           if(!setTitleCity()){
               return true;
           }else{
               if(!isFirst){
                   // Uses this.titleString because the parameter shadows the field, and only the
                   // field holds the title that setTitleCity just set.
                   Toast.makeText(MapActivity.this, "已切换至:"+this.titleString, Toast.LENGTH_SHORT).show();
               }
               return false;
           }
        }

    }

    /**
     * True until the first place query answers, either way.
     */
    private boolean isFirst = true;
    /**
     * False while a load or fix is pending; gates opening the search page.
     */
    private boolean isCanSearch = true;
    /**
     * Taken from the bridged data; 0 selects the Director return path in saveAndFinish and the
     * finish_address watch.
     */
    private int referType;
    /**
     * City named by the bridged data, the home landmark or a query result, matched against open
     * cities by setTitleCity.
     */
    private String locationCity = "";
    //返回真的时候，表示设置了城市（主页传来的城市不一定在开通城市里面，可以直接切换到开通的城市）
    private boolean setTitleCity(){
        //判断当前城市包含否在返回城市列表里面，当前选择的城市在这里面，肯定包含在列表里面，所以反着判断
        if (!TextUtils.isEmpty(locationCity) && !TextUtils.isEmpty(titleString) && locationCity.contains(titleString)) {
            setTitle(titleString);
            return true;
        }else{
            // The open cities are scanned in order, and the first one contained in locationCity
            // becomes the title. i counts cities passed before a match, so i equal to the list
            // size means none matched. For example, with [北京市, 上海市] and 杭州市, i becomes 2 and the
            // title resets to the placeholder, returning false. With an empty cityList the loop
            // never runs, i stays 0, and the method returns true.
            int i = 0;
            for (String openCityString : cityList) {
                if (!TextUtils.isEmpty(locationCity) && locationCity.contains(openCityString)) {
                    setTitle(openCityString);
                    break;
                }
                i++;
            }
            if (i != 0 && i == cityList.size()) {
                setTitle("选择城市");
                showTextContent(CITYISNOTSERVICE);
                return false;
            }

        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Set when the no-location dialog sent the user off-screen; on return, one new fix is
        // requested.
        if (isShowNoLocationDialog) {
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
        // Listeners are removed and both clients stopped before the map view is destroyed and the
        // fields nulled. The listeners check mMapView for null and getLocation checks mLocClient,
        // so late calls do nothing.
        SActionManager.getInstance().unregisterActionWatch(this);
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
        networkManager = null;
        super.onDestroy();
    }

    private void initBaiduListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only a settled map triggers work; intermediate frames during a pan are ignored.
                updateMapState(mapStatus);
            }
        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(final MotionEvent event) {
                // Only a drag marks the map as moved by the user and stops the device fix. Camera
                // moves from updateMap or changeCity leave isMapTouched false, so they don't start
                // a query in updateMapState.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
                    isMapTouched = true;
                    mLocClient.stop();

                }
            }
        });
    }

    //获取中心点坐标
    private void updateMapState(MapStatus mMapStatus) {
        LatLng Point = mMapStatus.target;
        // A settled centre is queried only after a user drag. The flag is cleared once the query
        // is sent, so the next programmatic move does not query again. Points with a zero or
        // negative coordinate are ignored and leave the flag set.
        if (Point != null && isMapTouched) {
            double longitude = Point.longitude;
            double latitude = Point.latitude;
            if(longitude > 0 && latitude > 0){
                loadNewLocationInfo(false,longitude,latitude);
                isMapTouched = false;
            }

        }

    }

    /**
     * Set when the user chose to leave for location settings, so onResume requests a fix once on
     * return.
     */
    private boolean isShowNoLocationDialog;
    /**
     * Set after the first usable device fix, allowing a later getOpenCity reply to re-check the
     * title.
     */
    private boolean isGetLocationCity;

    /**
     * Starts continuous fixes and shows the loader. It clears isMapTouched so the camera move
     * caused by the coming fix cannot also trigger a query from updateMapState.
     */
    private void getLocation() {
        if (mLocClient == null) {
            return;
        }
        mLocClient.start();
        if (networkManager != null) {
            networkManager.cancel();
        }
        isCanSearch = false;
        setOKButtonClickable();
        isMapTouched = false;
        showMapLoading();
    }


    /**
     * Falls back to a device fix when Director has no landmark, or when its lat and lng are not
     * both positive; an empty string stays 0. Double.parseDouble throws NumberFormatException on a
     * non-numeric value.
     */
    private void getHomePageLocation(){
        if(director != null && director.getLandmark() != null){
            double latitude = 0;
            if (!TextUtils.isEmpty(director.getLandmark().getLat())) {
                latitude = Double.parseDouble(director.getLandmark().getLat());
            }
            double longitude = 0;
            if (!TextUtils.isEmpty(director.getLandmark().getLng())) {
                longitude = Double.parseDouble(director.getLandmark().getLng());
            }

            if(latitude > 0 && longitude > 0){
                updateMap(longitude,latitude);
                mapInfo = new LocationInfor();
                mapInfo.set(director.getLandmark());
                mapInfo.setOrigin(1);
                locationCity = mapInfo.getCity();
                setTitleCity();
                loadNewLocationInfo(true,longitude,latitude);
                // onlyLocClient is started so the user's own position still shows on the map
                // without moving it away from the landmark.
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

    private LocationClient onlyLocClient;

    private LocationClient mLocClient;
    // 用户是否手动移动过地图
    private boolean isMapTouched;

    /**
     * Handles fixes from mLocClient: it draws the position, centres the map, and then either
     * reports that no location was found or queries places around the fix and saves it in
     * preferences.
     */
    public class LocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Search is unlocked before any check, so even a null fix ends the locked state.
            isCanSearch = true;
            setOKButtonClickable();
            if (location == null || mMapView == null) {
                hideMapLoading();
                return;
            }


            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            updateMap(longitude,latitude);

            // A fix whose coordinates equal Double.MIN_VALUE is treated as failed; updateMap has
            // already run with those values.
            if(latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE){
                SLog.d("nyb", "updateLocation error, 4.9E-324");
                // While the no-network dialog is showing, nothing more is done and the client
                // keeps scanning.
                if (noNetSDialog != null && noNetSDialog.isShowing()) {
                    return;
                }
                mLocClient.stop();
                setTitle("选择城市");
                showTextContent(CHOICECITY);
                if (noLocationDialog != null && noLocationDialog.isShowing()) {
                    return;
                }
                // A new dialog is built only if none is showing. Choice 1 sets
                // isShowNoLocationDialog before calling NewPageGenerator.startSystemLocation, so
                // onResume retries. Choice 2 does nothing.
                noLocationDialog = new SDialog(MapActivity.this, 9);
                noLocationDialog.setDialogListener(new SDialog.DialogListener() {
                    @Override
                    public void whichClick(int which) {
                        switch (which) {
                            case 1:
                                isShowNoLocationDialog = true;
                                NewPageGenerator.startSystemLocation(MapActivity.this);
                                break;
                            case 2:
                                return;
                        }
                    }
                });
            }else{
                // The fix is stored in preferences as strings even when it is not positive and so
                // was not queried.
                isShowNoLocationDialog = false;
                isGetLocationCity = true;
                if(longitude > 0  && latitude > 0){
                    loadNewLocationInfo(false,longitude,latitude);
                }
                mLocClient.stop();
                PreferenceProvider.instance(MapActivity.this).setBaiduLocation(longitude + "", latitude + "");
            }

        }
    }

    //通过城市名称，切换百度地图经纬度坐标
    private void changeCity(String titleString) {
        // Moves the map to the first city whose name contains the picked name and queries places
        // there at zoom 13, wider than the 17 used by updateMap. If none matches, nothing moves.
        // Each cityInfor must have a non-null name.
        for (CityInfor cityInfor : CityInforList) {
            if (cityInfor != null && cityInfor.getName().contains(titleString)) {
                double longitude = cityInfor.getLng();
                double latitude = cityInfor.getLat();
                /**
                 * 更新地图位置
                 */
                LatLng latLng = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(13.0f);
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
                mBaiduMap.animateMapStatus(u);
                loadNewLocationInfo(false,longitude,latitude);

                break;
            }
        }
    }

    /**
     * Only animates the camera to the point at zoom 17. It sends no query, because isMapTouched is
     * not set by a programmatic move.
     */
    private void updateMap(double longitude, double latitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(17.0f);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(builder.build());
        mBaiduMap.animateMapStatus(u);

    }
    /**
     * Takes one fix, draws it and stores it, then stops; it never recentres the map or queries
     * places.
     */
    public class OnlyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            onlyLocClient.stop();
            PreferenceProvider.instance(MapActivity.this).setBaiduLocation(location.getLongitude() + "", location.getLatitude() + "");
        }
    }

    //返回键弹窗取消
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            // While the city picker is open, Back only closes it and returns false; otherwise
            // normal Back handling applies.
            if (pvOptions != null && pvOptions.isShowing()) {
                pvOptions.dismiss();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTrigger(String tag, SActionMessage sActionMessage) {
        if ("finish_address".equals(tag)) {
            finish();
        } else if ("NetWorkChange".equals(tag)) {
            // The retry runs only when a point was cached and the screen is still open; the cached
            // point is reused even if the map has moved.
            if (longitudeCache > 0 && latitudeCache > 0 && !isFinishing()) {
                loadNewLocationInfo(false,longitudeCache,latitudeCache);
            }
        } else if ("finish_map".equals(tag)) {
            // finish_map 在此不做处理
        }
    }

    /**
     * searchHere requests a new device fix. edit opens SearchPlaceActivity only when a real city
     * is in the title and no load is running. Before starting it, the screen watches
     * finish_address for referType 0 or finish_map otherwise, and request code 1 lets
     * onActivityResult close this screen on result 1.
     */
    class ChoiceLocationOnClickListener implements
            android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == searchHere) {
                getLocation();
            } else if (v == edit) {
                // Tapping edit also re-enables list taps, clearing any block left by an earlier
                // tap.
                isClickItemResponsed = true;
                if (!TextUtils.isEmpty(titleString) && !titleString.equals("选择城市")) {
                    if(isCanSearch){
                        if (referType == 0) {
                            SActionManager.getInstance().registerActionWatch(MapActivity.this, "finish_address");
                        }else{
                            SActionManager.getInstance().registerActionWatch(MapActivity.this, "finish_map");
                        }
                        Intent intent = new Intent(MapActivity.this, SearchPlaceActivity.class);
                        intent.putExtra("title", titleString);
                        intent.putExtra("referType", referType);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(0, 0);
                    }
                } else {
                    Toast.makeText(MapActivity.this, SUBMITWITHOUTCITY, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Kept so the location listener can tell whether the no-location dialog is still showing and
     * avoid opening another.
     */
    private SDialog noLocationDialog;

}
