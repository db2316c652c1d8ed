/*
 * Builds and drives a pull-to-refresh home list whose loading goes through Director:
 * pull-to-refresh, reconnect, resume and explicit start all call into it with getHomePosition, and
 * the bound beans are handed to HomeListAdapter. A scroll listener fades a back-to-top button in
 * or out when scrolling stops, using a pair of opposite lock flags so each transition animates
 * once. On every scroll it also turns the list position into an offset clamped to 0..MaxOffset and
 * pushes it to MoveTitleListener and onto the cart and button. The cart's center is published to
 * Workspace.END_LOCATION after each layout. onCreateView must run before onBindHomeInfo or
 * containerResume, which use the list and button without null checks.
 */
package com.raldavik.sjlh.app.main.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.raldavik.pulltorefresh.PullToRefreshBase;
import com.raldavik.pulltorefresh.PullToRefreshListView;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.adapter.HomeListAdapter;
import com.raldavik.sjlh.app.main.controller.CartManager;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeMore;
import com.raldavik.sjlh.app.main.module.connection.parser.RecommendBean;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.util.Utils;
import com.melteno.garsabex.view.CartView;
import com.raldavik.sjlh.app.main.view.TotopBtnView;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 此类专门处理onehourfragment
 */
public class HomeContainerPresenter {

    private static final boolean moveAnimClosed = true;       // 移动动画关闭标志
    /**
     * Once scrolling stops with the first visible position at 4 or more, the back-to-top button is
     * shown; below that it is hidden.
     */
    private static final int BACK_TO_TOP_SHOW_ITEM_COUNT = 4; // 返回顶部按钮显示所需的item个数

    // 返回顶部按钮
    private TotopBtnView mBackTopBtn;
    private MartShowFactory martShowFactory;
    private HomeListAdapter homeAdapter;
    private PullToRefreshListView homeListView;
    private Context context;
    private Director director;
    private CartView mCart;
    private View errorView; // 空视图
    private String parentType;
    private ViewGroup oneHourContainer;
    private int homePosition;
    private int position;
    private boolean isLastItem;

    /**
     * The show and hide locks are kept as opposites. Hide starts true, so the button starts in the
     * hidden state and the first idle scroll past the threshold triggers a single fade-in.
     */
    private boolean lockBackTopShowState; // 控制返回顶部按钮状态 真则显示
    private boolean lockBackTopHideState = true; // 控制返回顶部按钮状态 真则隐藏
    /**
     * A second opposite pair that edge-triggers the end-of-list handling in onScroll, so reaching
     * the end acts once until the list leaves the end again.
     */
    private boolean lockMoveUpState;
    private boolean lockMoveDownState = true;
    private MoveTitleListener listener;
    /**
     * The last computed toolbar offset, always clamped to the range 0..MaxOffset, where MaxOffset
     * is set from Utils.dip2px(context, 40) in the constructor.
     */
    private int mToolbarOffset = 0;
    private int MaxOffset = 0;

    /**
     * listener移动监听
     */
    public interface MoveTitleListener {
        /**
         * When this returns false, offsets are still computed but nothing is moved.
         */
        boolean moveTitleEnable();
        void move(int mToolbarOffset);
    }


    /**
     * Instantiates a new Home container presenter.
     *
     * @param context  the context
     */
    public HomeContainerPresenter(Context context, MoveTitleListener listener) {
        this.context = context;
        this.martShowFactory = new MartShowFactory(context);
        this.homeAdapter = new HomeListAdapter(context, martShowFactory);
        this.director = Director.getInstance(context);
        // The timestamp is only a default. setHomePosition replaces it, but the cart copies it
        // only once, in onCreateView, so a later setHomePosition does not reach the cart.
        this.parentType = String.valueOf(System.currentTimeMillis()); // 以创建时的时间戳作为标识
        this.listener = listener;
        MaxOffset = Utils.dip2px(context, 40);
    }

