/*
 * Shows a row of moment cards in a ViewPager, one inflated view per cell, and picks which card to
 * show first by its end time. setData decides whether the page views must be rebuilt. getViews
 * grows or shrinks the view list to match the row, and disPlayViews binds the image, title and
 * click tag to each view. The pager reads pages through getCount and instantiateItem, which hand
 * out the same stored views, and the click listener maps a view's tag back to the last row that
 * was set.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.anim.ZoomOutPageTransformer;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MomentCity;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.RoundImageView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 重写
 * <p>
 * 1. 检测数据变化
 * 2. 构造view
 * 3. 绑定数据
 * </p>
 */
public class ViewPagerAdapter extends PagerAdapter {


	private ViewPager viewPager;
	/**
	 * Parses end times, which carry hours and minutes only.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	/**
	 * Formats and parses the current time with seconds; setState passes the time through both
	 * steps so it can be compared with an end time.
	 */
	private SimpleDateFormat currentTimeDf = new SimpleDateFormat("HH:mm:ss");
	private Context context;
	/**
	 * Last row passed to setData. It is compared by reference to skip rebinding, and the click
	 * listener reads it to resolve a tapped position.
	 */
	private MartShowRow rembMartShowRow;
	/**
	 * Page views handed to the pager, where index i shows cell i of the current row. They are
	 * reused across setData calls and only added or removed when the cell count changes.
	 */
	private List<View> views = new ArrayList<>();
	private MomentCity momentCity;
	private Runnable runnable;
	private long lastTime;
	private String currentTime;
	/**
	 * Reset at each bind so that only the first card whose end time is still ahead moves the
	 * pager.
	 */
	private boolean alreadySet;
	private int rembWhich;
	private MomentOnClickListener momentOnClickListener;

	public ViewPagerAdapter(ViewPager viewPager, Context context) {
		this.context = context;
		this.viewPager = viewPager;
		init();
	}

	private void init() {
		// The pager height is 3/8 of the screen width, divided first: 1080 px wide gives
		// 1080/8 = 135, then 135*3 = 405 px.
		int width = DisplayUtils.getScreenWidthPixels(context);
		// The cast needs the pager to sit in a LinearLayout; any other parent type throws
		// ClassCastException here.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.height = (width / 8) * 3;
		// Keeps up to three pages on each side of the current one attached, so the stored views
		// are detached and re-added less often.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.moment_margin));
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer(viewPager));
		momentCity = new MomentCity();
		momentOnClickListener = new MomentOnClickListener();
	}

	public void setData(MartShowRow martShowRow) {
		// 数据没有变化
		if (rembMartShowRow != null && rembMartShowRow == martShowRow) {
			return;
		}
		// 数据有变化
		if (martShowRow.getMartShowCells().size() != views.size()) {// 数据长度变化了
			// The adapter is detached while the view list changes and set again afterwards, so the
			// pager rereads getCount and instantiates pages from the new list.
			viewPager.setAdapter(null);
			getViews(martShowRow);
			viewPager.setAdapter(this);
		}
		rembMartShowRow = martShowRow;
		// Runs after rembMartShowRow is set, so clicks on the rebound views resolve against this
		// row.
		disPlayViews(martShowRow);
	}

    /**
     * 生成view
     * @param martShowRow
     */
    private void getViews(MartShowRow martShowRow) {
        List<MartShowCell> martShowCells = martShowRow.getMartShowCells();
        int count = Math.max(martShowCells.size(), views.size()); // 选择最大的那个，这样就不需要判断数据是否有变化了
        for (int i = 0; i < count; i ++) {
            // Worked cases: with 5 views and 3 cells the loop removes the first view at i = 3 and
            // i = 4, leaving 3. With 2 views and 4 cells it inflates new views at i = 2 and i = 3.
            // Views that remain keep their place and are rebound afterwards.
            if (i >= martShowCells.size()) {
                views.remove(0);
            } else if (i >= views.size()){ // remember(views是传给pager的,形参martShowCells保存了服务器传来的实际值)
                View view = View.inflate(context,R.layout.view_moment,null);
                views.add(view);
            }
        }
    }

    /**
     * 绑定数据
     * @param martShowRow
     */
    private void disPlayViews(MartShowRow martShowRow) {
		// Each cell must be a MomentShowItem or the cast below throws, and views must already hold
		// at least as many entries as there are cells.
		alreadySet = false;
		for (int i = 0; i < martShowRow.getMartShowCells().size(); i++) {
			RoundImageView imageView = (RoundImageView) views.get(i).findViewById(R.id.view_scroll_id);
			imageView.drawCorner(true);
			imageView.loadDefaultCorner();
			imageView.setCornerOffset(1.0f);
			MomentShow.MomentShowItem momentShowItem = (MomentShow.MomentShowItem) martShowRow.getMartShowCells().get(i);

			ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(momentShowItem.getImg()), imageView);
			imageView.setOnClickListener(momentOnClickListener);
			// The tag is the cell index, which MomentOnClickListener uses to find the item in
			// rembMartShowRow.
			imageView.setTag(i);
			((TextView) views.get(i).findViewById(R.id.moment_des)).setText(momentShowItem.getTitle());
			setState(momentShowItem.getTargetCity(), momentShowItem.getWorkflowTheme(), i, momentShowItem);

		}
	}

	private void updateTime(String time) {
	}

	private void setState(String city, String workFlowTheme, int position, MomentShow.MomentShowItem momentShowItem) {
		// The current time is formatted and parsed back, so both dates fall on the parser's same
		// base day and the comparison checks time of day only. For example, an end time of 14:30
		// against 14:10:05 is later, so this card becomes current; against 14:45:00 it is not.
		currentTime = currentTimeDf.format(new Date());
		String endTime = momentCity.getEndTime(city, workFlowTheme);
		try {
			// An empty end time leaves the pager where it is; a parse failure is printed and
			// ignored.
			if (!TextUtils.isEmpty(endTime)) {
				Date oldDate = df.parse(endTime);
				Date currentDate = currentTimeDf.parse(currentTime);
				if (oldDate.getTime() > currentDate.getTime() && !alreadySet) {
					viewPager.setCurrentItem(position);
					alreadySet = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initRunnable() {
	}

	@Override
	public int getCount() {
		// The page count follows the view list, not the row, so it changes only after getViews.
		return views.size();
	}

	/**
	 * Pages are only detached here, not discarded, because the same view is added again when the
	 * page returns.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is its view itself, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

    /**
     * 点击处理
     */
    class MomentOnClickListener extends SPMListener {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in disPlayViews.
            int position = (Integer) v.getTag();
            MomentShow.MomentShowItem showItem = (MomentShow.MomentShowItem) rembMartShowRow.getMartShowCells().get(position);
            String contentUrl = UrlProvider.getFullUrl(showItem.getContentUrl());
            startActivity(context,contentUrl);
        }
    }

}
