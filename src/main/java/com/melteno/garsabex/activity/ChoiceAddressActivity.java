/*
 * Shows the user's address book as a list over a dimmed backdrop and lets them pick one as the
 * current landmark. On create it fades in the black backdrop and fetches addresses for the
 * director's landmark id. While the request runs, a message panel with a spinner replaces the
 * list; the list comes back on success, or the panel shows an error text. Picking an item copies
 * its fields into a Landmark stored through the director, reports the choice to the server and the
 * statistics agent, slides the white panel away and finishes one second later. On each resume, an
 * address stored by another page under a fixed DataProcess key is put at the head of the list and
 * the key is deleted.
 */
package com.melteno.garsabex.activity;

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
import com.raldavik.cornerstone.module.AsyncResultNotice;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.ChoiceAddressAdapter;
import com.melteno.garsabex.model.Address;
import com.melteno.garsabex.model.AddressData;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.ServiceInterface.MainNetworkUtil;
import com.melteno.garsabex.module.connection.ServiceInterface.OnResponseListener;
import com.melteno.garsabex.module.glue.DataProcess;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;

import java.util.ArrayList;

/**
 * Summary: 选择地址Activity
 */

public class ChoiceAddressActivity extends Activity{

    public static final int OPEN_CHOICE_ADDRESS = 200;
    /**
     * Result codes passed to setResult by openMSG and openSearch, so the caller can tell which
     * button closed this screen.
     */
    public static final int OPEN_MSG = 300;
    public static final int OPEN_SEARCH = 301;
    /**
     * Response code that showTextContent treats as "not logged in", making the message panel open
     * the captcha login screen.
     */
    public static final int ERROR_CODE_IS_NOT_LOGIN = 10212;
    //点击地址条目的标志
    private boolean isClickItemResponsed = true;

    private View openMap;
    private View addAddress;
    private ListView choiceAddressListView;
    private View choiceAddressBgWhite;
    private View choiceAddressBgBlack;
    private View choiceAddressWarm;
    private TextView choiceAddressWarmContent;
    private ImageView choiceAddressWarmIcon;
    /**
     * Set once closeWithAnimation starts, so further selections cannot start a second slide or a
     * second delayed finish.
     */
    private boolean isExiting;

    /**
     * Both messages are filled in by initData and stay empty until then.
     */
    private String SERVICEERROR = "";
    private String NONETWORK = "";
    private Director director;


