/*
 * A pull-to-refresh container whose refreshable view is a new empty LinearLayout and which reports
 * itself not ready for a pull in either direction.
 */
package com.raldavik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * Empty View which handles pull-to-refresh
 */
public class PullToRefreshWebView extends PullToRefreshBase {

	public PullToRefreshWebView(Context context) {
		super(context);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public PullToRefreshWebView(Context context, int mode) {
		super(context, mode);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * Fixed at false for both directions, whatever the content or scroll position.
	 */
	@Override
	protected boolean isReadyForPullDown() {
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return false;
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		// Built with the passed context only; attrs are not applied to it.
		LinearLayout linearLayout = new LinearLayout(context);
		return linearLayout;
	}

}
