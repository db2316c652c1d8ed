/*
 * Pull-to-refresh container with two children: a header logo laid out just above the top edge and
 * a content container filling the view. When the content cannot scroll further up and the finger
 * moves down, the layout takes the gesture and hands it to a ViewDragHelper. Its vertical clamp
 * callback scrolls this layout by a damped amount instead of moving the child. Pulling past the
 * header height prepares a refresh; releasing there keeps the header shown and blocks touches
 * until setOnRefreshComplete scrolls back to 0. Progress and state changes go to an optional
 * OnRefreshListener.
 */
package com.raldavik.widget.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.raldavik.widget.R;

public class PullRefreshLayout extends ViewGroup{
    private static final String TAG = "RXXX";
    private ViewDragHelper mDragger;
    private View logoView;
    private ViewGroup container;
    private Context mContext;

    /**
     * Child order is fixed: the logo at index 0, the container at index 1; setLogo and
     * setContainer reinsert at these indices.
     */
    private final int logoViewIndex = 0;
    private final int containerIndex = 1;

    private OnRefreshListener onRefreshListener;

    public static final int LOGO_SHOW = 1;
    public static final int LOGO_UNSHOW = 0;
    public static final int INREFRESH = 12;
    public static final int UNREFRESH = 11;
    /**
     * Header height in pixels; pulling further than this, a scroll Y below -logoHeight, is the
     * refresh threshold.
     */
    private int logoHeight;
    /**
     * Starts at LOGO_UNSHOW (0) as the int default and flips as the pull crosses the threshold.
     */
    private int currentLogoState;
    private int currentRefreshState = UNREFRESH;
    /**
     * Header height is the layout height divided by this; e.g. 1200 px tall gives a 300 px header.
     */
    private int headerRatio = 4;
    /**
     * Damping divisor: resistance rises with pull distance, and downward moves add nothing once
     * the pull reaches logoHeight * pullRatio.
     */
    private float pullRatio = 2;

