/*
 * Lets the user pick the current location from their address book, shown as a panel over a dark
 * backdrop. On create it fades the backdrop in, shows a spinning loading state and requests the
 * addresses for the Director's current landmark id; the response either fills the shared list or
 * shows an error panel. Tapping an address turns it into a Landmark, stores it in the Director,
 * reports the choice to the server, then slides the white panel away and finishes after one
 * second. On each resume, an address that the add-address page left under GETNEWADDRESS is put at
 * the top of the list. Every finish triggers "action_open_address" and turns off the window
 * transition.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldavik.glue.SActionManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.adapter.ChoiceAddressAdapter;
import com.raldavik.sjlh.app.main.model.Address;
import com.raldavik.sjlh.app.main.model.AddressData;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.OnResponseListener;
import com.raldavik.sjlh.app.main.module.glue.AsyncResultNotice;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：选择定位地址
 */
public class ChoiceAddressActivity extends Activity{

    public static final int OPEN_CHOICE_ADDRESS = 200;
    /**
     * Result codes set just before finishing, so the caller can tell which button closed the page.
     */
    public static final int OPEN_MSG = 300;
    public static final int OPEN_SEARCH = 301;
    /**
     * Response code that makes the error panel open the login page when tapped.
     */
    public static final int ERROR_CODE_IS_NOT_LOGIN = 10212;
    private View openMap;
    private View addAddress;
    private ListView choiceAddressListView;
    private View choiceAddressBgWhite;
    private View choiceAddressBgBlack;
    private View choiceAddressWarm;
    private TextView choiceAddressWarmContent;
    private ImageView choiceAddressWarmIcon;
    /**
     * Set on the first call to closeWithAnimation, so repeated taps start the exit animation only
     * once.
     */
    private boolean isExiting;
    private Director director;
    /**
     * Both messages stay empty until initData fills them in.
     */
    private String SERVICEERROR = "";
    private String NONETWORK = "";
    private ChoiceAddressAdapter choiceAddressAdapter;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged so the ListView shows the change.
     */
    private ArrayList<Address> list = new ArrayList<>();
    /**
     * DataProcess key under which a newly created address waits as a JSON string.
     */
    private static final String GETNEWADDRESS = "native_store_new_address";
    private boolean isClickItemResponsed = true; // 在连续快速点击列表的情况下，该标记能够防止连续的页面跳转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_address);
        // initView must come first, because initData starts animations on the views and attaches
        // the adapter that the listeners use.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        openMap = (View) findViewById(R.id.choice_address_open_map);
        addAddress = (View) findViewById(R.id.choice_address_add_address);
        choiceAddressListView = (ListView) findViewById(R.id.choice_address_listView);
        choiceAddressBgWhite = findViewById(R.id.choice_address_bg_white);
        choiceAddressBgBlack = findViewById(R.id.choice_address_bg_black);
        choiceAddressWarm = findViewById(R.id.choice_address_warm);
        choiceAddressWarmContent = (TextView) findViewById(R.id.choice_address_warm_content);
        choiceAddressWarmIcon = (ImageView) findViewById(R.id.choice_address_warm_icon);
    }

    private void initData() {
        // Fades the dark backdrop from transparent to opaque over 300 ms; fillAfter keeps it
        // opaque after the animation ends.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        choiceAddressBgBlack.startAnimation(alpha);

        SERVICEERROR = "服务器被玩坏了!!!";
        NONETWORK = getResources().getString(R.string.no_network);
        director = Director.getInstance(this);
        choiceAddressAdapter = new ChoiceAddressAdapter(this, list);
        choiceAddressListView.setAdapter(choiceAddressAdapter);
        getAddress();
    }

    private void getAddress() {
        // The loading spinner stays until one of the response branches replaces it with the list
        // or an error.
        showLoading();
        MainNetworkUtil.getAddress(this, director.getLandmarkId(), new OnResponseListener<AddressData>(AddressData.class) {
            @Override
            public void onResponse(AddressData data) {
                // The list is cleared on every response, and each branch notifies the adapter, so
                // old entries never linger next to a new error.
                list.clear();
                if (data != null && data.isStatus()) {
                    List<Address> res = data.getEntry();
                    for (Address r:res) {
                        list.add(r);
                    }
                    choiceAddressAdapter.notifyDataSetChanged();
                    showListView();
                } else if (data != null && !data.isStatus()) {
                    choiceAddressAdapter.notifyDataSetChanged();
                    showTextContent(data.getMessage(), data.getResponseCode());

                } else {
                    choiceAddressAdapter.notifyDataSetChanged();
                    showTextContent(SERVICEERROR);
                }
            }

            @Override
            public void onError(String msg) {
                // A failed request shows "no network" only when the Director reports no
                // connection; otherwise it shows the server message. The list is left as it was.
                if (director.isNetworkAvailable()){
                    showTextContent(SERVICEERROR);
                }else{
                    showTextContent(NONETWORK);
                }
            }
        });
    }

    private void initListener() {
        choiceAddressListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tells the adapter that the user has touched the list. Returning false lets the
                // ListView still scroll and deliver item clicks.
                choiceAddressAdapter.setTouched(true);
                return false;
            }
        });
        openMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开地图页
                Intent intent = new Intent(ChoiceAddressActivity.this, MapActivity.class);
                // The map page replaces this one, so Back does not come back here.
                startActivity(intent);
                finish();
            }
        });
        choiceAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes list directly, because the adapter is built on the same
                // list.
                Address address = list.get(i);
                if (isClickItemResponsed) {
                    isClickItemResponsed = false;
                    saveAndFinish(address);
                }
            }
        });
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-address page from the "insert_address" config URL; its result
                // comes back through GETNEWADDRESS in onResume.
                String uir = UrlProvider.getConfigUrl(ChoiceAddressActivity.this,"insert_address");
                NewPageGenerator.startNewPage(ChoiceAddressActivity.this, uir);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which picks up an address added while the add-address page was in
        // front.
        DataProcess.getInstance().getAsync(this, GETNEWADDRESS, new AsyncResultNotice() {
            @Override
            public void processFinish(final Object result) {
                if (result != null && result instanceof String) {
                    // The list and adapter are changed only on the UI thread, so the work is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any parse failure is swallowed. The key is deleted either way,
                                // so the same address is not inserted again on the next resume.
                                Address address = JSON.parseObject(
                                        (String) result, Address.class);
                                if (address != null) {
                                    // Index 0 puts the new address at the top.
                                    list.add(0, address);
                                    choiceAddressAdapter.notifyDataSetChanged();
                                }
                            }catch (Exception o){}
                            DataProcess.getInstance().deleteBykey(ChoiceAddressActivity.this, GETNEWADDRESS);
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches to the error panel and stops the loading spin. The click listener is set or cleared
     * on every call, so a login link from an earlier error does not carry over to a later one.
     */
    private void showTextContent(String string,int errorCode) {
        choiceAddressListView.setVisibility(View.GONE);
        choiceAddressWarm.setVisibility(View.VISIBLE);
        choiceAddressWarmIcon.clearAnimation();
        choiceAddressWarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.choice_address_error));
        choiceAddressWarmContent.setText(string);
        if (errorCode == ERROR_CODE_IS_NOT_LOGIN) {
            choiceAddressWarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, ChoiceAddressActivity.this);
                    finish();
                }
            });
        }else {
            choiceAddressWarm.setOnClickListener(null);
        }
    }

    private void showTextContent(String string) {
        // Code 0 never equals ERROR_CODE_IS_NOT_LOGIN, so this form never links to login.
        showTextContent(string, 0);

    }

    /**
     * Loading state: hides the list and spins the icon; the linear interpolator keeps the spin
     * speed constant.
     */
    private void showLoading() {
        choiceAddressListView.setVisibility(View.GONE);
        choiceAddressWarm.setVisibility(View.VISIBLE);
        choiceAddressWarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.map_loading));
        choiceAddressWarmContent.setText("正在获取地址簿 ...");
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        choiceAddressWarmIcon.setAnimation(rotate);
    }

    private void showListView() {
        choiceAddressListView.setVisibility(View.VISIBLE);
        choiceAddressWarm.setVisibility(View.GONE);
        choiceAddressWarmIcon.clearAnimation();
    }

    /**
     * Its public (View) signature is the form used for click handlers named in layout XML.
     */
    public void openMSG(View v) {
        setResult(OPEN_MSG);
        finish();
    }

    public void openSearch(View v) {
        setResult(OPEN_SEARCH);
        finish();
    }

    public void close(View v) {
        finish();
    }

    /**
     * Copies the address into a Landmark. bdll_corrected_id gives both the numeric id and the
     * string landmark id, and the full address joins part1 and part2 with no separator, so "A" and
     * "B" become "AB". The name comes from part1 only, and lat/lng are stored as strings.
     */
    private void saveAndFinish(Address address) {
        Landmark landmark = new Landmark();
        landmark.setId(address.getBdll_corrected_id());
        landmark.setLandmarkId(address.getBdll_corrected_id() +"");
        landmark.setCity(address.getCity());
        landmark.setLandmarkCity(address.getCity());
        landmark.setAddress(address.getAddress_part1() + address.getAddress_part2());
        landmark.setName(address.getAddress_part1());
        landmark.setLandmarkName(address.getAddress_part1());
        landmark.setLat(address.getLat()+"");
        landmark.setLng(address.getLng()+"");
        landmark.setDistance(address.getDistance());
        director.setLandmark(landmark, 0);
        // The exit animation starts here and finish follows 1000 ms later; the choice is sent to
        // the server meanwhile.
        closeWithAnimation();
        updateAddress(address.getId());
        isClickItemResponsed = true;
    }

    private void updateAddress(long id) {
        // Reports the chosen address id as a string; no response listener is passed.
        MainNetworkUtil.choicedAddress(this,id+"");
    }

    /**
     * Exit sequence: scrolls the white panel from 0 to its own height with an overshoot, fades the
     * backdrop from 0.6 to 0, and finishes after 1000 ms, the same length as
     * ANIMATION_DURATION_MS.
     */
    private void closeWithAnimation() {
        if (isExiting) {
            return;
        }
        isExiting = true;
        int close_height;
        // The height is read at tap time, when the panel has already been laid out.
        close_height = choiceAddressBgWhite.getHeight();
        Log.d("nyb", "close_height:" + close_height);
        // The Handler is created on the UI thread, so the scroll steps and the delayed finish run
        // there.
        Handler handler = new Handler();
        SmoothScrollRunnable smoothScrollRunnable =
            new SmoothScrollRunnable(handler, 0, close_height
        );
        // Tension 2 makes the scroll go past the panel height and settle back; the interpolation
        // still ends at exactly 1.0, so the target is reached.
        smoothScrollRunnable.setInterpolator(new OvershootInterpolator(2));
        handler.post(smoothScrollRunnable);
        AlphaAnimation alpha = new AlphaAnimation(0.6f, 0);
        alpha.setDuration(1000);
        alpha.setFillAfter(true);
        choiceAddressBgBlack.startAnimation(alpha);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }






    /**
     * 更新标题位置
     */
    private void setHeaderScroll(int y) {
        // scrollTo shifts the panel's content by y; at y equal to the panel height the content has
        // moved fully out of its bounds.
        choiceAddressBgWhite.scrollTo(0, y);
    }


    @Override
    public void finish() {
        // Runs on every way out, including the message, search, close and map actions.
        SActionManager.getInstance().triggerAction("action_open_address",null);
        super.finish();
        // Called after super.finish to remove the window transition, so only this page's own
        // animation is seen.
        overridePendingTransition(0,0);
    }

    /**
     * Steps the white panel's scroll from scrollFromY to scrollToY by reposting itself on the
     * handler until it reaches the target.
     */
    final class SmoothScrollRunnable implements Runnable {
        static final int ANIMATION_DURATION_MS = 1000;
        /**
         * Used as the delay in milliseconds between frames; 16 ms is about 60 frames a second.
         */
        static final int ANIMATION_FPS = 16;

        private final Handler handler;
        private Interpolator interpolator;
        private final int scrollToY;
        private final int scrollFromY;

        private boolean continueRunning = true;
        /**
         * -1 marks that no frame has run yet.
         */
        private long startTime = -1L;
        private int currentY = -1;

        public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
            this.handler = handler;
            this.scrollFromY = fromY;
            this.scrollToY = toY;
        }

        public void setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        private Interpolator getInterpolator() {
            return interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
        }

        @Override
        public void run() {

            // The first run only records the start time. currentY stays -1, which differs from any
            // target of 0 or more, so the runnable reposts itself.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                /**
                 * Normalize our current time position to a value between 0 and
                 * 1000.0. 1000.0 is full scroll position...
                 */
                long normalTime = (1000L * (System.currentTimeMillis() - startTime))
                        / ANIMATION_DURATION_MS;
                // With a 1000 ms duration the normalized time equals the elapsed milliseconds,
                // clamped to 0..1000; for example, 250 ms gives an interpolator input of 0.25.
                normalTime = Math.max(Math.min(normalTime, 1000L), 0L);

                // Example with from 0 and to 800: an interpolation of 0.5 gives deltaY -400 and
                // currentY 400, and an interpolation of 1.0 gives currentY 800, which ends the
                // loop.
                final int deltaY = Math.round((scrollFromY - scrollToY)
                        * getInterpolator().getInterpolation(normalTime / 1000f));
                currentY = scrollFromY - deltaY;
                setHeaderScroll(currentY);
            }

            // If we're not at the target Y, keep going...
            if (continueRunning && scrollToY != currentY) {
                handler.postDelayed(this, ANIMATION_FPS);
            }
        }

        public void stop() {
            // Clearing the flag and removing queued posts together ends the loop even if a frame
            // is already waiting.
            this.continueRunning = false;
            this.handler.removeCallbacks(this);
        }
    }
}
