package com.raldavik.pulltorefresh;

import android.content.Context;
import android.widget.FrameLayout;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * The header a PullToRefreshBase shows above its content. Subclasses inflate their own views into
 * this layout and follow the states below.
 */
public abstract class LoadingLayout extends FrameLayout {

	public LoadingLayout(Context context) {
		super(context);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * Pulled distance from which letting go starts a refresh.
	 */
	public abstract int getStartRefreshHeight();

	/**
	 * Height the header keeps open while refreshing.
	 */
	public abstract int getRefreshingHeight();

	public abstract void pullToRefresh();

	public abstract void releaseToRefresh();

	public abstract void refreshing();

	public abstract void reset();

	/**
	 * Called when the list has no more data to load; a header without such a state ignores it.
	 */
	public void noMoretoLoad() {
	}

	/**
	 * Label and colour setters for headers that show text; the base header has none.
	 */
	public void setPullLabel(String pullLabel) {
	}

	public void setRefreshingLabel(String refreshingLabel) {
	}

	public void setReleaseLabel(String releaseLabel) {
	}

	public void setTextColor(int color) {
	}
}