    /**
     * One hour 布局onCreate回调
     *
     * @param inflater the inflater
     * @param container the container
     * @param savedInstanceState the saved instance state
     * @return the view group
     */
    public ViewGroup onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once and returns the same view on later calls, so a recreated fragment
        // reuses the list, adapter and listeners. The view is not attached to container here.
        if (oneHourContainer == null) { // 避免重复加载
            oneHourContainer = (ViewGroup) inflater.inflate(R.layout.fragment_one_hour, container, false);
            homeListView = (PullToRefreshListView) oneHourContainer.findViewById(R.id.one_hour_list);
            homeListView.getRefreshableView().setAdapter(homeAdapter);
            homeListView.getRefreshableView().setDivider(null);
            homeListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            homeListView.getRefreshableView().setDividerHeight(0);
            homeListView.getRefreshableView().setVerticalScrollBarEnabled(false);
            // A transparent selector removes the pressed-row highlight.
            ColorDrawable cd = new ColorDrawable();
            cd.setColor(Color.TRANSPARENT);
            homeListView.getRefreshableView().setSelector(cd);
            homeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh passes false as the second argument, where reconnect and
                    // containerStartLoader pass true; the other arguments are the same.
                    director.startLoader(true, false, homePosition, true, true);
                }
            });

            homeListView.getRefreshableView().setEmptyView(null);
            HomeListScrollListener ss = new HomeListScrollListener();
            // In Universal Image Loader, loading keeps running during a normal scroll and pauses
            // during a fling. ss is wrapped so the home listener still receives every callback.
            PauseOnScrollListener s = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, ss);
            homeListView.setOnScrollListener(s);
            homeListView.hideNoMoreLoad();
            mBackTopBtn = (TotopBtnView) oneHourContainer.findViewById(R.id.btnBackTop);
            mBackTopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) homeListView.getRefreshableView()).setSelection(0);
                    if (!lockBackTopHideState) {
                        lockBackTopHideState = true;
                        lockBackTopShowState = false;
                        backTopBtnNeedShow(false);
                    }
                }
            });
            mCart = (CartView) oneHourContainer.findViewById(R.id.cart_home);
            mCart.setParentType(this.parentType);
            mCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String configUrl = UrlProvider.getConfigUrl(context, "trade");
                    NewPageGenerator.startNewPage(context, configUrl);
                }
            });

            // The listener is never removed, so each layout pass refreshes the cart's center.
            // Example: left 900, right 1040, top 1600 and a title height of 150 give centerX 970
            // and centerY 1600*1.05+150 = 1830.
            mCart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int viewLeft = mCart.getLeft();
                    int viewRight = mCart.getRight();
                    int viewTop = mCart.getTop();
                    int centerX = (viewLeft + viewRight) / 2;
                    int centerY = (int) (viewTop * 1.05f) + context.getResources().getDimensionPixelSize(R.dimen.home_title_layout_height);
                    Workspace.END_LOCATION[0] = centerX;
                    Workspace.END_LOCATION[1] = centerY;
                }
            });

            CartManager.getInstance(context).updateCartShow();  // 刷新购物车显示
        }
        return oneHourContainer;
    }

    /**
     * 判断当前HomeAdapter数据集合是否为空.
     *
     * @return the boolean
     */
    public boolean isListContentEmpty() {
        // A null adapter counts as empty; the constructor always creates one.
        return (homeAdapter != null) ? homeAdapter.getContents().isEmpty() : true;
    }

    /**
     * Gets home position.
     *
     * @return the home position
     */
    public int getHomePosition() {
        return homePosition;
    }

    /**
     * Sets home position.
     *
     * @param homePosition the home position
     */
    public void setHomePosition(int homePosition) {
        this.homePosition = homePosition;
        // parentType becomes the position as a string, e.g. 3 gives "3".
        this.parentType = String.valueOf(homePosition);
    }

    /**
     * Refresh finish.
     */
    public void refreshFinish() {
        if (homeListView != null) {
            homeListView.onRefreshComplete();
        }
    }

    /**
     * Sets empty view.
     *
     * @param view the view
     */
    public void setEmptyView(View view) {
        // The previous empty view is detached from its parent first, so swapping views does not
        // leave the old one on screen. The new view is recorded only when the list exists.
        removeEmpty();
        if (homeListView != null) {
            homeListView.setEmptyView(view);
            errorView = view;
        }
    }

    private void removeEmpty() {
        if (errorView != null && errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
    }

    /**
     * 当前fragment返回后的操作.
     */
    public void containerResume() {
        // 加载器未在运行时继续加载
        if (!director.isActive()) {
            // The loader is resumed only when it is not already running, and it is told whether
            // the list currently has content.
            director.onHomeResume(isListContentEmpty(), true, getHomePosition());
        }

        // 显隐top按钮
        updateTotpBtnVisibilityState();
    }

    /**
     * 触发重连.
     */
    public void reConnectNetwork() {
        if (director != null) {
            director.startLoader(true, true, getHomePosition(), true, true);
        }
    }

    /**
     * 刷新TopBtn的显隐状态.
     */
    private void updateTotpBtnVisibilityState() {
        // If the locks say the button is shown but it is not visible, both locks are reset to
        // hidden so the next idle scroll past the threshold can fade it in again. This
        // dereferences mBackTopBtn, so onCreateView must have run first.
        if (!lockBackTopHideState && mBackTopBtn.getVisibility() != View.VISIBLE) {
            lockBackTopHideState = true;
            lockBackTopShowState = false;
        }
    }

    /**
     * onehourfragment 通知拉取数据.
     */
    public void containerStartLoader() {
        director.startLoader(true, true, getHomePosition(), true, true);
    }

    /**
     * onDestroy生命周期通知
     */
    public void onDestroy() {
        this.homeAdapter.onDestroy();
        // The view observers exist only after onCreateView, hence the null checks; the adapter
        // always exists.
        if(mCart != null){
            mCart.unregisterCartObserver();
        }
        if (this.mBackTopBtn != null){
            mBackTopBtn.unregisterTotopBtnObserver();
        }
    }

    /**
     * On bind home info. 首页数据
     *
     * @param bean the bean
     */
    public void onBindHomeInfo(HomeBean bean) {
        homeAdapter.onBindHomeInfo(bean);
        // Jumps to the top only when the adapter has rows after binding and the bean is not a
        // load-more page, so appended pages keep the scroll position. Any empty view is then
        // detached.
        if (homeAdapter.getCount() > 0) {       // 有数据时跳转至顶部
            if(!bean.isHomeLoadMore()){         // 加载更多时不跳转
                homeListView.getRefreshableView().setSelection(0);
            }
        }
        removeEmpty();
    }

    /**
     * On bind recommend info.
     *
     * @param bean the bean
     */
    public void onBindRecommendInfo(RecommendBean bean) {
        homeAdapter.onBindRecommendInfo(bean);
    }

    /**
     * We should bind more pager data~.
     *
     * @param bean the bean
     */
    public void onBindCommodityInfo(HomeMore bean) {
        homeAdapter.onBindMorePage(bean);
    }

    /**
     * 清空内容，包括首页和推荐
     */
    public void clearHomeContent(){
        homeAdapter.clear();
    }

    /**
     * Control BackTop Btn 显隐,加动画.
     *
     * @param needFade the need fade
     */
    private void backTopBtnNeedShow(boolean needFade) {
        if (mBackTopBtn == null) {
            return;
        }

        // Showing makes the button visible before the alpha 0-to-1 fade starts, because an
        // invisible view would not show the animation.
        if (needFade) { // needShow
            mBackTopBtn.setVisibility(View.VISIBLE);
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(mBackTopBtn, "alpha", new float[]{0.0f, 1.0f});
            showAnim.setInterpolator(new OvershootInterpolator());
            showAnim.setDuration(800).start();
        } else {
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(mBackTopBtn, "alpha", new float[]{1.0f, 0.0f});
            hideAnim.setInterpolator(new OvershootInterpolator());
            hideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding sets INVISIBLE only if the hide lock is still set when the 800 ms
                    // fade ends; if a show started meanwhile, the button stays visible.
                    if (lockBackTopHideState) {
                        mBackTopBtn.setVisibility(View.INVISIBLE);
                    }
                }
            });
            hideAnim.setDuration(800).start();
        }
    }

    /**
     * 移动View, 当前不做任何处理.
     *
     * @param view     the view
     * @param needMove 是否需要移动 true 则往上移动出屏
     */
    private void needMoveUp(View view, boolean needMove) {
    }

    /**
     * home页ListItem滑动监听器.
     */
    private class HomeListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滑动停止监听
            position = ((ListView) homeListView.getRefreshableView()).getFirstVisiblePosition();
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_IDLE:
                    // Example: stopping at position 5 fades the button in if it is not already
                    // shown; stopping at 2 fades it out if it is shown.
                    if (position >= BACK_TO_TOP_SHOW_ITEM_COUNT) {
                        if (!lockBackTopShowState) {
                            lockBackTopShowState = true;
                            lockBackTopHideState = false;
                            backTopBtnNeedShow(true); // 显示
                        }
                    } else {
                        if (!lockBackTopHideState) {
                            lockBackTopHideState = true;
                            lockBackTopShowState = false;
                            backTopBtnNeedShow(false);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The list is at its end when the visible range reaches the total, e.g. first 10 plus
            // 5 visible equals 15. isLastItem makes the leave-the-end branch run only on the first
            // scroll away from the end.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                if (!lockMoveUpState) { // 执行动画
                    lockMoveUpState = true;
                    lockMoveDownState = false;
                    needMoveUp(mBackTopBtn, true); // 往上移出
                    needMoveUp(mCart, true);
                }
                isLastItem = true;
            } else if (isLastItem) {
                if (!lockMoveDownState) {
                    lockMoveUpState = false;
                    lockMoveDownState = true;
                    needMoveUp(mCart, false);
                    needMoveUp(mBackTopBtn, false); // 往下移入
                }
                isLastItem = false;
            }

            //计算滑动的高度，改变Toolbar的Y坐标
            View c = view.getChildAt(0);
            // An empty list has no child 0, so the offset resets to 0 and the listener is not
            // called.
            if (c == null) {
                mToolbarOffset = 0;
                return;
            }

            int scrollY = view.getFirstVisiblePosition();
            int top = c.getTop();

            //              滑动总的高度 = 划出屏幕部分的高度 + 条目的高度 * 已经划出的条目数
            int currentScrollViewTotalY = -top + scrollY * c.getHeight();
            mToolbarOffset = currentScrollViewTotalY;

            if (mToolbarOffset > MaxOffset) {
                mToolbarOffset = MaxOffset;
            } else if (mToolbarOffset < 0) {
                mToolbarOffset = 0;
            }

            // Only when a listener exists and allows it do the title, cart and back-to-top button
            // all move by the same clamped offset.
            if (null != listener && listener.moveTitleEnable()) {
                listener.move(mToolbarOffset);
                mCart.setTranslationY(mToolbarOffset);
                mBackTopBtn.setTranslationY(mToolbarOffset);
            }
        }
    }
}