    private ChoiceAddressAdapter choiceAddressAdapter;
    /**
     * Backing list shared with the adapter: getAddress clears and refills it, onResume prepends to
     * it, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Address> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_address);
        // Order matters: initData uses the views found by initView, and the listeners use the
        // adapter that initData creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        openMap = findViewById(R.id.choice_address_open_map);
        addAddress = findViewById(R.id.choice_address_add_address);
        choiceAddressListView = (ListView)findViewById(R.id.choice_address_listView);
        choiceAddressBgWhite = findViewById(R.id.choice_address_bg_white);
        choiceAddressBgBlack = findViewById(R.id.choice_address_bg_black);
        choiceAddressWarm = findViewById(R.id.choice_address_warm);
        choiceAddressWarmContent = (TextView)findViewById(R.id.choice_address_warm_content);
        choiceAddressWarmIcon = (ImageView)findViewById(R.id.choice_address_warm_icon);
    }

    private void initData() {
        // Fades the black backdrop from 0 to full opacity over 300 ms; setFillAfter keeps it
        // opaque after the animation ends.
        Animation alphaAniamtion1 = new AlphaAnimation(0,1.f);
        alphaAniamtion1.setDuration(300);
        alphaAniamtion1.setFillAfter(true);
        choiceAddressBgBlack.startAnimation(alphaAniamtion1);
        SERVICEERROR = "服务器被玩坏了!!!";
        NONETWORK = getResources().getString(R.string.no_network);
        director = ((OneApplication) getApplication()).getDirector();
        choiceAddressAdapter = new ChoiceAddressAdapter(ChoiceAddressActivity.this, list);
        choiceAddressListView.setAdapter(choiceAddressAdapter);
        getAddress();
    }
    private void getAddress() {
        showLoading();
        // The loading panel stays up until onResponse or onError replaces it with the list or a
        // message.
        MainNetworkUtil.getAddress(this, director.getLandmarkId(), new OnResponseListener<AddressData>(AddressData.class) {
            @Override
            public void onResponse(AddressData response) {
                // Cleared before any branch so a failed reload shows no old entries; the adapter
                // is notified in all three branches.
                list.clear();
                if(response != null && response.isStatus()) {//请求成功
                    for (Address address: response.getEntry()) {
                        list.add(address);
                    }
                    choiceAddressAdapter.notifyDataSetChanged();
                    showListView();
                } else if(response != null && !response.isStatus()){
                    choiceAddressAdapter.notifyDataSetChanged();
                    // Passes the server code so that code 10212 turns the message panel into a
                    // link to login.
                    showTextContent(response.getMessage(), response.getResponseCode());
                } else {
                    choiceAddressAdapter.notifyDataSetChanged();
                    showTextContent(SERVICEERROR);
                }
            }

            @Override
            public void onError(String content) {
                // onError leaves the list as it is and only picks the message, based on the
                // director's network check.
                if(director.isNetworkAvailable()) {//有网
                    showTextContent(SERVICEERROR);
                } else {//没网
                    showTextContent(NONETWORK);
                }
            }
        });

    }

    private void initListener() {

        choiceAddressListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the adapter as touched on any touch; returning false lets the ListView
                // still handle scrolling and item clicks.
                choiceAddressAdapter.setTouched(true);
                return false;
            }
        });
        openMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(ChoiceAddressActivity.this, MapActivity.class);
                startActivity(intent);
                // The map screen replaces this one, so this screen is finished right after
                // starting it; the statistics event is sent afterwards.
                finish();
                //STAgent Load
                String url = UrlProvider.getNativeMapReferrer();
                String map_locate_search_btn_action = "a_garsabex.b_homepageAddress.c_locateSearchBtn.d_0";
                String referrer = UrlProvider.getHomepageAdressListReferrer();
                // The spm is built from the target url and the action string and is reported with
                // the address-list referrer.
                String spm = STAgent.spliceSpm(ChoiceAddressActivity.this,url,map_locate_search_btn_action);
                STAgent.onClickEvent(ChoiceAddressActivity.this,spm,referrer);
            }
        });
        choiceAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = list.get(position);
                // Guards against a second click while the choice is handled; saveAndFinish sets
                // the flag back to true at its end.
                if(isClickItemResponsed) {
                    isClickItemResponsed = false;
                    saveAndFinish(address);
                }
            }
        });
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动站内页
                String url = UrlProvider.getConfigUrl(ChoiceAddressActivity.this,"insert_address");
                String referrer = UrlProvider.getHomepageAdressListReferrer();
                String newAddressBtnAction = "a_garsabex.b_homepageAddress.c_newAddressBtn.d_0";
                String spm = STAgent.spliceSpm(ChoiceAddressActivity.this,url,newAddressBtnAction);
                STAgent.onClickEvent(ChoiceAddressActivity.this,spm,referrer);
                // The new page is opened with the spm; when the user comes back, onResume picks up
                // any address stored under GETNEWADDRESS.
                NewPageGenerator.startNewPage(ChoiceAddressActivity.this,spm);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The list and adapter are changed only inside runOnUiThread, and
        // only a String result is handled.
        DataProcess.getInstance().getAsync(this, GETNEWADDRESS, new AsyncResultNotice() {
            @Override
            public void processFinish(Object result) {
                if (result != null && result instanceof String) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Parse failures are ignored, and the key is deleted in every
                                // case, so the same stored address is not added again on the next
                                // resume.
                                Address address = JSON.parseObject((String) result, Address.class);
                                if (address != null) {
                                    // Inserted at index 0 so the new address appears first.
                                    list.add(0, address);
                                    choiceAddressAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ignore) {
                            }
                            DataProcess.getInstance().deleteBykey(ChoiceAddressActivity.this, GETNEWADDRESS);

                        }
                    });

                }
            }
        });
    }


    private static final String GETNEWADDRESS = "native_store_new_address";

    private void showTextContent(String str, int code) {
        choiceAddressListView.setVisibility(View.GONE);
        choiceAddressWarm.setVisibility(View.VISIBLE);
        // Stops the loading spinner before the error icon is shown.
        choiceAddressWarmIcon.clearAnimation();
        choiceAddressWarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.choice_address_error));
        choiceAddressWarmContent.setText(str);
        if (code == ERROR_CODE_IS_NOT_LOGIN) {//未登录点击返回到登陆窗口
            // The click listener is replaced on every call, so a later error with another code
            // sets it back to null and the panel is no longer clickable.
            choiceAddressWarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginContext.getInstance(ChoiceAddressActivity.this).startActivity(ChoiceAddressActivity.this,new GetByCaptcha(),new Bundle());
                    finish();
                }
            });
        } else {//其它点击无效
            choiceAddressWarm.setOnClickListener(null);
        }
    }

    private void showTextContent(String str) {
        // Code 0 never equals ERROR_CODE_IS_NOT_LOGIN, so these messages are never clickable.
        showTextContent(str,0);
    }

    private void showLoading() {
        choiceAddressListView.setVisibility(View.GONE);
        choiceAddressWarm.setVisibility(View.VISIBLE);
        choiceAddressWarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.map_loading));
        choiceAddressWarmContent.setText("正在获取地址簿 ...");
        // A rotate animation with a linear interpolator gives a steady spin; showListView and
        // showTextContent stop it with clearAnimation.
        Animation operatingAnim = AnimationUtils.loadAnimation(ChoiceAddressActivity.this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        choiceAddressWarmIcon.setAnimation(operatingAnim);
    }

    private void showListView() {
        choiceAddressListView.setVisibility(View.VISIBLE);
        choiceAddressWarm.setVisibility(View.GONE);
        choiceAddressWarmIcon.clearAnimation();
    }

    //转发到消息
    public void openMSG(View view) {
        // setResult must come before finish for the caller to receive the code.
        setResult(OPEN_MSG);
        finish();
    }
    //转发到搜索地址
    public void openSearch(View view) {
        setResult(OPEN_SEARCH);
        finish();
    }
    //关闭
    public void close(View view) {
        finish();
    }
    //保存地址信息
    private void saveAndFinish(Address address) {
        Landmark landmark = new Landmark();
        // The corrected id serves as both the numeric id and the string landmark id;
        // address.getId() is used separately for the server update and statistics.
        landmark.setId(address.getBdll_corrected_id());
        landmark.setLandmarkId(address.getBdll_corrected_id() + "");
        landmark.setCity(address.getCity());
        landmark.setLandmarkCity(address.getCity());
        // The full address joins part1 and part2 with no separator, e.g. "A" and "B" give "AB";
        // the names use part1 only.
        landmark.setAddress(address.getAddress_part1() + address.getAddress_part2());
        landmark.setName(address.getAddress_part1());
        landmark.setLandmarkName(address.getAddress_part1());
        landmark.setLat(address.getLat() + "");
        landmark.setLng(address.getLng() + "");
        landmark.setDistance(address.getDistance());
        director.setLandmark(landmark, 0);
        // Only schedules the exit animation; the server update and statistics below run at once,
        // and finish happens 1000 ms later.
        closeWithAnimation();
        //更新选地址状态
        updateAddress(address.getId());
        isClickItemResponsed = true;
        //STAgent Load
        String url = UrlProvider.getMainPageReferrer();
        String referrer = UrlProvider.getHomepageAdressListReferrer();
        String action = "a_garsabex.b_homepageAddress.c_receiveAddressList.d_0";
        String spm = STAgent.spliceSpm(ChoiceAddressActivity.this,url,action);
        STAgent.onClickEvent(this,spm,referrer,address.getId(),null);
    }

    private void updateAddress(long id) {
        // The id is sent as a decimal string with no listener, so the result is not observed here.
        MainNetworkUtil.choicedAddress(this, id +"");
    }

    private void closeWithAnimation() {
        if(!isExiting) {
            isExiting = true;
            // Scrolling the white panel's content from 0 to its own height moves it fully out of
            // view; OvershootInterpolator(2.0f) lets the scroll pass that height briefly before
            // settling.
            int max = choiceAddressBgWhite.getHeight();
            Log.d("nyb", "close_height:"+max);
            Handler hanlder = new Handler();
            SmoothScrollRunnable currentSmoothScrollRunnable = new SmoothScrollRunnable(hanlder, 0, max);
            currentSmoothScrollRunnable.setInterpolator(new OvershootInterpolator(2.0f));
            hanlder.post(currentSmoothScrollRunnable);
            Animation alphaAniamtion = new AlphaAnimation(0.6f,0);
            alphaAniamtion.setDuration(1000);
            alphaAniamtion.setFillAfter(true);
            choiceAddressBgBlack.startAnimation(alphaAniamtion);
            // Finishes after 1000 ms, the same length as the backdrop fade and the scroll.
            hanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1000);
        }
    }

    final class SmoothScrollRunnable implements Runnable {
        /**
         * The scroll lasts 1000 ms, and ANIMATION_FPS is used as the delay in ms between frames
         * (16 ms).
         */
        static final int ANIMATION_DURATION_MS = 1000;
        static final int ANIMATION_FPS = 16;

