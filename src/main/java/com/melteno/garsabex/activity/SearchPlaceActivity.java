/*
 * Lets the user search places within one city and pick one as a landmark. Every edit of the search
 * box cancels the previous request and starts a delayed getLocations query. Results are filtered
 * into locationInfors, the same list that backs the adapter, and the matching loading, hint, list
 * or no-result view is shown. A tapped item is saved directly when it is an address with a
 * positive id. Otherwise it is first registered through addLandmark to obtain an id. saveAndFinish
 * then hands the place to Director or stores it as JSON, depending on referType, sends a
 * statistics click event and closes.
 */
package com.melteno.garsabex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.ChoiceLocationAdapter;
import com.melteno.garsabex.model.AddLandmarkDate;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.LocationInfor;
import com.melteno.garsabex.model.LocationsData;
import com.melteno.garsabex.model.MapOriginData;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.ServiceInterface.MainNetworkUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.NetworkManager;
import com.melteno.garsabex.module.connection.ServiceInterface.OnResponseListener;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.STitle;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaceActivity extends BaseFragmentActivity {
    /**
     * Preference key under which the chosen location's JSON is saved when referType is not 0.
     */
    private static final String SETLANDMARKINFO = "native_store_landmarkInfo";
    private STitle title;
    private EditText edit;
    private ListView locationListView;
    private InputMethodManager imm;
    private ArrayList<LocationInfor> locationInfors;
    private ChoiceLocationAdapter choiceLocationAdapter;
    private LinearLayout searchWarm;
    private ImageView searchLoading;
    private ImageView searchPlaceCancel;
    private String searchContent;
    private View choiceLocationNoLocation;
    /**
     * These three toast messages hold empty strings until initDate loads them from resources.
     */
    private String SUBMITFAIL = "";
    private String SERVICEERROR = "";
    private String NONETWORK = "";
    /**
     * Passed as the delay argument of every getLocations call.
     */
    private int delayTime = 300;
    /**
     * City sent with each search, taken from the "title" extra.
     */
    private String city = "";
    /**
     * Gate that allows one item click at a time. It is cleared when handling starts and set again
     * on failure, on success or when the text changes.
     */
    private boolean isClickItemResponsed = true;
    /**
     * Default title, replaced in initDate by the "title" extra.
     */
    private String titleString = "选择城市";
    /**
     * Handle of the latest search; it is cancelled before a new query starts and when the text is
     * cleared.
     */
    private NetworkManager networkManager;
    /**
     * Read from the intent with default 0; it selects the branch in saveAndFinish.
     */
    private int referType;
    private Director director;
    /**
     * First-use hint overlay; addNotify shows it once and any text change hides it.
     */
    private View contentView;

    public SearchPlaceActivity() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three init steps depend on this order: initDate uses views found in initView, and
        // the listeners use fields filled by initDate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_place);
        initView();
        initDate();
        initListener();
    }

    private void initView() {
        title = (STitle) findViewById(R.id.choiceLocation_title);
        edit = (EditText) findViewById(R.id.choiceLocation_edit);
        locationListView = (ListView) findViewById(R.id.choiceLocation_locationListView);
        searchWarm = (LinearLayout) findViewById(R.id.search_warm);
        searchLoading = (ImageView) findViewById(R.id.search_loading);
        searchPlaceCancel = (ImageView) findViewById(R.id.search_place_cancel);
        contentView = findViewById(R.id.layout_notify_map);
    }

    private void initDate() {
        SUBMITFAIL = getResources().getString(R.string.submit_fail);
        SERVICEERROR = getResources().getString(R.string.service_error);
        NONETWORK = getResources().getString(R.string.no_network);
        title.setTitleMaxLength(12);
        title.setTitle(titleString);
        // The adapter wraps this exact list instance, so searchUpdataList's clear and add calls
        // become visible through notifyDataSetChanged.
        locationInfors = new ArrayList<LocationInfor>();
        choiceLocationAdapter = new ChoiceLocationAdapter(this, locationInfors);
        locationListView.setAdapter(choiceLocationAdapter);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The title is set twice: first with the default, then with the extra read here.
        titleString = getIntent().getExtras().getString("title");
        city = titleString;
        referType = getIntent().getExtras().getInt(
                "referType", 0);
        title.setTitle(titleString);
        director = ((OneApplication) getApplication()).getDirector();
        addNotify();
    }

    private void initListener() {
        title.setBackListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View v) {
                hideInput();
                finish();
            }
        });
        // Touching the list hides the keyboard; returning false leaves scrolling and item clicks
        // to the list itself.
        locationListView.setOnTouchListener(new View.OnTouchListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                return false;
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including the clear done by the cancel button. It reopens the
            // click gate and starts a search, or switches to the hint state when the trimmed text
            // is empty.
            @Override
            public void afterTextChanged(Editable s) {
                contentView.setVisibility(View.GONE);
                isClickItemResponsed = true;
                searchContent = s.toString().trim();
                loadNewLocationInfor(searchContent);
            }
        });
        searchPlaceCancel.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with "", which cancels any search and
                // shows the hint state.
                edit.setText("");
            }
        });
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The position indexes locationInfors directly because that list backs the
                // adapter.
                final LocationInfor locationInfor = locationInfors.get(position);
                if (isClickItemResponsed) {
                    isClickItemResponsed = false;
                    double lng = locationInfor.getLng();
                    double lat = locationInfor.getLat();
                    String name = locationInfor.getName();
                    String address = locationInfor.getAddress();
                    final long landmarkId = locationInfor.getId();
                    // Only an ADDRESS item with an id above 0 counts as an existing landmark; any
                    // other item is registered through addLandmark first.
                    if (locationInfor.getOrigin() == LocationInfor.ADDRESS && landmarkId > 0) {
                        saveAndFinish(locationInfor);
                    } else {
                        MainNetworkUtil.addLandmark(
                                SearchPlaceActivity.this,
                                lng, lat, address, name, new OnResponseListener<AddLandmarkDate>(AddLandmarkDate.class) {
                                    {
                                        if (Boolean.FALSE) {
                                            System.out.println(AntilazyLoad.class);
                                        }
                                    }

                                    @Override
                                    public void onResponse(AddLandmarkDate response) {
                                        // Only a positive ParentID is accepted. It replaces the
                                        // item's id before saving, so ParentID 57 becomes landmark
                                        // id 57.
                                        if (response != null && response.getData() != null && response.getData().getParentID() > 0) {
                                            locationInfor.setId(response.getData().getParentID());
                                            saveAndFinish(locationInfor);
                                        } else {
                                            // On failure the gate is reopened so the user can tap
                                            // again.
                                            Toast.makeText(SearchPlaceActivity.this, SUBMITFAIL, Toast.LENGTH_SHORT).show();
                                            isClickItemResponsed = true;
                                        }
                                    }

                                    @Override
                                    public void onError(String content) {
                                        Toast.makeText(SearchPlaceActivity.this, SUBMITFAIL, Toast.LENGTH_SHORT).show();
                                        isClickItemResponsed = true;
                                    }
                                }
                        );
                    }
                }
            }
        });
    }

    /**
     * 点击位置提示
     */
    private void addNotify() {
        // These activity-private preferences store "isFirst", which defaults to true. The hint
        // therefore appears only until the flag is committed as false, and commit writes
        // synchronously.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
        if (isFirst) {
            //添加到Editor对象中
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //存入键值对
            editor.putBoolean("isFirst", false);
            //提交
            editor.commit();
            contentView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) contentView.findViewById(R.id.map_notify_text);
            textView.setText(getCityContent(titleString));
            findViewById(R.id.map_notify_dismiss).setOnClickListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    contentView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Checks the city with contains in a fixed order and returns the first matching string: "上海市"
     * returns R.string.shanghai, an unmatched city returns other_city, and null or empty returns
     * "".
     */
    private String getCityContent(String city) {
        return TextUtils.isEmpty(city) ? "" :
                city.contains("北京") ? getResources().getString(R.string.beijing) :
                        city.contains("上海") ? getResources().getString(R.string.shanghai) :
                                city.contains("广州") ? getResources().getString(R.string.guangzhou) :
                                        city.contains("深圳") ? getResources().getString(R.string.shenzhen) :
                                                city.contains("杭州") ? getResources().getString(R.string.hangzhou) :
                                                        city.contains("苏州") ? getResources().getString(R.string.suzhou) : getResources().getString(R.string.other_city);
    }

    /**
     * 根据搜索的内容更新坐标列表
     */
    private void loadNewLocationInfor(String words) {
        if (!TextUtils.isEmpty(words)) {
            showMapLoading();
            // The earlier request is cancelled before the next one is started.
            if (networkManager != null) {
                networkManager.cancel();
            }
            networkManager = MainNetworkUtil.getLocations(this, city, words,
                    delayTime, new OnResponseListener<LocationsData>(LocationsData.class) {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }

                        @Override
                        public void onResponse(LocationsData response) {
                            // On success the list is refreshed first, then the spinner is stopped.
                            searchUpdataList(response.getData(), response.getExtra());
                            hideMapLoading();
                        }

                        @Override
                        public void onError(String content) {
                            hideMapLoading();
                            // The error toast depends on connectivity: a service-error message
                            // when the network is up, and a no-network message otherwise.
                            if (director.isNetworkAvailable()) {
                                Toast.makeText(SearchPlaceActivity.this, SERVICEERROR, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SearchPlaceActivity.this, NONETWORK, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } else {
            if (networkManager != null) {
                networkManager.cancel();
            }
            showTextContent();
        }
    }

    private void searchUpdataList(List<LocationInfor> list, MapOriginData mapOriginData) {
        // The list is cleared and refilled only when the response has at least one item and origin
        // data.
        if (list != null && list.size() != 0 && mapOriginData != null) {
            locationInfors.clear();
            for (int i = 0; i < list.size(); i++) {
                LocationInfor locationInforFromList = list.get(i);
                String name = locationInforFromList.getName();
                String address = locationInforFromList.getAddress();
                double lng = locationInforFromList.getLng();
                double lat = locationInforFromList.getLat();
                long id = locationInforFromList.getId();
                // Items marked LOCATION take over the origin reported by the response.
                if (locationInforFromList.getOrigin() == LocationInfor.LOCATION) {
                    locationInforFromList.setOrigin(mapOriginData.getOrigin());
                }
                boolean isGoogle = mapOriginData.getOrigin() == 2;
                // An item is kept only if it has a non-empty name and address, a longitude and
                // latitude both above 0, and an id above 0. The id rule is waived when the
                // response origin is 2. For example, id 0 with origin 1 is dropped, while id 0
                // with origin 2 is kept.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) && lng > 0 && lat > 0 && (id > 0 || isGoogle)) {
                    locationInfors.add(list.get(i));
                }
            }
            showListView();
        }
        // The no-result view appears when the response is empty or when every item failed the
        // filter.
        if (list == null || list.size() == 0 || locationInfors.size() == 0) {
            showNoLocationView();
        }
    }

    private void showNoLocationView() {
        // The ViewStub can be inflated only once, so the inflated view is cached and later calls
        // just show it again and update its text.
        if (choiceLocationNoLocation == null) {
            ViewStub noDataViewStub = (ViewStub) findViewById(R.id.choiceLocation_noLocation);
            choiceLocationNoLocation = noDataViewStub.inflate();
            choiceLocationNoLocation.findViewById(R.id.state_choiceLocation_noLocation_ok).setOnClickListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SearchPlaceActivity.this, FeedBackActivity.class);
                    // The feedback screen receives the current search text under "location".
                    i.putExtra("location", searchContent);
                    startActivity(i);
                }
            });
            ((TextView) choiceLocationNoLocation.findViewById(R.id.state_choiceLocation_noLocation_name)).setText(searchContent);
        } else {
            choiceLocationNoLocation.setVisibility(View.VISIBLE);
            ((TextView) choiceLocationNoLocation.findViewById(R.id.state_choiceLocation_noLocation_name)).setText(searchContent);
        }
        locationListView.setVisibility(View.GONE);
        searchWarm.setVisibility(View.GONE);
        searchLoading.setVisibility(View.GONE);
    }

    private void showTextContent() {
        if (choiceLocationNoLocation != null) {
            choiceLocationNoLocation.setVisibility(View.GONE);
        }
        locationListView.setVisibility(View.GONE);
        searchWarm.setVisibility(View.VISIBLE);
        hideMapLoading();
        // Hidden after hideMapLoading, which makes the cancel button visible, so this order leaves
        // it hidden in the empty-query state.
        searchPlaceCancel.setVisibility(View.GONE);
    }

    private void showMapLoading() {
        searchLoading.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at a constant speed.
        operatingAnim.setInterpolator(lin);
        searchLoading.startAnimation(operatingAnim);
        // The cancel button stays hidden while a search is loading.
        searchPlaceCancel.setVisibility(View.GONE);
    }

    private void hideMapLoading() {
        // The animation is cleared before hiding the spinner so it stops running.
        searchLoading.clearAnimation();
        searchLoading.setVisibility(View.GONE);
        searchPlaceCancel.setVisibility(View.VISIBLE);

    }

    private void hideInput() {
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private void showListView() {
        if (choiceLocationNoLocation != null) {
            choiceLocationNoLocation.setVisibility(View.GONE);
        }
        locationListView.setVisibility(View.VISIBLE);
        searchWarm.setVisibility(View.GONE);
        choiceLocationAdapter.notifyDataSetChanged();
        // Jumps back to the first row after each refresh.
        locationListView.setSelection(0);
    }

    private void saveAndFinish(LocationInfor locationInfor) {
        // With referType 0, the place is copied into a Landmark and handed to Director. The id is
        // also stored as a string landmarkId, lat and lng are turned into strings by
        // concatenation, and the city fills both city and cityName.
        if (referType == 0) {
            Landmark landmark = new Landmark();
            landmark.setId(locationInfor.getId());
            landmark.setLandmarkId(locationInfor.getId() + "");
            landmark.setName(locationInfor.getName());
            landmark.setAddress(locationInfor.getAddress());
            landmark.setLat(locationInfor.getLat() + "");
            landmark.setLng(locationInfor.getLng() + "");
            landmark.setCity(locationInfor.getCity());
            landmark.setCityName(locationInfor.getCity());
            landmark.setDistance(locationInfor.getDistance());
            landmark.setCommunityID(locationInfor.getCommunityID());
            landmark.setCityCode(locationInfor.getCityCode());
            landmark.setDist(locationInfor.getDist());
            landmark.setGeometryType(locationInfor.getGeometryType());
            landmark.setType(locationInfor.getType());
            landmark.setLandmarkName(locationInfor.getName());
            director.setLandmark(landmark, 1);
            SActionManager.getInstance().watchingAction("finish_address", null);
            isClickItemResponsed = true;
            // The statistics spm is built from the main-page referrer for this branch.
            String spm = STAgent.spliceSpm(this, UrlProvider.getMainPageReferrer(), "a_garsabex.b_addressSearchNative.c_0.d_addressList");
            String refer = UrlProvider.getSearchPlaceReferrer();
            STAgent.onClickEvent(this, spm, refer, locationInfor.getId(), null);
            finish();
        } else {
            // For any other referType, the whole LocationInfor is saved as JSON. The activity
            // closes only in the save callback, while the gate reset and the click event below run
            // at once.
            final String value = JSON.toJSONString(locationInfor);
            DataProcess.getInstance().saveAsync(this, SETLANDMARKINFO, value, new AsyncResultNotice() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void processFinish(Object result) {
                    SActionManager.getInstance().watchingAction("finish_map", null);
                    finish();
                }
            });

            isClickItemResponsed = true;
            String url = UrlProvider.getConfigUrl(this, "insert_address");
            String spm = STAgent.spliceSpm(this, url, "a_garsabex.b_addressSearchNative.c_0.d_addressList");
            String refer = UrlProvider.getNativeMapReferrer();
            STAgent.onClickEvent(this, spm, refer, locationInfor.getId(), null);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the reference to the latest search handle; cancel is not called here.
        networkManager = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 after super.finish turns off the closing transition animation.
        overridePendingTransition(0, 0);
    }
}
