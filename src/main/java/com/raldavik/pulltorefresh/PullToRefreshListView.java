package com.raldavik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.sdk.cube.R;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * A ListView with pull-to-refresh. It reports when the last item comes into view, and can show an
 * empty view and a "no more data" footer.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private FrameLayout listViewWrapper;
	private View emptyView;
	private TextView noMoreView;
	private boolean isNoMoreShown = false;

	private AbsListView.OnScrollListener onScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, int mode) {
		super(context, mode);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		refreshableView.setOnScrollListener(this);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The attributes carry this layout's id; the list gets its own.
		listView.setId(android.R.id.list);
		return listView;
	}

	/**
	 * The list sits in a frame, so an empty view can be laid over it.
	 */
	@Override
	protected void addRefreshableView(Context context, ListView refreshableView) {
		listViewWrapper = new FrameLayout(context);
		listViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(listViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = refreshableView;
		if (listView.getCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			View firstChild = listView.getChildAt(0);
			return firstChild != null && firstChild.getTop() >= listView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = refreshableView;
		int count = listView.getCount();
		if (count == 0) {
			return false;
		}
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition >= count - 1) {
			View lastChild = listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition());
			return lastChild != null && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
		}
		return false;
	}

	/**
	 * Shows the view over the list while the list has no items; null removes the current one.
	 */
	public void setEmptyView(View newEmptyView) {
		if (emptyView != null && emptyView.getParent() == listViewWrapper) {
			listViewWrapper.removeView(emptyView);
		}
		if (newEmptyView != null) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			listViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		emptyView = newEmptyView;
		refreshableView.setEmptyView(newEmptyView);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	/**
	 * Adds a "no more data" line below the last item.
	 */
	public void setNoMoreLoad() {
		if (isNoMoreShown) {
			return;
		}
		if (noMoreView == null) {
			noMoreView = new TextView(getContext());
			noMoreView.setGravity(Gravity.CENTER);
			int padding = getResources().getDimensionPixelSize(R.dimen.start_refresh_height) / 4;
			noMoreView.setPadding(0, padding, 0, padding);
			noMoreView.setText(R.string.cube_ptr_no_more_data);
		}
		refreshableView.addFooterView(noMoreView, null, false);
		isNoMoreShown = true;
		getRefreshView().noMoretoLoad();
	}

	/**
	 * A new refresh may bring more data, so the "no more data" line goes away.
	 */
	@Override
	protected void setRefreshingInternal() {
		if (isNoMoreShown) {
			refreshableView.removeFooterView(noMoreView);
			isNoMoreShown = false;
		}
		super.setRefreshingInternal();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Tells the last-item listener once each time the last item comes into view.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
			onLastItemVisibleListener.onLastItemVisible();
		}
		lastItemVisible = visible;
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
