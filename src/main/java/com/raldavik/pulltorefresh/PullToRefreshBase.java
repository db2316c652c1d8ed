package com.raldavik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * A vertical layout with a refresh header (a LoadingLayout) hidden above the refreshable view.
 * When the refreshable view is at its top, pulling down scrolls the header into sight; letting go
 * past the header's start height starts a refresh, otherwise the pull is cancelled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnRefreshCancelListener {
		void onRefreshCancel();
	}

	public interface OnRefreshNoMoreListener {
		void onNoMoreRefresh();
	}

	/**
	 * Gets this layout's scroll position; t is negative while the header is pulled into sight.
	 */
	public interface OnScrollingListener {
		void onScrolling(int l, int t);
	}

	public static final int MODE_DISABLED = 0x0;
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;

	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	/** Finger distance is divided by this to give the pulled distance. */
	static final float FRICTION = 2.0f;

	private static final int SCROLL_DURATION = 250;

	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	private int state = PULL_TO_REFRESH;

	T refreshableView;
	private LoadingLayout headerLayout;
	private int headerHeight;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;
	private boolean noMoreNotified = false;

	private Scroller scroller;

	private OnRefreshListener onRefreshListener;
	private OnRefreshCancelListener onRefreshCancelListener;
	private OnRefreshNoMoreListener onRefreshNoMoreListener;
	private OnScrollingListener onScrollingListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		refreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, refreshableView);

		setRefreshView(new SimpleLoading(context));
	}

	/**
	 * Adds the refreshable view below the header, filling the rest of the layout. Subclasses may
	 * wrap it first.
	 */
	protected void addRefreshableView(Context context, T refreshableView) {
		addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Replaces the refresh header; it is measured and hidden above the top edge.
	 */
	public void setRefreshView(LoadingLayout loadingLayout) {
		if (headerLayout != null) {
			removeView(headerLayout);
		}
		headerLayout = loadingLayout;
		addView(headerLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerLayout.getMeasuredHeight();
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		headerLayout.reset();
	}

	public final LoadingLayout getRefreshView() {
		return headerLayout;
	}

	public final int getMode() {
		return mode;
	}

	public final boolean isPullToRefreshEnabled() {
		return (mode & MODE_PULL_DOWN_TO_REFRESH) != 0;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshCancelListener(OnRefreshCancelListener listener) {
		onRefreshCancelListener = listener;
	}

	public void setOnRefreshNoMoreListener(OnRefreshNoMoreListener listener) {
		onRefreshNoMoreListener = listener;
	}

	public void setOnScrollingListener(OnScrollingListener listener) {
		onScrollingListener = listener;
	}

	public void headLayoutVisible() {
		headerLayout.setVisibility(View.VISIBLE);
	}

	public void headerLayoutDismiss() {
		headerLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Ends a refresh: the header resets and slides back out of sight.
	 */
	public final void onRefreshComplete() {
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	/**
	 * Shows the header in its refreshing state without a pull; the refresh listener is not called.
	 */
	public final void setRefreshing() {
		setRefreshingInternal();
	}

	protected void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		headerLayout.reset();
		smoothScrollTo(0);
	}

	protected void setRefreshingInternal() {
		state = REFRESHING;
		headerLayout.refreshing();
		smoothScrollTo(-headerLayout.getRefreshingHeight());
	}

	protected final void smoothScrollTo(int y) {
		removeCallbacks(scrollRunnable);
		scroller.forceFinished(true);
		int startY = getScrollY();
		if (startY != y) {
			scroller.startScroll(0, startY, 0, y - startY, SCROLL_DURATION);
			postOnAnimation(scrollRunnable);
		}
	}

	/**
	 * Moves one step of the smooth scroll per animation frame.
	 */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			scrollTo(0, scroller.getCurrY());
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollingListener != null) {
			onScrollingListener.onScrolling(l, t);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		if (isRefreshing()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastMotionY = initialMotionY = event.getY();
				lastMotionX = event.getX();
				isBeingDragged = false;
				noMoreNotified = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				float y = event.getY();
				float dy = y - lastMotionY;
				float yDiff = Math.abs(dy);
				float xDiff = Math.abs(event.getX() - lastMotionX);
				if (yDiff > touchSlop && yDiff > xDiff) {
					if (dy > 0 && isReadyForPullDown()) {
						lastMotionY = y;
						isBeingDragged = true;
					} else if (dy < 0 && isReadyForPullUp()) {
						notifyNoMore();
					}
				}
				break;
			}
			default:
				break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPullDown()) {
					lastMotionY = initialMotionY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// Without a child taking the touch, the gesture comes here directly, not through
				// onInterceptTouchEvent.
				if (!isBeingDragged && event.getY() - lastMotionY > touchSlop && isReadyForPullDown()) {
					isBeingDragged = true;
				}
				if (isBeingDragged) {
					lastMotionY = event.getY();
					pullEvent();
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					isBeingDragged = false;
					if (state == RELEASE_TO_REFRESH) {
						setRefreshingInternal();
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
					} else {
						smoothScrollTo(0);
						if (onRefreshCancelListener != null) {
							onRefreshCancelListener.onRefreshCancel();
						}
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Moves the header with the finger and switches its label at the start height.
	 */
	private void pullEvent() {
		// The finger takes over from a running smooth scroll.
		removeCallbacks(scrollRunnable);
		scroller.forceFinished(true);
		int newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
		scrollTo(0, newHeight);
		if (newHeight == 0 && state == PULL_TO_REFRESH) {
			return;
		}
		int pulled = Math.abs(newHeight);
		int startRefreshHeight = headerLayout.getStartRefreshHeight();
		if (state == PULL_TO_REFRESH && pulled >= startRefreshHeight) {
			state = RELEASE_TO_REFRESH;
			headerLayout.releaseToRefresh();
		} else if (state == RELEASE_TO_REFRESH && pulled < startRefreshHeight) {
			state = PULL_TO_REFRESH;
			headerLayout.pullToRefresh();
		}
	}

	/**
	 * Pulling up at the end of the content: there is nothing below to refresh. Told once per
	 * gesture.
	 */
	private void notifyNoMore() {
		if (!noMoreNotified && onRefreshNoMoreListener != null) {
			noMoreNotified = true;
			onRefreshNoMoreListener.onNoMoreRefresh();
		}
	}
}