        private final Handler handler;
        private final int scrollToY;
        private final int scrollFromY;

        private Interpolator interpolator;

        private boolean continueRunning = true;
        /**
         * -1 in startTime means the scroll has not started; currentY stays -1 until the first
         * frame is drawn.
         */
        private long startTime = -1;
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
            // Falls back to a new AccelerateDecelerateInterpolator on every call when none was
            // set.
            return null == interpolator ? new AccelerateDecelerateInterpolator() : interpolator;
        }

        @Override
        public void run() {

            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {

                /**
                 * We do do all calculations in long to reduce software float
                 * calculations. We use 1000 as it gives us good accuracy and
                 * small rounding errors
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((scrollFromY - scrollToY)
                        * getInterpolator().getInterpolation(normalizedTime / 1000f));
                currentY = scrollFromY - deltaY;
                setHeaderScroll(currentY);
            }

            // If we're not at the target Y, keep going...
            if (continueRunning && scrollToY != currentY) {
                handler.postDelayed(this, ANIMATION_FPS);
            }
        }

        /**
         * Blocks further reposts and removes any frame already queued on the handler.
         */
        public void stop() {
            this.continueRunning = false;
            this.handler.removeCallbacks(this);
        }
    }

    private void setHeaderScroll(int y) {
        // scrollTo moves the white panel's content, not the view itself.
        choiceAddressBgWhite.scrollTo(0,y);
    }

    @Override
    public void finish() {
        // Called before super.finish, so every path that closes this screen reports the action.
        SActionManager.getInstance().watchingAction("action_open_address", null);
        super.finish();
    }
}
