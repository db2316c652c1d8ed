/*
 * Drives a ViewPager ad carousel from a MartShowRow whose cells are Ads.AdsItem, with one page
 * view and one indicator dot per cell, held in the views and pointViews lists of
 * ScrollPagerAdapter. setData rebuilds those lists through getViews only when the cell count has
 * changed. It then starts scrolling, remembers the row and loads every image through disPlayViews.
 * Pager height starts at a 720:230 ratio of the screen width and is later reset from the aspect
 * ratio of a loaded bitmap. Clicks read the page index from the view tag and open the matching
 * cell's content URL.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.Ads;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.List;

/**
 *  广告轮播适配器
 */
public class AdsScrollPagerAdapter extends ScrollPagerAdapter{

	private ViewPager mViewPager;
	private Context context;
	private DisplayImageOptions displayImageOptions;
	private int width;
	/**
	 * True once the pager height has been taken from a bitmap; disPlayViews clears it so a fresh
	 * load can resize again.
	 */
	private boolean isSet;
	/**
	 * The last row shown; setData compares against it and the click listener reads cells from it.
	 */
	private MartShowRow rembMartShowRow ;
	private LinearLayout adsPointFather;
	/**
	 * One params object is shared by every indicator dot.
	 */
	private LinearLayout.LayoutParams params ;
	private AdsOnClickListener adsOnClickListener;
	
	
	public AdsScrollPagerAdapter(ViewPager viewPager) {
		super(viewPager);
		this.mViewPager = viewPager;
		context = mViewPager.getContext();
		init();
		if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
	}

	private void init(){
		width = Utilities.getScreenWidthPixels(context);
		//设置高度
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		// Example: a 1080 px wide screen gives 1080 / 720 * 230 = 345 px.
		rl.height = (int) ((width/720.0) * 230);
		
		int goodsWidth = context.getResources().getDimensionPixelSize(R.dimen.ads_point_width);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.ads_point_margin);
		params = new LinearLayout.LayoutParams(goodsWidth, goodsWidth);
		params.setMargins(margin, 0, 0, 0);
		adsOnClickListener = new AdsOnClickListener();
		Drawable drawable = context.getResources().getDrawable(R.drawable.default_ads_scroll);
		displayImageOptions = ImageLoaderHelper.getImageOptions(drawable);
	}

	private void testSize(MartShowRow martShow ){
		MartShowCell martShowCell = martShow.getMartShowCells().get(0);
		martShow.getMartShowCells().clear();
		int num = (int) (Math.random()*6 +1);
		for (int i = 0; i < num; i++) {
			martShow.getMartShowCells().add(martShowCell);
		}
		SLog.d("nyb", "getMartShowCells.size:"+martShow.getMartShowCells().size());
	}

	public void setData(MartShowRow martShow , View view){
		// Comparison is by identity, so passing the same row object again does nothing, while a
		// new object with equal contents is redisplayed.
		if(rembMartShowRow == null || martShow != rembMartShowRow){
			adsPointFather = (LinearLayout) view.findViewById(R.id.ads_point_father);
			//这里就是 轮播图和他小圆点的关系
			if(martShow.getMartShowCells().size() != pointViews.size()){//只有在数据变了才会重新get点 哪有人多加增加少减
				getViews(martShow);
				notifyDataSetChanged();
			}
			startScroll();
			rembMartShowRow = martShow;
			disPlayViews(martShow);
			notifyDataSetChanged();
		}
	}



	private void changeHeight(int w,int h){
		if(w !=0 && !isSet){
		//设置高度
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		// Example: screen width 1080 and a 720x240 bitmap give 1080 / 720 * 240 = 360 px; the w !=
		// 0 check avoids dividing by a zero width.
		rl.height = (int) (( width /(w* 1.0)) * h);
		isSet = true;
		}
	}
	private void disPlayViews(final MartShowRow martShow){
		for (int i = 0; i < martShow.getMartShowCells().size(); i++) {
			// Cleared before each cell so the next bitmap to finish loading may set the height.
			isSet = false;//这句不能忘
			Ads.AdsItem cell = (Ads.AdsItem) martShow.getMartShowCells().get(i);
			ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(context, cell.getImgUrl(),width), (ImageView)views.get(i).findViewById(R.id.view_scroll_id), displayImageOptions, new ImageLoadingListener() {
				{
					if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if(bitmap != null){
						changeHeight(bitmap.getWidth(), bitmap.getHeight()); 
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			// The tag is the cell index the click listener uses to find the ad.
			views.get(i).setTag(i);
			views.get(i).setOnClickListener( adsOnClickListener);
		}
		// With exactly two cells, getViews added two extra pages at indexes 2 and 3. They get the
		// same images and the tags 0 and 1, so four pages show two ads.
		if(martShow .getMartShowCells().size() == 2){
			for (int i = 0; i < martShow.getMartShowCells().size(); i++) {
				Ads.AdsItem cell = (Ads.AdsItem) martShow.getMartShowCells().get(i);
				ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(context, cell.getImgUrl(),width), (ImageView)views.get(i+2).findViewById(R.id.view_scroll_id), displayImageOptions);
				views.get(i+2).setTag(i);
				views.get(i+2).setOnClickListener( adsOnClickListener);
			}
		}
	}
	private void getViews(MartShowRow martShow){
		List<MartShowCell> cells = martShow.getMartShowCells();
		// First trims views down to the dot count, which drops extra pages such as the two
		// duplicates made for a two-cell row, so both lists line up before resizing.
		while (pointViews.size() < views.size()) {//判断一下大小
			View view = views.get(0);
			views.remove(view);
		}
		// Removes pages and dots from the front until there is one of each per cell.
		while (pointViews.size() > cells.size()) {//判断一下大小 =====当数据比size小的时候
			View view = pointViews.get(0);
			pointViews.remove(view);
			View view2 = views.get(0);
			views.remove(view2);
		}
		// Adds an inflated page and a blank dot for each missing cell.
		while (cells.size() > pointViews.size()) {
			View view = View.inflate(context, R.layout.view_scroll, null);
			views.add(view);
			View p = new View(context);
			pointViews.add(p);
		}
		if(cells .size() == 2){
			for (int i = 0; i < cells.size(); i++) {
				View view = View.inflate(context, R.layout.view_scroll, null);
				views.add(view);
			}
		}
		// The indicator container is refilled so its children match pointViews exactly.
		adsPointFather.removeAllViews();
		for(View v : pointViews){
			adsPointFather.addView(v,params);
		}

	}

	class AdsOnClickListener extends SPMListener {
		AdsOnClickListener() {
			if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
		}

		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			// Tags beyond the remembered row's cell count are ignored, so a stale page cannot
			// index past the list.
			if(position < rembMartShowRow.getMartShowCells().size()){
				Ads.AdsItem cell = (Ads.AdsItem) rembMartShowRow.getMartShowCells().get(position);
				String url = UrlProvider.getFullUrl(cell.getContentUrl());
				
				startActivity(context, url);
			}else{
				return;
			}
		}
	}
}