    /**
     * View checked for upward scrolling; the first move falls back to container if none was set.
     */
    private View scrollUpView;
    private float downY;
    private float downX;
    /**
     * When false, downward moves are not taken from children at the top, though the drag helper's
     * own check still runs.
     */
    private boolean isInterceptTouchEvent = true;
    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the container can be dragged, and only while both children exist.
            if (ensureLive() == false) {
                return false;
            } else
                return child == container;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int top, int dy) {
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (ensureLive() == false) return 0;
            float percentage ;
            // Damping, e.g. logoHeight 300, pullRatio 2, scroll -300: factor 1 - 300/600 = 0.5, so
            // a 10 px move becomes 5; the int cast truncates.
            if (dy > 0) {        // finger is going down
                dy = (int) (dy * (1 - Integer.valueOf(Math.abs(getScrollY())).floatValue() / (logoHeight * pullRatio)));    // make scroll effect
            }

            // Upward drags stop at scroll 0, so the content never moves above its resting top.
            if (getScrollY() - dy > 0) {  // reach the top border
                scrollTo(0, 0);
            } else {
                scrollBy(0, -dy);
            }

            // The prepare and cancel callbacks fire only on a change of state, not on every move;
            // percentage is capped at 1 past the threshold.
            if (getScrollY() > -logoHeight){
                percentage = Integer.valueOf(Math.abs(getScrollY())).floatValue() / Integer.valueOf(Math .abs(logoHeight)).floatValue();
                if(currentLogoState == LOGO_SHOW){
                    currentLogoState = LOGO_UNSHOW;
                    if(onRefreshListener != null){
                        onRefreshListener.onCancelPrepareRefresh();
                    }
                }
            }else {
                percentage = 1;
                if(currentLogoState == LOGO_UNSHOW){
                    currentLogoState = LOGO_SHOW;
                    if(onRefreshListener != null){
                        onRefreshListener.onPrepareRefresh();
                    }
                }
            }

            if(onRefreshListener != null){
                onRefreshListener.onPullPercentage(percentage);
            }

            // Returning 0 keeps the child in place; all visible motion comes from scrolling this
            // layout.
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (ensureLive() == false) return;
            // Release short of the threshold animates back to 0; past it, a refresh starts and the
            // scroll rests at -logoHeight so the header stays visible.
            if (getScrollY() > -logoHeight) {
                currentLogoState = LOGO_UNSHOW;
                currentRefreshState = UNREFRESH;
                if (onRefreshListener != null){
                    onRefreshListener.onSuspend();
                }
                smoothTo(0);
            } else {
                currentLogoState = LOGO_SHOW;
                currentRefreshState = INREFRESH;
                if (onRefreshListener != null){
                    onRefreshListener.onRefresh();
                }
                smoothTo(-logoHeight);
            }
        }
    };

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private View createDefaultLogo() {
        return View.inflate(mContext, R.layout.pull_logo, null);
    }

    private ViewGroup createDefaultContainer() {
        ViewGroup rlContainer = new RelativeLayout(mContext);
        rlContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        return rlContainer;
    }

    private void init() {
        mDragger = ViewDragHelper.create(this, callback);

        logoView = createDefaultLogo();
        container = createDefaultContainer();

        addView(logoView);
        addView(container);
    }

    public void setInterceptTouchEvent(boolean isInterceptTouchEvent) {
        this.isInterceptTouchEvent = isInterceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every event is intercepted and then rejected by onTouchEvent, so the
        // content gets no touches.
        if (currentRefreshState == INREFRESH) {
            return true;
        } else {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                downX = ev.getX();
            } else if (action == MotionEvent.ACTION_MOVE) {
                scrollUpView = scrollUpView == null ? container : scrollUpView;
                // A downward move with the content at its top is fed to the drag helper as a DOWN
                // so it has a start point, then restored to MOVE because the same event goes on
                // through dispatch.
                if (isInterceptTouchEvent && ev.getY() > downY && canChildScrollUp(scrollUpView) == false) {
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    onTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    return true;
                }

            }
            return mDragger.shouldInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while refreshing drops the gesture; otherwise the helper consumes every
        // event.
        if (currentRefreshState == INREFRESH) {
            return false;
        } else {
            mDragger.processTouchEvent(event);
            return true;
        }
    }

    private boolean ensureLive() {
        return logoView != null && container != null;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        // The container gets the width less horizontal padding and the full height, both exact.
        int validWidthMeasure = MeasureSpec.makeMeasureSpec(
                width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY
        );

        int validHeightMeasure = MeasureSpec.makeMeasureSpec(
                height,
                MeasureSpec.EXACTLY
        );

        container.measure(validWidthMeasure, validHeightMeasure);

        // The logo is measured to a quarter of the height by default, with the same width as the
        // container.
        logoHeight = height / headerRatio;

        int validLogoHeightMeasure = MeasureSpec.makeMeasureSpec(logoHeight, MeasureSpec.EXACTLY);
        logoView.measure(validWidthMeasure, validLogoHeightMeasure);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int mLogoMeasuredWidth = logoView.getMeasuredWidth();
        // Reads back the logo's measured height, which the drag thresholds then use.
        logoHeight = logoView.getMeasuredHeight();


        // layout logoView above the top edge
        logoView.layout(
                getPaddingLeft(),
                -logoHeight,
                getPaddingLeft() + mLogoMeasuredWidth,
                0
        );

        // Content fills from the top edge; the logo above it shows only when the layout scrolls to
        // a negative Y.
        int mContainerMeasuredWidth = container.getMeasuredWidth();
        int mContainerMeasuredHeight = container.getMeasuredHeight();
        // layout content
        container.layout(
                getPaddingLeft(),
                0,
                getPaddingLeft() + mContainerMeasuredWidth,
                mContainerMeasuredHeight
        );
    }

    /**
     * Ends the refreshing state, which re-enables touches, and animates the header away.
     */
    public void setOnRefreshComplete() {
        currentRefreshState = UNREFRESH;
        smoothTo(0);
    }

    /**
     * Before API 14, a list checks its first visible position and first child top against its
     * padding, and other views also check their scroll Y; from API 14 the negative-direction check
     * alone decides.
     */
    public boolean canChildScrollUp(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * Animates this layout's scroll Y from its current value to y over 300 ms, calling scrollTo on
     * each frame.
     */
    private void smoothTo(int y) {
        int currentY = getScrollY();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentY, y).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animVal = (int) animation.getAnimatedValue();
                scrollTo(0, animVal);
            }
        });
        valueAnimator.start();
    }

    /**
     * setting the view to container
     *
     * @param child view
     */
    public void setContainer(ViewGroup child) {
        // The new container replaces the old one at index 1 and becomes the scroll-up view,
        // overriding any earlier setScrollUpView.
        if (child == null) return;
        removeView(container);
        container = child;
        addView(container, containerIndex);
        setScrollUpView(container);
    }

    public void setLogo(View child) {
        if (child == null) return;
        removeView(logoView);
        logoView = child;
        // The new logo goes in at index 0, keeping it drawn behind the container.
        addView(child, logoViewIndex);
    }

    public void addContentView(View child) {
        if (child == null) return;
        // Content goes into the current container; views added before a later setContainer stay
        // with the old one.
        container.addView(child);
    }

    public void removeContentView(View child){
        container.removeView(child);
    }

    public void setScrollUpView(View scrollUpView) {
        if (scrollUpView == null) return;
        this.scrollUpView = scrollUpView;
    }

    public void setPullRatio(float radio) {
        this.pullRatio = radio;
    }

    /**
     * Takes effect on the next measure and must not be 0, since onMeasure divides the height by
     * it.
     */
    public void setHeaderRatio(int ratio) {
        headerRatio = ratio;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Call order: onPullPercentage on every drag step, onPrepareRefresh or onCancelPrepareRefresh
     * as the threshold is crossed, then onRefresh or onSuspend on release.
     */
    public interface OnRefreshListener{
        void onPullPercentage(float percentage);
        void onPrepareRefresh();
        void onRefresh();
        void onCancelPrepareRefresh();
        void onSuspend();
    }
}
