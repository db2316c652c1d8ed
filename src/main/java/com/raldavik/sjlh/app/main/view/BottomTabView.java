/*
 * A bottom navigation bar of three tabs plus an optional scene image, driven by home data pushed
 * from the Director singleton. Construction inflates the layout and wires one shared click
 * listener to the home, category and user tabs in that order. It also attaches a reminder dot to
 * the user tab and registers this view as Director's bottom-tab callback; detaching removes the
 * dot and unregisters. When Director calls onBindOperationInfo, the scene is shown or hidden, and,
 * if operation data exists, each tab's icons, colors and label are replaced from the icon list.
 * Clicks are reported to a BottomTabListener and traced, while selection is drawn by calling
 * onSelected on every tab.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.IconInfo;
import com.raldavik.sjlh.app.main.model.IconList;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.util.ImagePlayer;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.controller.ReminderViewController;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BottomTabView extends LinearLayout implements Director.BottomTabCallBacks {

    private BubbleTabView tabHome;
    private BubbleTabView tabCategory;
    private BubbleTabView tabUser;

    /**
     * Holds the tabs in the order home, category, user. refreshTab maps icon list entries onto
     * this order by position.
     */
    private List<ITabView> mTabViewList;
    private View rootView;
    private ImageView mBgImage;
    private Context mContext;

    private RelativeLayout screenContainer;
    private ImageView sceneView;
    /**
     * URL of the scene image last handed to ImagePlayer, compared on each call to avoid reloading
     * the same image. Null means no scene is shown.
     */
    private String lastImageUrl;

    private BottomTabListener mListener;

    private ReminderView mTabReminder;

    public void setListener(BottomTabListener listener) {
        mListener = listener;
    }

    public BottomTabView(Context context) {
        super(context);
        initView(context);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Shared by all three constructors. Inflating with this as the parent attaches the layout's
     * children directly to this LinearLayout, so rootView is this view itself.
     */
    private void initView(Context context) {
        this.mContext = context;
        Director.getInstance(mContext).setBottomTabCallback(this);
        mTabViewList = new ArrayList<>();
        rootView = LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
        mBgImage = (ImageView) rootView.findViewById(R.id.bg_img);

        TabClickListener tabClickListener = new TabClickListener();
        tabHome = (BubbleTabView) rootView.findViewById(R.id.tab_home);
        tabHome.setOnClickListener(tabClickListener);
        mTabViewList.add(tabHome);

        tabCategory = (BubbleTabView) rootView.findViewById(R.id.tab_category);
        tabCategory.setOnClickListener(tabClickListener);
        mTabViewList.add(tabCategory);

        tabUser = (BubbleTabView) rootView.findViewById(R.id.tab_user);
        tabUser.setOnClickListener(tabClickListener);
        mTabViewList.add(tabUser);

        // The reminder dot goes inside the user tab's point container and starts hidden (see
        // addCouponReminder).
        mTabReminder = ReminderViewFactory.getInstance(mContext).produceNewTabPoint();
        addCouponReminder((RelativeLayout) tabUser.findViewById(R.id.tab_point), mTabReminder);
        screenContainer = (RelativeLayout) rootView.findViewById(R.id.scene_container);
        sceneView = (ImageView) rootView.findViewById(R.id.scene_logo);
    }


    /**
     * If either URL is empty, the scene is hidden and lastImageUrl is cleared, so the same image
     * loads again when it comes back. The click target is replaced on every call so it always
     * opens the latest contentUrl, but the image reloads only when imgUrl differs. For example,
     * the same imgUrl with a new contentUrl only updates the click.
     */
    public void playScene(String imgUrl, final String contentUrl) {
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(contentUrl)) {
            screenContainer.setVisibility(GONE);
            sceneView.setVisibility(GONE);
            lastImageUrl = null;
            return;
        }
        sceneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startNewPage(mContext, contentUrl);
            }
        });
        if (!TextUtils.equals(lastImageUrl, imgUrl)) {
            lastImageUrl = imgUrl;
            ImagePlayer.playScene(screenContainer, sceneView, imgUrl);
        }
    }

    /**
     * Maps position 0 to the home event, 1 to category and any other value to user, then sends it
     * to analytics. Each tab then compares the position with its own index to draw itself selected
     * or not.
     */
    public void onSelected(int position, boolean enableAnim) {
        String eventId = "";
        if (position == 0)
            eventId = "tab_home";
        else if (position == 1)
            eventId = "tab_category";
        else
            eventId = "tab_user";
        Properties properties = new Properties();
        properties.setProperty("name", eventId);
        UMGameAgent.onEvent(mContext, eventId);

        tabHome.onSelected(position, enableAnim);
        tabCategory.onSelected(position, enableAnim);
        tabUser.onSelected(position, enableAnim);
    }

    /**
     * Applies server icons only when the list has exactly one entry per tab (three here); any
     * other size is ignored entirely. Entry i drives tab i, and only the first entry's background
     * image is used for the whole bar.
     */
    public void refreshTab(IconList iconList) {
        if (iconList == null) return;
        List<IconInfo> iconInfos = iconList.getIconInfos();
        if (iconInfos == null || iconInfos.size() == 0) return;
        if (mTabViewList.size() != iconInfos.size()) return;
        setBackground(iconInfos.get(0).getBackImg());
        for (int i = 0; i < iconInfos.size(); i++) {
            IconInfo singleIcon = iconInfos.get(i);
            mTabViewList.get(i).refresh(singleIcon.getImgUrl(), singleIcon.getAfterClickImgUrl(), singleIcon.getFontColor(), singleIcon.getClickFontColor(), singleIcon.getWorkflowName());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    /**
     * An empty URL keeps the current background. On completion the bitmap is also set explicitly
     * on mBgImage, while failures and cancellations leave the existing image.
     */
    public void setBackground(String bgUrl) {
        if (TextUtils.isEmpty(bgUrl)) return;
        ImageLoader.getInstance().displayImage(bgUrl, mBgImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mBgImage.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only tab views carry a position, so clicks on other views are ignored.
            if (!(v instanceof BubbleTabView)) {
                return;
            }
            int position = ((BubbleTabView) v).getIndex();
            if (mListener != null)
                mListener.onClick(position);
            if (v.getId() == R.id.tab_home) {
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index");
            } else if (v.getId() == R.id.tab_category) {
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_bottom.d_1");
            } else if (v.getId() == R.id.tab_user) {
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_index.c_bottom.d_2");
                // For a logged-in user, opening the user tab hides the reminder dot through the
                // shared controller and marks it never to show again. Logged-out users keep the
                // dot.
                if (PreferenceProvider.instance(mContext).getIsLogin()) {
                    ReminderViewController.getInstance().syncVisibility(mTabReminder.getViewType(), GONE);
                    mTabReminder.setNeverShow(true);
                }
            }
        }
    }


    public interface BottomTabListener {
        public void onClick(int position);
    }

    /**
     * The two-argument getDrawable with a null theme exists only from Lollipop, so older devices
     * use the one-argument form. The dot is added hidden, as a square sized from the
     * reminder_point_size dimension.
     */
    private void addCouponReminder(ViewGroup container, ReminderView couponReminder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            couponReminder.setImageDrawable(getResources().getDrawable(R.drawable.new_message_point));
        } else {
            couponReminder.setImageDrawable(getResources().getDrawable(R.drawable.new_message_point, null));
        }
        couponReminder.setVisibility(View.GONE);
        int reminderSize = (int) getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(reminderSize, reminderSize);
        container.addView(couponReminder, relativeLayoutParams);
    }

    /**
     * Mirrors initView by removing the reminder view and handing this view back to Director's
     * callback teardown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabReminder != null)
            mTabReminder.removeReminderView();
        Director.getInstance(mContext).onBottomTabCallbackDestroy(this);
    }


    /**
     * Only home page index 1 may change the scene, so data for other pages returns early. A null
     * bean also passes that check, and a null bean, a missing scene or an error code hides the
     * scene through playScene(null, null).
     */
    private void onPlayScene(HomeBean homeBean) {
        if (homeBean != null && 1 != homeBean.getHomePageIndex()) {
            return;
        }
        if (homeBean != null && homeBean.getScene() != null && !homeBean.getCodeBean().error()) {
            playScene(homeBean.getScene().getImgUrl(), homeBean.getScene().getContentUrl());
        } else {
            playScene(null, null);
        }
    }

    /**
     * Director's entry point. It updates the scene first, then refreshes the tabs only when the
     * operation block is present, so a bean without one leaves the current tab icons.
     */
    @Override
    public void onBindOperationInfo(HomeBean homeBean) {
        onPlayScene(homeBean);
        if (homeBean != null && homeBean.getData() != null && homeBean.getData().getOperation() != null) {
            refreshTab(homeBean.getData().getOperation().getIconList());
        }
    }
}
