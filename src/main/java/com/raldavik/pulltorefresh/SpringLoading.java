/*
 * Loading header that shows an animated SpringDrawable in an image view and forwards pull,
 * release, scroll and up events to it. The refreshing flag records whether refreshing() has been
 * called since the last reset, and upEvent() uses it to decide whether the drawable returns to its
 * rest state. The label setters, the text-colour setter and noMoretoLoad do nothing.
 */
package com.raldavik.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.company.sdk.cube.R;
import com.raldavik.fancydrawable.SpringDrawable;

import io.github.galvodex.droidfix.AntilazyLoad;

public class SpringLoading extends LoadingLayout {
	private SpringDrawable springDrawable;
	private ImageView springImageView;
	/**
	 * Set only by refreshing(); reset() clears it.
	 */
	private boolean refreshing = false;
    private int startRefreshHeight;
	public SpringLoading(Context context) {
		super(context);

		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_spring, this);
		springImageView = (ImageView) header.findViewById(R.id.pull_to_refresh_image);

		springDrawable = new SpringDrawable(context);
		springImageView.setImageDrawable(springDrawable);
		springDrawable.setParent(this);
        // Read once here, unlike SimpleLoading, which reads the resource on every call.
        startRefreshHeight = context.getResources().getDimensionPixelSize(R.dimen.start_refresh_height);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	@Override
	public void reset() {
		if(springDrawable.isRunning()) {
			springDrawable.stop();
		}
		refreshing = false;
		springDrawable.reset();
	}

	@Override
	public void releaseToRefresh() {
		springDrawable.postRefresh();
	}

	@Override
	public void refreshing() {
		refreshing = true;
	}

	@Override
	public void pullToRefresh() {

	}

	public void pullEvent() {
		// Repeated pull events leave a running animation alone instead of restarting it.
		if(!springDrawable.isRunning()) {
			springDrawable.start();
		}
	}

	public void updateSpringScroll(int x, int y) {
		springDrawable.setParentScrollY(x, y);
	}

	public void setDefaultScrollY(int y) {
		springDrawable.setDefaultParentScrollY(y);
	}

	public void upEvent() {
		// The drawable is always told to refresh; unless refreshing() has been called since the
		// last reset, it is then reset right away.
		springDrawable.refreshing();

		if(!refreshing) {
			springDrawable.reset();
			refreshing = false;
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel) {}

	@Override
	public void setReleaseLabel(String releaseLabel) {}

	@Override
	public void setTextColor(int color) {}

	@Override
	public void setPullLabel(String pullLabel) {}

	@Override
	public int getStartRefreshHeight() {
		return startRefreshHeight;
	}

	@Override
	public int getRefreshingHeight() {
		// Taken from the drawable on each call, not from a resource.
		return springDrawable.getRefreshingHeight();
	}

	@Override
	public void noMoretoLoad() {

	}
}
