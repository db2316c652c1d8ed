/*
 * Backs a fixed grid of eight cells, each drawn as a label with an icon above it and opened when
 * clicked. Four parallel arrays indexed by position hold the labels, icons, login flags and
 * targets, and initData fills the targets once at construction. getView binds each cell and reuses
 * one click listener per row view, changing only its index. That listener reports the click to the
 * registered ItemClicked, then opens the app market, starts login, or opens the cell's page. A
 * single reminder dot is attached to the last cell while both AppUpdateManager checks pass, and is
 * cleared when that cell is clicked.
 */
package com.melteno.garsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.login.context.GetByCaptcha;
import com.raldavik.login.context.LoginContext;
import com.melteno.garsabex.R;
import com.melteno.garsabex.controller.ReminderViewController;
import com.melteno.garsabex.module.factory.ReminderViewFactory;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.AppUpdateManager;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.util.MarketUtils;
import com.melteno.garsabex.view.ReminderView;

public class PcGridViewAdapter extends BaseAdapter {
	/**
	 * Labels for each cell. Their length sets getCount, so imgs, needLogin and urls must hold the
	 * same number of entries, eight here.
	 */
	private String[] img_text = { "我的地址", "意见反馈", "粉丝专区", "商家合作", "欢迎评分", "疑问帮助", "关于我们", "设置" };
	private int[] imgs = { R.drawable.my_address_icon, R.drawable.feedback_icon, R.drawable.fans_icon,
			R.drawable.join_icon, R.drawable.star_icon, R.drawable.help_icon, R.drawable.about_us_icon,
			R.drawable.settings_icon

	};
	/**
	 * Only the first cell requires a logged-in user before its page opens.
	 */
	private boolean[] needLogin = { true, false, false, false, false, false, false, false };
	private ReminderView mSettingPoint;
	/**
	 * Target of each cell, filled by initData and read by index in onClick.
	 */
	private String[] urls = new String[8];
	private Context mContext;

	private ItemClicked mItemClicked;

	/**
	 * Must be set before any cell is clicked, because onClick calls it first and without a check.
	 */
	public void setItemClicked(ItemClicked item) {
		this.mItemClicked = item;
	}

	public interface ItemClicked {
		public void clickedAt(int pos);
	}

	public PcGridViewAdapter(Context context) {
		this.mContext = context;
		initData();
	}

	@Override
	public int getCount() {
		return img_text.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are just their positions; all cell data is read from the arrays by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view without a holder tag is treated like a missing one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);

