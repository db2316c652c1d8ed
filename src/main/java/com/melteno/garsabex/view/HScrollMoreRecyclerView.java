/*
 * A horizontal RecyclerView that, once its last item is fully visible, turns further leftward
 * drags into a scroll of its parent view, damped by FRICTION. It tracks that extra distance in
 * mParentScrollX, which stops growing at THRESHOLD_MAX. On release it animates the parent back to
 * 0 through SmoothScrollRunnable on the shared handler, and calls the LoadMoreListener if the
 * tracked distance reached THRESHOLD_LOAD_MORE. The intercept and touch handlers split vertical
 * from horizontal gestures by slope, asking the parent and grandparent not to intercept horizontal
 * moves. The custom touch logic runs only after an adapter and a LinearLayoutManager have both
 * been set.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.melteno.garsabex.module.statistics.STAgent;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 响应父控件的滑动来完成列表滑到最右边再获取而外的数据
 * 解决父控件影响子控件左右滑动，子控件影响父控件上下滑动
 * 进行滚动位置判断，限制最大滑动距离，滚回之后进行下一页显示
 */

public class HScrollMoreRecyclerView extends RecyclerView {
    /**
     * Tracked parent-scroll distance at or above which a release calls onLoadMore.
     */
    private static final int THRESHOLD_LOAD_MORE = 50;
    /**
     * Upper bound for the accumulated mParentScrollX; the parent's own scroll is moved by scrollBy
     * independently of this cap.
     */
    private static final int THRESHOLD_MAX = 65;
    /**
     * Divisor for finger movement before it scrolls the parent: a 20 px leftward move scrolls the
     * parent 10 px.
     */
    private static final int FRICTION = 2;

    /**
     * Set only when setLayoutManager receives a LinearLayoutManager; while null, onTouchEvent
     * skips the custom handling.
     */
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    /**
     * Damped drag distance accumulated past the last item; reset to 0 after a load-more call or
     * whenever the last item is not fully visible during a move.
     */
    private float mParentScrollX;

    private LoadMoreListener mLoadMoreListener;

    /**
     * Created with the looper of the constructing thread; every SmoothScrollRunnable step is
     * posted here.
     */
    private Handler handler = new Handler();

    private float initialMotionX;
    private float initialMotionY;

    private float mEventX;
    private float mEventY;

    /**
     * X of the previous move. It is -1 after a release and 0 before the first gesture, so the
     * first move of a gesture never counts as a leftward drag.
     */
    private float lastMotionX;

    /**
     * Last fully visible adapter position, refreshed on every scroll-state change and on every
     * move in onTouchEvent.
     */
    private int lastComplete = -1;

