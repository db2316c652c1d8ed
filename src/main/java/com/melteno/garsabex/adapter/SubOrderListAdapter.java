/*
 * Lists the goods of one order as rows, each with a picture, a name and either detail figures or a
 * one-line total. The mode set by setOrderStatus limits the row count and picks the row form.
 * Show-first gives one summary row carrying the total from setBuyAmount, show-fold gives up to two
 * detailed rows, and show-normal gives every row in detail. The order type adds a group or
 * pre-sale badge to each row, and every row sends its clicks to the single GoOrderDetailListener.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.SubOrderInfo;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SubOrderListAdapter extends BaseAdapter {

	/**
	 * Order types for setOrderType; any value other than group or pre-sale shows no badge.
	 */
	public static final int ORDER_TYPE_NORMAL = 1;
	public static final int ORDER_TYPE_GROUP = 2;
	public static final int ORDER_TYPE_PRE_SALE = 3;
	
	/**
	 * Display modes for setOrderStatus; each one controls both getCount and the row form chosen in
	 * getView.
	 */
	public static final int ORDER_STATUS_SHOW_FOLD = 1;
	public static final int ORDER_STATUS_SHOW_NORMAL = 2;
	public static final int ORDER_STATUS_SHOW_FIRST = 3;
	
	protected Context mContext;
	protected LayoutInflater mInflater;

	protected List<SubOrderInfo> mGoodsList;

	private int mOrderType = ORDER_TYPE_NORMAL;
	private int mOrderStatus = ORDER_STATUS_SHOW_NORMAL;
	private Drawable mDrawablePreSale, mDrawableGroup;
	private DisplayImageOptions imageOptions;
	protected Resources mResource;
	
	private OrderListAdapter.GoOrderDetailListener goOrderDetailListener;
	
	/**
	 * Order total shown in the summary row; it is read only in show-first mode.
	 */
	private int mBuyAmount;
	
	public SubOrderListAdapter(Context _context, List<SubOrderInfo> goods) {
		mContext = _context;
		mResource = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
		mDrawablePreSale = mResource.getDrawable(R.drawable.tag_pre_sale);
		mDrawableGroup = mResource.getDrawable(R.drawable.tag_group);
		Drawable defaultEmptyDrawable = mResource
				.getDrawable(R.drawable.ic_goods_default);
		imageOptions = ImageLoaderHelper.getImageOptions(defaultEmptyDrawable);
		
		// A null list is replaced by an empty one, so the adapter starts with zero rows.
		if(goods != null){
			mGoodsList = goods;
		}else{
			mGoodsList = new ArrayList<SubOrderInfo>();
		}
	}
	/**
	 * Takes effect only at the next getView, since no notifyDataSetChanged is issued here;
	 * setBuyAmount works the same way.
	 */
	public void setOrderType(int _orderType) {
		this.mOrderType = _orderType;
	}
	public void setOrderStatus(int _orderStatus){
		// Refreshes only on a real change of mode, because the mode alters both the row count and
		// the row layout.
		if(mOrderStatus != _orderStatus){
			this.mOrderStatus = _orderStatus;
			this.notifyDataSetChanged();
		}else{
			this.mOrderStatus = _orderStatus;
		}
	}
	
	public void setBuyAmount(int buyAmount){
		this.mBuyAmount = buyAmount;
	}
	
	public void setGoOrderDetailListener(OrderListAdapter.GoOrderDetailListener _listener){
		this.goOrderDetailListener = _listener;
	}
	
	@Override
	public int getCount() {
		// With five goods, show-first gives 1, show-fold gives 2 and show-normal gives 5. An empty
		// or null list gives 0 in every mode.
		int count =  mGoodsList == null ? 0 : mGoodsList.size();
		if(mOrderStatus == ORDER_STATUS_SHOW_FIRST){
			if(count >= 1){
				count = 1;
			}
		}else if(mOrderStatus == ORDER_STATUS_SHOW_FOLD){
			if(count >= 2){
				count = 2;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mGoodsList == null ? null : mGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// -1 marks the null-list case; otherwise the id is the position.
		return mGoodsList == null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sub_order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.good_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.good_title);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.good_count);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.good_price);
			viewHolder.property = (TextView) convertView
					.findViewById(R.id.good_property);
			viewHolder.iconTag = (ImageView)convertView.findViewById(R.id.sub_order_status);
			viewHolder.showMore = (ImageView)convertView.findViewById(R.id.good_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets the badge visibility explicitly, so a recycled row never keeps a badge
		// from an earlier order type.
		if (mOrderType == ORDER_TYPE_GROUP) {
			viewHolder.iconTag.setVisibility(View.VISIBLE);
			viewHolder.iconTag.setImageDrawable(mDrawableGroup);
		} else if (mOrderType == ORDER_TYPE_PRE_SALE) {
			viewHolder.iconTag.setVisibility(View.VISIBLE);
			viewHolder.iconTag.setImageDrawable(mDrawablePreSale);
		} else {
			viewHolder.iconTag.setVisibility(View.GONE);
		}
		
		// Every row gets the same listener, so the listener itself is not told which row was
		// clicked.
		convertView.setOnClickListener(goOrderDetailListener);

		SubOrderInfo goods = mGoodsList.get(position);
		
		// The image is requested at the icon's declared layout width in pixels.
		int imgWidth = viewHolder.icon.getLayoutParams().width;
		String imageUrl = UrlProvider.getItemImageUrl(mContext, goods.getItemPicUrl(), imgWidth);
		ImageLoader.getInstance().displayImage(imageUrl,
				viewHolder.icon, imageOptions);
		
		viewHolder.title.setText(goods.getItemName());
		
		if(mOrderStatus == ORDER_STATUS_SHOW_NORMAL || mOrderStatus == ORDER_STATUS_SHOW_FOLD){
			
			String property = goods.getProperty();
			// The unit is appended only when it is present, so property Red with unit kg becomes
			// Red/kg.
			if(!TextUtils.isEmpty(goods.getUnit())){
				property += "/" + goods.getUnit();
			}
			viewHolder.property.setText(property);
			
			String text = mResource.getString(R.string.string_goods_amount, goods.getBuyAmount());
			viewHolder.count.setText(text);
			viewHolder.count.setVisibility(View.VISIBLE);
			
			// Prices are stored in hundredths, so 1999 becomes 19.99 before formatting.
			float realPrice = goods.getItemPrice() / 100f;
			text = mResource.getString(R.string.string_goods_price, realPrice);
			viewHolder.price.setText(text);
			viewHolder.price.setVisibility(View.VISIBLE);
			
			viewHolder.showMore.setVisibility(View.GONE);
		}else{
			viewHolder.showMore.setVisibility(View.VISIBLE);
			viewHolder.price.setVisibility(View.GONE);
			viewHolder.count.setVisibility(View.GONE);
			
			String property = mResource.getString(R.string.string_goods_count, mBuyAmount);
			viewHolder.property.setText(property);
			
		}
		return convertView;
	}
	
	/**
	 * Replaces the list without notifying. A null list is allowed, because getCount then returns 0
	 * and no rows are bound.
	 */
	public void setGoodsList(List<SubOrderInfo> goodsList){
		this.mGoodsList = goodsList;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title, count, price, property, status;
		ImageView iconTag, showMore;
	}

}
