/*
 * Shows one kind of order list (undone, completed or canceled) in a pull-to-refresh list, and
 * shares order links or images to WeChat. Pulling down calls the Director to load the first page,
 * and reaching the last row asks it for more. Results come back through onBindOrderInfo and
 * onBindOrderMoreInfo, which fill the adapter, show or clear an error view and end the refresh
 * animation. Share clicks from the adapter go through shareToWeixin, which picks chat or timeline
 * and image or link, checks that WeChat can take the request, and builds the message, downloading
 * pictures on a background thread. setOrderType has to be called before onCreate and onCreateView,
 * because both read mOrderType.
 */
package com.melteno.garsabex.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.raldavik.cornerstone.utils.UrlHelper;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.pulltorefresh.PullToRefreshBase;
import com.raldavik.pulltorefresh.PullToRefreshListView;
import com.raldavik.pulltorefresh.SimpleLoading;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.OrderListAdapter;
import com.melteno.garsabex.graphics.DividerDrawable;
import com.melteno.garsabex.model.OrderResponse;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.parser.ConnectionCode;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.wxapi.SnsUtils;
import com.melteno.garsabex.wxpay.Constants;
import com.melteno.garsabex.wxpay.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;


/**
 * A fragment holding one order tab; the owner sets its type, position and active flag from outside
 * through the accessors below.
 */
public class OrderContainer extends BaseFragment {

    /**
     * The three order types kept in mOrderType; they go to the adapter and the Director, and they
     * pick the empty-list text in getOrderEmptyText.
     */
    public static final int ORDER_TYPE_UNDONE = 1;
    public static final int ORDER_TYPE_COMPLETED = 2;
    public static final int ORDER_TYPE_CANCEL = 3;

    /**
     * The last-row listener asks for more only when the adapter holds at least this many rows, so
     * a first page of 10 rows never triggers load-more.
     */
    public static final int ORDER_LIST_PAGE_SIZE = 15;

    private PullToRefreshListView mListView;

    public OrderListAdapter mAdapter;

    private Director mDirector;

    /**
     * While true, loadMoreOrder sends no request for further pages.
     */
    private boolean isHaveNoMoreData = false;

    /**
     * The view last set as the list's empty view, kept so removeErrorView can detach it from its
     * parent later.
     */
    private View mErrorView;

    private SActionManager mActionManager;

    private Resources mResources;

    private IWXAPI mIWXAPI;

    /**
     * Height in pixels of the thumbnail for image shares; the width follows the picture's aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 120;
    /**
     * Smallest value of getWXAppSupportAPI that allows a timeline share; a lower value shows the
     * not-supported toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private boolean isActive = false;

    /**
     * Stays -1 until setOrderType is called; -1 matches no ORDER_TYPE constant, so
     * getOrderEmptyText returns null and onCreate skips the first load.
     */
    private int mOrderType = -1;

    private int mPosition = 0;