			viewHolder = new ViewHolder();
			// Each row view keeps this listener for life; getView only changes its index when the
			// row is rebound.
			viewHolder.itemOnClickListener= new ItemOnClickListener();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TextView tv = getCell(viewHolder, convertView, R.id.tv_item);
		Drawable drawable = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawable = this.mContext.getResources().getDrawable(imgs[position]);
		} else {
			drawable = this.mContext.getResources().getDrawable(imgs[position], null);
		}

		// setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
		// minimum size first; without this the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
		tv.setCompoundDrawablePadding(Utilities.dip2px(mContext, 6));
		tv.setText(img_text[position]);

		// Position 7 is the settings cell. The dot is added only when AppUpdateManager reports an
		// update and also allows the point to show.
		if (7 == position && AppUpdateManager.isAppNeedUpdate(this.mContext)
				&& AppUpdateManager.isRealShowPoint(this.mContext)) {
			addSettingReminder((ViewGroup) convertView, mSettingPoint);
			ReminderViewController.getInstance().syncVisibility(mSettingPoint.getViewType(),
					View.VISIBLE);
		}
		// Pointing the reused listener at the current position keeps clicks tied to the cell that
		// is now shown.
		viewHolder. itemOnClickListener.setIndex(position);
		convertView.setOnClickListener(viewHolder. itemOnClickListener);
		return convertView;
	}

	private void initData() {
		// 创建升级气泡view
		mSettingPoint = ReminderViewFactory.getInstance(this.mContext).produceSettingPoint();
		String url_address = UrlProvider.getConfigUrl(mContext, "addressManager");
		urls[0] = url_address;
		String url_feedback = UrlProvider.getConfigUrl(mContext, "feedback");
		urls[1] = url_feedback;
		String url_fans = UrlProvider.getConfigUrl(mContext, "fans_4.0");
		urls[2] = url_fans;
		String url_join = UrlProvider.getConfigUrl(mContext, "businessCooperation_4.0");
		urls[3] = url_join;
		// Slot 4 holds this marker instead of a config URL, and onClick checks for it to open the
		// market rather than a page.
		String url_star = "gotoMarket";
		urls[4] = url_star;
		String url_help = UrlProvider.getConfigUrl(mContext, "qa");
		urls[5] = url_help;
		String url_about = UrlProvider.getConfigUrl(mContext, "about_us");
		urls[6] = url_about;
		String url_settings = UrlProvider.getConfigUrl(mContext, "setting");
		urls[7] = url_settings;
	}

	class ItemOnClickListener implements View.OnClickListener {
		private int index;

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The callback fires on every click, before the branch is chosen, including clicks
			// that end at the login screen.
			mItemClicked.clickedAt(index);
			if (TextUtils.equals("gotoMarket", urls[index])) {
				MarketUtils.launchAppDetail(mContext, null);
			} else {
				// If login is required and the user is not logged in, login opens in place of the
				// page and the method returns. The context must be an Activity for that cast.
				if (needLogin[index]) {
					boolean isLogin = PreferenceProvider.instance(mContext).getIsLogin();
					if (!isLogin) {
						LoginContext.getInstance(mContext).startActivity((Activity) mContext,
								new GetByCaptcha(), new Bundle());
						// The statistics event is sent only for the first cell.
						if (index == 0) {
							STAgent.onClickEvent(mContext, "a_garsabex.b_2.c_1.d_8",
									UrlProvider.getPersonalCenterReferrer());
						}
						return;
					}
				}
				// Opening the settings cell hides the dot, marks it never to show and clears the
				// AppUpdateManager flag, so later getView calls stop adding it.
				if (7 == index) {
					ReminderViewController.getInstance().syncVisibility(
							mSettingPoint.getViewType(), View.GONE);
					mSettingPoint.setNeverShow(true);
					AppUpdateManager.setRealShowPoint(mContext, false);
				}
				// Every remaining case expands the stored config entry into a full URL and opens
				// it with the personal-center referrer.
				NewPageGenerator.startNewPage(mContext, UrlProvider.getFullUrl(urls[index]),
						UrlProvider.getPersonalCenterReferrer());
			}
		}
	}

	/**
	 * Finds each child view once per id and row, then caches it in the holder's SparseArray. The
	 * cast to T is unchecked, so a wrong type fails where the caller assigns it.
	 */
	public <T extends View> T getCell(ViewHolder viewHolder, View view, int id) {
		View childView = viewHolder.cells.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.cells.put(id, childView);
		}
		return (T) childView;
	}

	private void addSettingReminder(ViewGroup groupParent, ReminderView reminderView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			reminderView.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.new_message_point));
		} else {
			reminderView.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.new_message_point, null));
		}
		reminderView.setVisibility(View.GONE);
		// Removing first detaches the dot if it already sits in this cell, so adding it again does
		// not give one view two parents.
		groupParent.removeView(reminderView);

		int size = this.mContext.getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
		// RelativeLayout params pin the dot to the top-right corner, 2dp down and 10dp in from the
		// right, so the cell's root is expected to be a RelativeLayout.
		RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(size, size);
		lpImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpImage.setMargins(0, Utilities.dip2px(mContext, 2), Utilities.dip2px(mContext, 10), 0);
		groupParent.addView(reminderView, lpImage);
	}
	private static class ViewHolder {
		SparseArray<View> cells;
		ItemOnClickListener itemOnClickListener;
		private ViewHolder() {
			cells = new SparseArray<View>();
		}
	}
}