    private String spm;
    /**
     * 滚动状态变化时记录最后完整可见的位置，开始拖动时上报统计
     */
    OnScrollListener onScrollListener = new OnScrollListener() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mLayoutManager != null){
                lastComplete = mLayoutManager.findLastCompletelyVisibleItemPosition();
            }
            // A drag start reports spm through STAgent only when spm is non-empty; settling or
            // idle states report nothing.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !TextUtils.isEmpty(spm)){
                STAgent.onClickEvent(recyclerView.getContext(), spm);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public void setSpm(String spm){
        this.spm = spm;
    }

    public HScrollMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public HScrollMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScrollListener();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Shared by both constructors so the listener is registered however the view is inflated.
     */
    private void setupScrollListener(){
        addOnScrollListener(onScrollListener);
        setHorizontalFadingEdgeEnabled(false);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Other layout manager types still reach super, but mLayoutManager keeps its previous
        // value.
        if (LinearLayoutManager.class.isInstance(layout)) {
            mLayoutManager = (LinearLayoutManager) layout;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Kept so onTouchEvent can compare the last visible position with the item count.
        mAdapter = adapter;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.mLoadMoreListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mEventX = event.getX();
            mEventY = event.getY();
            // Vertical test: the move counts as vertical when |dy/dx| > 1 and |dy| > 5 px, and
            // ancestors may then intercept; otherwise they are blocked. Example: dx 10, dy 30
            // gives ratio 3, so ancestors may intercept; dx 30, dy 10 blocks them. With no
            // movement at all, 0/0 is NaN, the comparison is false, and interception is blocked.
            if (Math.abs((mEventY - initialMotionY) / (mEventX - initialMotionX)) > 1 && Math.abs(mEventY - initialMotionY) > 5){
                disallowInterceptTouchEvent(false);
            }else{
                disallowInterceptTouchEvent(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded only on down; the intercept decision itself is still
            // left to super.
            initialMotionX = event.getX();
            initialMotionY = event.getY();
        }
        boolean res = super.onInterceptTouchEvent(event);
        return res;
    }

    /**
     * Applies the same request to both the parent and the grandparent, when present.
     */
    private void disallowInterceptTouchEvent(boolean disallowIntercept){
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            if (getParent().getParent() != null){
                getParent().getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        // Without both an adapter and a LinearLayoutManager, the event goes straight to super.
        if (mAdapter != null && mLayoutManager != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel clear the gesture state, then always animate the parent back
                    // to 0.
                    initialMotionX = -1;
                    initialMotionY = -1;
                    mEventX = -1;
                    mEventY = -1;
                    lastMotionX = -1;
                    smoothScrollTo(0);
                    // Requires both the threshold and a listener. mParentScrollX is reset only
                    // when the listener fires, since the return animation does not change it.
                    if (allowLoadMore()){
                        mLoadMoreListener.onLoadMore();
                        mParentScrollX = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mEventX = event.getX();
                    mEventY = event.getY();
                    // Unlike onInterceptTouchEvent, this only releases interception for vertical
                    // moves; it never blocks it again.
                    if (Math.abs((mEventY - initialMotionY) / (mEventX - initialMotionX)) > 1 && Math.abs(mEventY - initialMotionY) > 5){
                        disallowInterceptTouchEvent(false);
                    }
                    if (mLayoutManager != null){
                        lastComplete = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    }
                    // With an empty adapter both sides are -1, since no view is completely
                    // visible, so this branch is taken.
                    if (lastComplete == mAdapter.getItemCount() - 1) {
                        // Example: lastMotionX 300 and mEventX 280 give diff 10. The int cast
                        // truncates, so a 1 px move gives 0.
                        int diff = (int)((lastMotionX - mEventX)/FRICTION);
                        // Only leftward finger movement adds distance; rightward moves neither
                        // reduce mParentScrollX nor scroll the parent back.
                        if (lastMotionX > mEventX) {
                            //记录累计的滑动距离，不超过最大值
                            mParentScrollX = Math.min(mParentScrollX + diff, THRESHOLD_MAX);
                            View parent = (View) getParent();
                            if (parent != null){
                                parent.scrollBy(diff, 0);
                            }
                        }
                    }else{
                        // When the last item is not fully visible, ancestors may intercept again,
                        // and the parent and the tracked distance are snapped to 0.
                        disallowInterceptTouchEvent(false);
                        View parent = (View) getParent();
                        if (parent != null){
                            parent.scrollTo(0, 0);
                        }
                        mParentScrollX = 0;
                    }
                    // Stored in both branches so the next move measures from this point.
                    lastMotionX = mEventX;
                    break;
            }
        }
        // Super always receives the event, so normal list scrolling continues alongside the parent
        // scroll.
        res = super.onTouchEvent(event);
        return res;
    }

    /**
     * 判断父控件的滑动距离是否超过阈值，超过才会展开下一页
     */
    private boolean allowLoadMore(){
        return mParentScrollX >= THRESHOLD_LOAD_MORE && mLoadMoreListener != null;
    }

    /**
     * Smoothly scrolls the parent to the given horizontal position.
     *
     * @param scrollValue - Position to scroll to
     */
    protected final void smoothScrollTo(int scrollValue) {
        // Stopping the previous animation first keeps two runnables from moving the parent at
        // once.
        if (null != currentSmoothScrollRunnable) {
            currentSmoothScrollRunnable.stop();
        }

        // When the parent is already at the target, nothing is posted and the field keeps the
        // stopped runnable.
        if (getParentScrollX() != scrollValue) {
            currentSmoothScrollRunnable = new SmoothScrollRunnable(handler, getParentScrollX(),
                    scrollValue);
            handler.post(currentSmoothScrollRunnable);
        }
    }

    private SmoothScrollRunnable currentSmoothScrollRunnable;

    /**
     * Animates the parent's horizontal scroll from fromX to toX over 190 ms, one step about every
     * 16 ms.
     */
    final class SmoothScrollRunnable implements Runnable {
        static final int ANIMATION_DURATION_MS = 190;
        /**
         * Integer division: 1000 / 60 gives a 16 ms delay between steps.
         */
        static final int ANIMATION_FPS = 1000 / 60;

        private final Handler handler;

        private boolean continueRunning = true;
        /**
         * -1 marks the first run, which only records the time. currentX is still -1, so the
         * runnable reposts unless the target is -1.
         */
        private long startTime = -1;
        private int currentX = -1;

        private final int scrollFromX;
        private final int scrollToX;

        /**
         * When null, getInterpolator returns a new AccelerateDecelerateInterpolator on each call.
         */
        private Interpolator interpolator;

        public SmoothScrollRunnable(Handler handler, int fromX, int toX) {
            this.handler = handler;
            this.scrollFromX = fromX;
            this.scrollToX = toX;
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public void setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        private Interpolator getInterpolator() {
            return interpolator == null ?
                    new AccelerateDecelerateInterpolator()
                            : interpolator;
        }

        @Override
        public void run() {
            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the delta
             */
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {

                /**
                 * Calculations are done in long, using 1000 as the scale
                 * for the normalized time
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
                // Clamped to 0..1000. Example: 95 ms elapsed gives 95000 / 190 = 500, and anything
                // past 190 ms gives 1000.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // For example, going from 60 to 0 at the halfway point: the interpolation is 0.5,
                // deltaX is 30, and currentX is 30.
                final int deltaX = Math.round((scrollFromX - scrollToX)
                        * getInterpolator().getInterpolation(normalizedTime / 1000f));
                currentX = scrollFromX - deltaX;
                setParentScrollX(currentX);
            }

            // If we're not at the target position, keep going...
            if (continueRunning && scrollToX != currentX) {
                // Reposting ends once the interpolation reaches 1 and currentX equals scrollToX,
                // or after stop().
                handler.postDelayed(this, ANIMATION_FPS);
            }
        }

        public void stop() {
            this.continueRunning = false;
            // Clearing the flag and removing pending posts means a step already running will not
            // repost.
            this.handler.removeCallbacks(this);
        }
    }

    /**
     * Requires a parent that is a View.
     */
    private int getParentScrollX() {
        View parent = (View)getParent();
        int scalue = parent.getScrollX();
        return scalue;
    }

    private void setParentScrollX(int value){
        ((View)getParent()).scrollTo(value,0);
    }

    /**
     * Invoked from onTouchEvent on release once the tracked distance reaches THRESHOLD_LOAD_MORE.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
