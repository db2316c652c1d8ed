/*
 * Builds and drives the home screen's pull-to-refresh goods list. The constructor creates the
 * adapter and gets the application's Director. onCreateView inflates the layout once and wires the
 * refresh, scroll, back-to-top and cart listeners. Every load (pull to refresh, resume, reconnect)
 * goes through director.startLoader or onHomeResume with the current home position, and results
 * come back through the onBind methods into the adapter. Scroll events fade a back-to-top button
 * in and out, with paired lock flags so each fade runs once per threshold crossing. onBindHomeInfo
 * dereferences homeListView, so onCreateView has to run before any results are bound.
 */
package com.melteno.garsabex.presenter;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.raldavik.pulltorefresh.PullToRefreshBase;
import com.raldavik.pulltorefresh.PullToRefreshListView;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.adapter.HomeListAdapter;
import com.melteno.garsabex.controller.CartManager;
import com.melteno.garsabex.module.connection.Director;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.module.connection.parser.HomeMore;
import com.melteno.garsabex.module.connection.parser.RecommendBean;
import com.melteno.garsabex.module.factory.MartShowFactory;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.CartView;
import com.melteno.garsabex.view.TotopBtnView;

public class HomeContainerPresenter {

    private View errorView;

    /**
     * Show/hide lock pair: after each transition exactly one is true. Starting with hide set means
     * the button counts as hidden, so the first idle scroll past the threshold shows it.
     */
    private boolean lockBackTopShowState;
    private boolean lockBackTopHideState = true;

    /**
     * Same pairing for reaching and leaving the list end; starting with down set lets the first
     * arrival at the end fire once.
     */
    private boolean lockMoveUpState;
    private boolean lockMoveDownState = true;

    /**
     * Handed to the cart view only inside onCreateView, so the cart gets whichever value
     * (timestamp or position) is current when the view is first built.
     */
    private String parentType;

    private static final boolean moveAnimClosed = true;

    /**
     * True while the previous onScroll saw the last item in range; lets the "leave the end" branch
     * run only on the transition away from the end.
     */
    private boolean isLastItem;

    private int position;

    /**
     * The button shows at an idle first visible position of 4 or more, i.e. once rows 0 to 3 have
     * scrolled off.
     */
    private static final int BACK_TO_TOP_SHOW_ITEM_COUNT = 4;

    private Context context;

    private ViewGroup oneHourContainer;
    private MartShowFactory martShowFactory;
    private HomeListAdapter homeAdapter;
    private Director director;
    private CartView mCart;
    private TotopBtnView mBackTopBtn;

    private PullToRefreshListView homeListView;

    /**
     * Sent as the position argument of every startLoader and onHomeResume call.
     */
    private int homePosition;