    /**
     * Starts true and is cleared by onBindOrderInfo after a successful bind or a no-order error,
     * so callers can check isNeedReload before fetching again.
     */
    private boolean needReload = true;
    public OrderContainer() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty: the order type is not kept in it, so the caller must call
     * setOrderType on the new instance.
     */
    public static OrderContainer newInstance() {
        OrderContainer fragment = new OrderContainer();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the shared Director from the application; it serves both the first-page and
        // load-more requests.
        OneApplication application = ((OneApplication) getActivity().getApplication());
        mDirector = application.getDirector();
        mActionManager = SActionManager.getInstance();
        mResources = getActivity().getResources();
        // The WeChat API object must exist and be registered with the app id before any share
        // method runs; each share method checks it for null.
        mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), Constants.getAppId(getActivity()),
                false);

        mIWXAPI.registerApp(Constants.getAppId(getActivity()));
        // The first load happens here only if the type was set to undone before onCreate; the
        // other tabs load through their owner or a pull-down.
        if (mOrderType == ORDER_TYPE_UNDONE) {
            OrderFragment.loadOrderList(0, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_order_page, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.order_list);

        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        // A plain color drawable with an explicit height serves as the row divider.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(mResources.getColor(R.color.color_order_list_divider));
        mListView.getRefreshableView().setDivider(colorDrawable);
        mListView.setRefreshView(new SimpleLoading(getActivity()));
        int dividerHeight = mResources
                .getDimensionPixelSize(R.dimen.height_order_list_divider);
        mListView.getRefreshableView().setDividerHeight(dividerHeight);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads the list from the first page through the Director.
                initOrderList();
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A short first page means there is nothing more to fetch, so no load-more request
                // is made.
                if (mAdapter.getCount() >= ORDER_LIST_PAGE_SIZE) {
                    loadMoreOrder();
                }
            }
        });


        mListView.setOnRefreshNoMoreListener(new PullToRefreshBase.OnRefreshNoMoreListener() {

            @Override
            public void onNoMoreRefresh() {
                // Tells the list that no more data will come when the list reports that state.
                mListView.setNoMoreLoad();

            }
        });

        OrderListScrollListener orderScrollListener = new OrderListScrollListener();
        mListView.setOnScrollingListener(orderScrollListener);

        // The adapter gets the order type once, here; a later setOrderType call changes mOrderType
        // but not this adapter.
        mAdapter = new OrderListAdapter(getActivity());
        mAdapter.setOrderType(mOrderType);
        mListView.getRefreshableView().setAdapter(mAdapter);

        // Must run after the adapter is created, because it registers the share listener on
        // mAdapter.
        initListener();
        return view;
    }

    /**
     * Builds a divider as wide as the screen, with the list divider color in the middle and the
     * same divider color above and below it.
     */
    private Drawable getListViewDivider() {

        int upperColor = mResources.getColor(R.color.color_garsabex_divider);
        int blowColor = mResources.getColor(R.color.color_garsabex_divider);
        int dividerColor = mResources.getColor(R.color.color_order_list_divider);
        int dividerHeight = mResources
                .getDimensionPixelSize(R.dimen.height_order_list_divider);
        DividerDrawable dividerDrawable = new DividerDrawable();
        dividerDrawable.setWidth(Utilities.getScreenWidthPixels(getActivity()));
        dividerDrawable.setHeight(dividerHeight);
        dividerDrawable.setDividerColor(dividerColor);
        dividerDrawable.setUpperColor(upperColor);
        dividerDrawable.setBlowColor(blowColor);
        return dividerDrawable;
    }

    private void initListener() {
        // Forwards every share click from a row to shareToWeixin with the row's share type and
        // content.
        mAdapter.setShareListener(new OrderListAdapter.OnShareListener() {
            @Override
            public void onClick(String type, String title, String desc, String url, String urlImg) {
                shareToWeixin(type, title, desc, url, urlImg);
            }
        });
    }
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sends an "order_resume" action whose arg1 is the order type, so watchers know which tab
        // came back.
        SActionMessage message = new SActionMessage();
        message.arg1 = getOrderType();
        mActionManager.watchingAction("order_resume", message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIWXAPI != null) {
            // Releases the WeChat API object created in onCreate.
            mIWXAPI.detach();
        }
    }

    @Override
    public void onReconnectServer() {
        super.onReconnectServer();
        // After the server connection comes back, reloads this tab's list from page 1.
        OrderFragment.loadOrderListByType(mOrderType, 1);
    }

    @Override
    public void onReconnectNetwork() {
        super.onReconnectNetwork();
        // Same reload from page 1 after the network comes back.
        OrderFragment.loadOrderListByType(mOrderType, 1);
    }

    public int getOrderType() {
        return mOrderType;
    }

    public void setOrderType(int orderType) {
        this.mOrderType = orderType;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    //是否需要重新刷新列表
    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public OrderListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * On error, the view for the connection code becomes the list's empty view and the adapter is
     * cleared. Only CODE_ORDER_NO_ORDER clears needReload, so other errors leave a reload pending.
     * On success, the adapter binds the data and the list jumps to the top when the adapter
     * returns true and has rows. Both paths end the refresh animation.
     */
    public void onBindOrderInfo(OrderResponse order) {
        if (order.isError()) {
            ConnectionCode code = order.getConnectionCode();
            View errorView = getErrorView(code);
            errorView.setOnClickListener(mErrorClickListener);
            addErrorView(errorView);
            mAdapter.clearOrderInfo();
            if (code.getCode() == ConnectionCode.CODE_ORDER_NO_ORDER) {
                needReload = false;
            }
        } else {
            boolean result = mAdapter.onBindOrderInfo(order);
            //返回true说明需要刷新列表数据信息，切换到首位
            if (mAdapter.getCount() > 0 && result) {
                mListView.getRefreshableView().setSelection(0);
            }

            removeErrorView();
            needReload = false;
        }
        refreshFinish();
    }

    public void clearOrderList() {
        if (mAdapter != null) {
            mAdapter.clearOrderInfo();
        }
    }

    /**
     * A null error view changes nothing. If the list view does not exist yet, the error view is
     * neither shown nor kept in mErrorView.
     */
    private void addErrorView(View error) {
        if (error != null) {
            removeErrorView();
            if (null != mListView) {
                mListView.setEmptyView(error);
                mErrorView = error;
            }
        }
    }

    /**
     * Detaches the error view from its parent but keeps the mErrorView reference.
     */
    private void removeErrorView() {
        if (mErrorView != null && mErrorView.getParent() != null) {
            ((ViewGroup) mErrorView.getParent()).removeView(mErrorView);
        }
    }

    /**
     * Returns the empty-list text for the tab's type, or null for any other value such as the
     * default -1.
     */
    @Override
    protected String getOrderEmptyText() {
        if (mOrderType == ORDER_TYPE_UNDONE) {
            return mResources.getString(R.string.string_no_undone_text);
        } else if (mOrderType == ORDER_TYPE_COMPLETED) {
            return mResources.getString(R.string.string_no_completed_text);
        } else if (mOrderType == ORDER_TYPE_CANCEL) {
            return mResources.getString(R.string.string_no_canceled_text);
        }
        return null;
    }

    public void onBindOrderMoreInfo(OrderResponse order) {
        // The refresh animation ends first, even when order is null and nothing is bound.
        refreshFinish();

        if (order != null) {
            mAdapter.onBindMoreOrderInfo(order);
        }

    }

    /**
     * Requests the next page of this tab's type through the Director; the result comes back
     * through onBindOrderMoreInfo.
     */
    private void loadMoreOrder() {
        if (!isHaveNoMoreData) {
            mDirector.loadMoreOrder(mOrderType);
        }
    }

    /**
     * Requests the first page of this tab's type; the result comes back through onBindOrderInfo.
     */
    public void initOrderList() {
        mDirector.loadOrder(mOrderType);
    }

    public void refreshFinish() {
        // Guards the case where a result arrives before onCreateView has created the list.
        if (mListView != null) {
            mListView.onRefreshComplete();
            mListView.headerLayoutDismiss();
        }
    }

    /**
     * A url whose UrlHelper.getSuffix is exactly "jpg" or "png" is shared as an image, and any
     * other url as a web link. The type "shareFriend" sends to a single chat; any other type, null
     * included, sends to the timeline.
     */
    public void shareToWeixin(String type, String title, String desc, String url, String urlImg) {
        boolean isImg = false;
        if (UrlHelper.getSuffix(url).equals("jpg") || UrlHelper.getSuffix(url).equals("png")) {
            isImg = true;
        }
        if ("shareFriend".equals(type)) {
            //分享到好友
            if (isImg) {
                shareImgToWeixin(url);
            } else {
                shareLinkToWeixin(title, desc, url, urlImg);
            }
        } else {
            //分享朋友圈
            if (isImg) {
                shareImgToFriends(url);
            } else {
                shareLinkToFriends(title, desc, url, urlImg);
            }

        }
    }

    /**
     * 发送链接到微信
     *
     * @param title    分享的标题
     * @param desc     文本内容
     * @param url      链接地址
     * @param img_link 图例地址
     */
    public void shareLinkToWeixin(String title, String desc, String url, String img_link) {
        // Both the install check and the API-support check must pass. When they fail, the
        // not-installed toast has priority over the version toast.
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                MobclickAgent.onEvent(getActivity(), "shareLinkToWeixin");
                shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, url, title, desc, img_link);
            } else {
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), R.string.save_share_weixin_install,
                            Toast.LENGTH_LONG).show();
                } else if (!mIWXAPI.isWXAppSupportAPI()) {
                    //系统不支持
                    Toast.makeText(getActivity(), R.string.save_share_weixin_version,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 发送链接到微信
     *
     * @param title    分享的标题
     * @param desc     文本内容
     * @param url      链接地址
     * @param img_link 图例地址
     */
    public void shareLinkToFriends(String title, String desc, String url, String img_link) {
        // Same checks as shareLinkToWeixin, plus the timeline version threshold. The analytics
        // event is recorded only when the share goes ahead.
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
                if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                    MobclickAgent.onEvent(getActivity(), "sharelinkToFriends");
                    shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, url, title, desc, img_link);
                } else {
                    Toast.makeText(getActivity(), R.string.save_share_weixin_timeline_not_support,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), R.string.save_share_weixin_install,
                            Toast.LENGTH_LONG).show();
                } else if (!mIWXAPI.isWXAppSupportAPI()) {
                    //系统不支持
                    Toast.makeText(getActivity(), R.string.save_share_weixin_version,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 分享web链接到微信
     *
     * @param sence    微信场景
     * @param url      weburl
     * @param title    分享标题
     * @param desc     文本内容
     * @param img_link 图例地址
     */
    private void shareWeixinWeb(final int sence, final String url, final String title, final String desc, final String img_link) {
        // An empty image link, or the literal text "null", skips the download: the default icon is
        // used at once on the caller's thread.
        if (TextUtils.isEmpty(img_link) || img_link.equals("null")) {
            useDefaultIcon(sence, url, title, desc);
            return;
        }
        // Runs on a new thread because SnsUtils.loadPicture fetches the image; the request is sent
        // from that thread.
        new Thread() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    //对图片进行压缩处理
                    Bitmap bitmap = SnsUtils.loadPicture(img_link);
                    // If the picture cannot be loaded, the launcher icon serves as the thumbnail
                    // and the share still goes ahead.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher);
                    }
                    msg.thumbData = SnsUtils.getThumbData(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    // Any exception while building or sending falls back to a second attempt with
                    // the default icon, still on this background thread.
                    useDefaultIcon(sence, url, title, desc);
                }
            }
        }.start();
    }

    /**
     * Builds the same web-page message as shareWeixinWeb with the launcher icon as thumbnail, and
     * sends it on the calling thread with no download.
     */
    public void useDefaultIcon(int sence, String url, String title, String desc) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        ///使用默认图标
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = sence;
        mIWXAPI.sendReq(req);
    }


    /**
     * Chat-session version of the image share, with the same checks and toasts as
     * shareLinkToWeixin.
     */
    private void shareImgToWeixin(String url) {
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                MobclickAgent.onEvent(getActivity(), "shareImgToWeixin");
                shareWeixinImgUrl(SendMessageToWX.Req.WXSceneSession, url);
            } else {
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), R.string.save_share_weixin_install,
                            Toast.LENGTH_LONG).show();
                } else if (!mIWXAPI.isWXAppSupportAPI()) {
                    //系统不支持
                    Toast.makeText(getActivity(), R.string.save_share_weixin_version,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Timeline image share; it applies the same version threshold as shareLinkToFriends before
     * downloading.
     */
    private void shareImgToFriends(String url) {
        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
                if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                    MobclickAgent.onEvent(getActivity(), "shareImgToFriends");
                    shareWeixinImgUrl(SendMessageToWX.Req.WXSceneTimeline, url);
                } else {
                    Toast.makeText(getActivity(), R.string.save_share_weixin_timeline_not_support,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (!mIWXAPI.isWXAppInstalled()) {
                    Toast.makeText(getActivity(), R.string.save_share_weixin_install,
                            Toast.LENGTH_LONG).show();
                } else if (!mIWXAPI.isWXAppSupportAPI()) {
                    //系统不支持
                    Toast.makeText(getActivity(), R.string.save_share_weixin_version,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * 分享图片到微信
     *
     * @param url
     * @param sence
     */
    private void shareWeixinImgUrl(final int sence, final String url) {
        // Runs on its own thread because the image is downloaded by SnsUtils.loadPicture. The share
        // request is sent from this thread too.
        new Thread() {  //需要在子线中处理，否则报android.os.NetworkOnMainThreadException异常
            // Any exception here is only printed, and the user gets no toast.
            public void run() {
                try {
                    if (null != mIWXAPI) {

                        // initialize a new instance of Bitmap
                        // WXImageObject object is initialized using a Bitmap.
                        Bitmap bmp = SnsUtils.loadPicture(url);
                        WXImageObject imgObj = new WXImageObject(bmp);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        int width = bmp.getWidth();
                        int height = bmp.getHeight();
                        // The thumbnail keeps the aspect ratio at a fixed height: an 800x600
                        // picture gives an index of 1.333, so the thumbnail is 160x120.
                        double index = width / (double) height;
                        int twidth = (int) (THUMB_SIZE * index);
                        int theight = THUMB_SIZE;
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, twidth, theight, true);
                        // The full-size bitmap is recycled once the thumbnail has been made from
                        // it.
                        bmp.recycle();
                        // setup media message's thumbnail data
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        // specify whether to share to weixin session or weixin timeline
                        req.scene = sence;
                        mIWXAPI.sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }

    /**
     * Joins the type and the current time in milliseconds, for example "img" followed by the
     * millisecond digits. A null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 监听listview滚动状态，对刷新布局进行相关显示
     */

    private class OrderListScrollListener implements AbsListView.OnScrollListener,
            PullToRefreshBase.OnScrollingListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }

        /**
         * A negative t means the list is pulled past its top, so the refresh header is made
         * visible.
         */
        @Override
        public void onScrolling(int l, int t) {
            if (t < 0 && mListView != null) {
                mListView.headLayoutVisible();
            }
        }
    }
}
