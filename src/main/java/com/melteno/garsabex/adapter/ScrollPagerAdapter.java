package com.melteno.garsabex.adapter;

import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implementation of {@link PagerAdapter} that
 * represents a carousel of ads.
 */
public class ScrollPagerAdapter extends PagerAdapter  {
	protected ArrayList<View> views = new ArrayList<View>();
	protected ArrayList<View> pointViews = new ArrayList<View>();

	private ViewPager mViewPager;

	private int currentPosition;

	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * Note:<br>
	 * Set at construction; checked before jumping to the middle of the
	 * virtual item range.
	 */
	private boolean isFirst;

	private boolean stopScroll;

	private int TIME = 4000;

	public ScrollPagerAdapter(ViewPager pager) {
		mViewPager = pager;
		isFirst = true;
		init();
	}

	/**
	 * <ul>
	 * <li>Init the view state and listener.</li>
	 * </ul>
	 */
	private void init(){
		// onPageSelected uses mHandler, which scroll() creates at the end of init, before any page
		// event can arrive.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;

				changePoint(position);

				// Restarting the delay on every page change makes a manual swipe push back the
				// next automatic advance.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, TIME);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = MotionEventCompat.getActionMasked(event);
				// Any touch action other than UP or CANCEL pauses auto-advance; lifting the finger
				// or a cancel resumes it.
				if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
					stopScroll = false;
					scroll();
				}else{
					stopScroll = true;
				}

				return false;
			}
		});

		scroll();
	}

	/**
	 * <ul>
	 * <li>Highlight the point of the given position.</li>
	 * </ul>
	 */
	private void changePoint(int position){
		for (View point : pointViews) {
			point.setBackgroundDrawable(mViewPager.getContext().getResources()
					.getDrawable(R.drawable.ads_point_bg));
		}

		if(pointViews.size() != 0){
			// Maps a virtual position onto the indicator list, so pointViews is expected to match
			// views in count.
			pointViews.get(position % pointViews.size()).setBackgroundDrawable(mViewPager.getContext().getResources()
					.getDrawable(R.drawable.ads_point));
		}
	}

	/**
	 * <ul>
	 * <li>Jump to the middle of the virtual item range so the pager can
	 * scroll in both directions.</li>
	 * </ul>
	 */
	private void firstScroll(){
		if(canCycle() && isFirst){
			try {
				// Setting mFirstLayout makes ViewPager apply the jump as on first layout instead
				// of scrolling through every page in between; on failure the pager stays at item
				// 0.
				Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
				mFirstLayout.setAccessible(true);
				mFirstLayout.set(mViewPager, true);

				notifyDataSetChanged();
				// A multiple of the view count lands on the first view with room in both
				// directions; with 3 views this is item 1200.
				mViewPager.setCurrentItem(views.size() * 400);
			} catch (Exception e) {
				SLog.e("nyb", "ScrollPagerAdapter_firstScroll_setCurrentItem");
			}
		}
	}

	public void stopScroll(){
		stopScroll = true;
	}

	public void startScroll(){
		firstScroll();
		stopScroll = false;
		scroll();
	}

	/**
	 * <ul>
	 * <li>Start a loop scroll.</li>
	 * </ul>
	 */
	private void scroll(){
		if(mHandler == null){
			mHandler = new Handler();
		}
		if(mRunnable == null){
			mRunnable = new Runnable() {
				@Override
				public void run() {
					// The runnable posts no follow-up itself; the next post comes from
					// onPageSelected after this setCurrentItem, so a paused tick ends the loop
					// until a page change or startScroll.
					if(! stopScroll && canCycle()){
						mViewPager.setCurrentItem(currentPosition + 1);
					}
				}
			};
		}
		if(canCycle()){
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, TIME);
			changePoint(currentPosition);
		}
	}

	@Override
	public int getCount() {
		// With more than two views the pager gets Integer.MAX_VALUE virtual items, and getView
		// maps each back by modulo.
		return views.size() > 2 ? Integer.MAX_VALUE : views.size();
	}

	/**
	 * <ul>
	 * <li>Judge if it can cycle.</li>
	 * </ul>
	 */
	private boolean canCycle() {
		return views.size() > 2;
	}
	/**
	 * <ul>
	 * <li>Add main view.</li>
	 * </ul>
	 */
	public void addMainView(View view){
		views.add(view);
	}
	/**
	 * <ul>
	 * <li>Add point view.</li>
	 * </ul>
	 */
	public void addPointView(View view){
		pointViews.add(view);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page re-instantiate after notifyDataSetChanged.
		return POSITION_NONE;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		int s = views.size();
		// Keep the current page and its neighbours attached
		if ((s == 0 || (position - 1) % s != currentPosition % s)
				&& currentPosition % s != (position + 1) % s
				&& currentPosition % s != position % s) {
			((ViewPager) container).removeView(getView(position));
		}
	}
	@Override
	public Object instantiateItem(View container, int position) {
		// One view can serve several virtual positions, so it is detached before being added
		// again.
		View view = getView(position);
		int s = views.size();
		((ViewPager) container).removeView(view);
		((ViewPager) container).addView(view);
		return view;
	}

	private View getView(int position){
		return views.get(position % views.size());
	}
	public void setTime(int time) {
		// Zero or negative intervals are ignored and the previous one kept.
		if(time > 0)
			TIME=time;
	}
}
