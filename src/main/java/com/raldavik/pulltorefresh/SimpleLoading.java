/*
 * Text-only loading header: it inflates its layout, reads the three state strings once, and shows
 * the string that matches each state callback; both heights come from the start_refresh_height
 * dimension.
 */
package com.raldavik.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.sdk.cube.R;

import io.github.galvodex.droidfix.AntilazyLoad;

public class SimpleLoading extends LoadingLayout {

	private TextView textView;

	private String releaseToRefresh;

	private String pullToRefresh;

	private String refreshing;

	public SimpleLoading(Context context) {
		super(context);
		init(context);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	private void init(Context context) {
		// With this view as the root, the layout is attached to it and the returned group is this
		// view, so the text view is found inside it.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_simple, this);
		textView = (TextView) header.findViewById(R.id.pull_to_refresh_text);

		releaseToRefresh = context.getResources().getString(R.string.cube_ptr_release_to_refresh);
		pullToRefresh = context.getResources().getString(R.string.cube_ptr_pull_down_to_refresh);
		refreshing = context.getResources().getString(R.string.cube_ptr_refreshing);
		// Starts on the pull text, the same text that reset() and pullToRefresh() restore.
		textView.setText(pullToRefresh);
	}

	@Override
	public void releaseToRefresh() {
		textView.setText(releaseToRefresh);
	}

	@Override
	public void reset() {
		textView.setText(pullToRefresh);
	}

	@Override
	public void refreshing() {
		textView.setText(refreshing);
	}

	@Override
	public void pullToRefresh() {
		textView.setText(pullToRefresh);
	}

	@Override
	public int getStartRefreshHeight() {
		return getResources().getDimensionPixelSize(R.dimen.start_refresh_height);
	}

	@Override
	public int getRefreshingHeight() {
		// Half the start height with integer division, so 81 px gives 40.
		return getResources().getDimensionPixelSize(R.dimen.start_refresh_height) / 2;
	}

}