    /**
     * The application context must be a OneApplication or the cast throws; parentType starts as
     * the creation timestamp.
     */
    public HomeContainerPresenter(Context ctx) {
        context = ctx;
        martShowFactory = new MartShowFactory(ctx);
        homeAdapter = new HomeListAdapter(ctx, martShowFactory);
        director = ((OneApplication) ctx.getApplicationContext()).getDirector();
        parentType = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Inflates and wires only on the first call; later calls return the cached container
     * unchanged.
     */
    public ViewGroup onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        if (oneHourContainer == null) {
            oneHourContainer = (ViewGroup) inflater.inflate(R.layout.fragment_one_hour, container, false);

            homeListView = (PullToRefreshListView) oneHourContainer.findViewById(R.id.one_hour_list);
            // Dividers, overscroll glow and the press selector are removed; the selector becomes a
            // transparent drawable rather than null.
            homeListView.getRefreshableView().setAdapter(homeAdapter);
            homeListView.getRefreshableView().setDivider(null);
            homeListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            homeListView.getRefreshableView().setDividerHeight(0);
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(Color.TRANSPARENT);
            homeListView.getRefreshableView().setSelector(colorDrawable);

            homeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reloads the current position; refreshFinish later closes the header.
                    director.startLoader(true, false, homePosition, true, true);
                }
            });
            homeListView.setOnRefreshCancelListener(new PullToRefreshBase.OnRefreshCancelListener() {
                @Override
                public void onRefreshCancel() {
                    if (homeListView != null) {
                        homeListView.headerLayoutDismiss();
                    }
                }
            });
            homeListView.getRefreshableView().setEmptyView(null);
            // One listener serves two roles: wrapped in PauseOnScrollListener (not paused on
            // scroll, paused on fling), which forwards list events to it, and also registered for
            // header scrolling offsets.
            HomeListScrollListener listScrollListener = new HomeListScrollListener();
            PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
                    false, true, listScrollListener);
            homeListView.setOnScrollListener(listener);
            homeListView.setOnScrollingListener(listScrollListener);

            mBackTopBtn = (TotopBtnView) oneHourContainer.findViewById(R.id.btnBackTop);
            mBackTopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to row 0 and, if the button counts as shown, flips the locks
                    // and fades it out, because the jump itself is not relied on to produce an
                    // idle scroll event.
                    ListView listView = homeListView.getRefreshableView();
                    listView.setSelection(0);
                    if (!lockBackTopHideState) {
                        lockBackTopHideState = true;
                        lockBackTopShowState = false;
                        backTopBtnNeedShow(false);
                    }
                    STAgent.onClickEvent(context, "a_garsabex.b_index.c_bottom.d_5");
                }
            });

            mCart = (CartView) oneHourContainer.findViewById(R.id.cart_home);
            mCart.setParentType(parentType);
            mCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String config_url = UrlProvider.getConfigUrl(context, "trade");
                    String spm = STAgent.spliceSpm(context, config_url, "a_garsabex.b_index.c_bottom.d_3");
                    String prevRef = UrlProvider.getMainPageReferrer();
                    STAgent.onClickEvent(context, config_url, prevRef);
                    NewPageGenerator.startNewPage(context, spm);
                }
            });

            ViewTreeObserver viewTreeObserver = mCart.getViewTreeObserver();
            // Runs on every layout pass and is never removed. x is the cart's horizontal center; y
            // is 1.05 times its top plus the title bar height. Example: left 600, right 700, top
            // 1000, title 150 gives (650, 1200), written into the shared Workspace.END_LOCATION
            // array.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int mCartRadius = (mCart.getLeft() + mCart.getRight()) / 2;
                    int y = (int) (mCart.getTop() * 1.05f) + context.getResources()
                            .getDimensionPixelSize(R.dimen.home_title_layout_height);
                    Workspace.END_LOCATION[0] = mCartRadius;
                    Workspace.END_LOCATION[1] = y;
                }
            });
            // Brings the cart badge up to date once the cart view exists.
            CartManager.getInstance(context).updateCartShow();
        }
        return oneHourContainer;
    }

    public boolean isListContentEmpty() {
        // A missing adapter counts as empty.
        return (homeAdapter != null) ? homeAdapter.getContents().isEmpty() : true;
    }

    public int getHomePosition() {
        return homePosition;
    }

    /**
     * Also replaces parentType with the position text, which the cart sees only if this runs
     * before onCreateView.
     */
    public void setHomePosition(int position) {
        homePosition = position;
        parentType = String.valueOf(position);
    }

    public void refreshFinish() {
        if (homeListView != null) {
            homeListView.onRefreshComplete();
            homeListView.headerLayoutDismiss();
        }
    }

    /**
     * Detaches any previously set error view first, so at most one stays attached; the new view is
     * recorded only when the list exists.
     */
    public void setEmptyView(View v) {
        removeEmpty();
        if (homeListView != null) {
            homeListView.setEmptyView(v);
            errorView = v;
        }
    }

    private void removeEmpty() {
        if (errorView != null && errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
    }

    /**
     * Asks for a resume load only while the director is not already active, telling it whether the
     * list is empty.
     */
    public void containerResume() {
        if (!director.isActive()) {
            director.onHomeResume(isListContentEmpty(), true, getHomePosition());
        }
        updateTotpBtnVisibilityState();
    }

    public void reConnectNetwork() {
        if (director != null) {
            director.startLoader(true, true, getHomePosition(), true, true);
        }
    }

    /**
     * Resynchronises the locks: if they say "shown" but the button is not visible, they reset to
     * hidden so a later idle scroll can show it again.
     */
    private void updateTotpBtnVisibilityState() {
        if (!lockBackTopHideState &&
                mBackTopBtn.getVisibility() != View.VISIBLE) {
            lockBackTopHideState = true;
            lockBackTopShowState = false;
        }
    }

    public void containerStartLoader() {
        director.startLoader(true, true, getHomePosition(), true, true);
    }

    public void onDestroy() {
        homeAdapter.onDestroy();
        if (mCart != null) {
            mCart.unregisterCartObserver();
        }
        if (mBackTopBtn != null) {
            mBackTopBtn.unregisterTotopBtnObserver();
        }
    }

    /**
     * A fresh page scrolls back to row 0, but a load-more page keeps the position; any error view
     * is dropped once content is bound.
     */
    public void onBindHomeInfo(HomeBean response) {
        homeAdapter.onBindHomeInfo(response);
        if (homeAdapter.getCount() > 0 && !response.isHomeLoadMore()) {
            homeListView.getRefreshableView().setSelection(0);
        }
        removeEmpty();
    }

    public void onBindRecommendInfo(RecommendBean recommendBean) {
        homeAdapter.onBindRecommendInfo(recommendBean);
    }

    public void onBindCommodityInfo(HomeMore response) {
        homeAdapter.onBindMorePage(response);
    }

    public void clearHomeContent() {
        homeAdapter.clear();
    }

    /**
     * moveAnimClosed is a constant true, so this returns at once and the end-of-list bookkeeping
     * has no visible effect.
     */
    private void needMoveUp(View view, boolean upOrDown) {
        if (moveAnimClosed) {
            return;
        }

    }

    /**
     * Both directions fade alpha over 800 ms with an overshoot. On hide, the view turns INVISIBLE
     * at the end only if the hide lock is still set, so a show started during the fade is not
     * undone.
     */
    private void backTopBtnNeedShow(boolean visible) {
        if (mBackTopBtn != null) {
            if (visible) {
                mBackTopBtn.setVisibility(View.VISIBLE);
                ObjectAnimator mBackTopAlphaAnim = ObjectAnimator.ofFloat(mBackTopBtn, "alpha", 0f, 1.0f);
                mBackTopAlphaAnim.setInterpolator(new OvershootInterpolator());
                mBackTopAlphaAnim.setDuration(800).start();
            } else {
                ObjectAnimator mBackTopAlphaAnim = ObjectAnimator.ofFloat(mBackTopBtn, "alpha", 1.0f, 0f);
                mBackTopAlphaAnim.setInterpolator(new OvershootInterpolator());
                mBackTopAlphaAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (lockBackTopHideState) {
                            mBackTopBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                mBackTopAlphaAnim.setDuration(800).start();
            }
        }
    }

    private class HomeListScrollListener implements AbsListView.OnScrollListener,
            PullToRefreshBase.OnScrollingListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Recorded on every state change, but acted on only when scrolling comes to rest.
            position = homeListView.getRefreshableView().getFirstVisiblePosition();
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Positions below 4 hide the button and 4 or more show it; the locks stop
                    // repeated fades while the position stays on one side.
                    if (position >= BACK_TO_TOP_SHOW_ITEM_COUNT) {
                        if (!lockBackTopShowState) {
                            lockBackTopShowState = true;
                            lockBackTopHideState = false;
                            backTopBtnNeedShow(true);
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
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first 10, visible 5, total 15 gives 15, so the end is in view.
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                if (!lockMoveUpState) {
                    lockMoveUpState = true;
                    lockMoveDownState = false;
                    needMoveUp(mBackTopBtn, true);
                    needMoveUp(mCart, true);
                }
                isLastItem = true;
            } else if (isLastItem) {
                if (!lockMoveDownState) {
                    lockMoveUpState = false;
                    lockMoveDownState = true;
                    needMoveUp(mCart, false);
                    needMoveUp(mBackTopBtn, false);
                }
                isLastItem = false;
            }
        }

        @Override
        public void onScrolling(int l, int t) {
            // A negative vertical offset makes the refresh header visible.
            if (t < 0) {
                if (homeListView != null)
                    homeListView.headLayoutVisible();
            }
        }
    }
}
