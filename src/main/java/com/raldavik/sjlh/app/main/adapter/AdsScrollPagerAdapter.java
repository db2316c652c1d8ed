/*
 * Fills a ViewPager banner with ad images. setData is the entry point. It skips a row it already
 * shows and rebuilds the page and indicator views when the ad count changes. It then starts
 * scrolling and binds each page's image, click listener and trace data. The pager height is first
 * set from the screen width at a 720:230 ratio, then adjusted from the first completed image's own
 * aspect ratio. With exactly two ads, four pages are built, and the second pair repeats the first.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Ads;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.List;

public class AdsScrollPagerAdapter extends ScrollPagerAdapter {

    private ViewPager mViewPager;
    private Context context;
    /**
     * When true the banner spans the full screen width; otherwise it is inset by 10dp on each
     * side.
     */
    private boolean isAds2 = false;
    private boolean isSet;
    private int width;
    private DisplayImageOptions displayImageOptions;
    private LinearLayout.LayoutParams params;
    private LinearLayout adsPointFather;
    private AdsOnClickListener adsOnClickListener;
    /**
     * The row last bound; used both to skip rebinding and to resolve clicks by index.
     */
    private MartShowRow rembMartShowRow;

    public AdsScrollPagerAdapter(ViewPager viewPager, boolean isAds2) {
        super(viewPager);

        mViewPager = viewPager;
        context = viewPager.getContext();
        this.isAds2 = isAds2;

        init();
    }

    private void init() {
        if (isAds2) {
            width = DisplayUtils.getScreenWidthPixels(context);
        } else {
            // Example: a 1080px-wide screen at density 3 gives 1080 - 30 * 2 = 1020px.
            width = DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dip2px(context, 10) * 2;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        // Starting height keeps the 720:230 proportion; e.g. width 1080 gives 1080 / 720.0 * 230 =
        // 345px.
        layoutParams.height = (int) (width / 720.0 * 230);


        int tempWidth = context.getResources().getDimensionPixelSize(R.dimen.ads_point_width);
        int tempMargin = context.getResources().getDimensionPixelSize(R.dimen.ads_point_margin);
        params = new LinearLayout.LayoutParams(tempWidth, tempWidth);
        params.setMargins(tempMargin, 0, 0, 0);
        adsOnClickListener = new AdsOnClickListener();
        displayImageOptions = ImageLoaderHelper.getImageOptions(context.getResources().getDrawable(R.drawable.default_ads_scroll));
    }


    /**
     * Replaces the row's cells with 1 to 6 copies of its first cell: (int)(Math.random() * 6)
     * yields 0 to 5, plus one. An empty list throws at get(0).
     */
    private void testSize(MartShowRow martShowRow) {
        List<MartShowCell> list = martShowRow.getMartShowCells();
        MartShowCell martShowCell = list.get(0);
        martShowRow.getMartShowCells().clear();
        int sum = (int) (Math.random() * 6) + 1;
        for (int i = 0; i < sum; i++) {
            martShowRow.getMartShowCells().add(martShowCell);
        }
    }

    /**
     * 设置数据源，刷新视图
     *
     * @param martShowRow ads数据
     * @param convertView ->findViewById(R.id.ads_point_father)
     */
    public void setData(MartShowRow martShowRow, View convertView) {
        // Reference comparison, so a new row object with identical content is still rebound.
        if (rembMartShowRow != null && martShowRow == rembMartShowRow) {
            //不重复设置
            return;
        }

        // The indicator container must be found before getViews, which clears and refills it.
        adsPointFather = (LinearLayout) convertView.findViewById(R.id.ads_point_father);
        // pointViews holds exactly one indicator per ad, while views may hold four pages for two
        // ads, so the ad count is compared against pointViews.
        if (martShowRow.getMartShowCells().size() != pointViews.size()) {
            //item 有变化就需要改变
            getViews(martShowRow);
            notifyDataSetChanged();
        }
        startScroll();//开始滚动播放
        // Stored before binding so AdsOnClickListener resolves taps against this row.
        rembMartShowRow = martShowRow;
        disPlayViews(rembMartShowRow);
        notifyDataSetChanged();

    }

    private void changeHeight(int width, int height) {
        // A zero image width is skipped to avoid dividing by zero.
        if (width == 0) {
            return;
        }
        // isSet is cleared in disPlayViews, so the first image completing after a bind resizes the
        // pager and later ones are ignored. Example: pager width 1020 and image 750x250 give 1020
        // / 750.0 * 250 = 340px.
        if (!isSet) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
            layoutParams.height = (int) (this.width / (width * 1.0) * height);
            isSet = true;
        }
    }

    /**
     * 给空视图添加数据
     *
     * @param martShowRow
     */
    private void disPlayViews(MartShowRow martShowRow) {
        for (int i = 0; i < martShowRow.getMartShowCells().size(); i++) {
            // Clearing isSet per cell lets a fresh load of this bind adjust the height again.
            isSet = false;
            Ads.AdsItem martShowCell = (Ads.AdsItem) martShowRow.getMartShowCells().get(i);
            // Each image is requested at the pager width, and only these loads carry the resize
            // listener.
            ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(context, martShowCell.getImgUrl(), width), (ImageView) views.get(i).findViewById(R.id.view_scroll_id), displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        return;
                    }
                    changeHeight(loadedImage.getWidth(), loadedImage.getHeight());
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The tag is the ad's index in the row, read back by AdsOnClickListener.
            views.get(i).setTag(i);
            views.get(i).setOnClickListener(adsOnClickListener);
            AppTraceTool.bindTraceData(views.get(i), martShowCell.getSpmContent());
        }

        //排列方式
        if (martShowRow.getMartShowCells().size() == 2) {//两个地址一个循环
            for (int i = 0; i < martShowRow.getMartShowCells().size(); i++) {
                Ads.AdsItem martShowCell = (Ads.AdsItem) martShowRow.getMartShowCells().get(i);
                ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(context, martShowCell.getImgUrl(), width), (ImageView) views.get(i + 2).findViewById(R.id.view_scroll_id), displayImageOptions);
                views.get(i + 2).setTag(i);
                views.get(i + 2).setOnClickListener(adsOnClickListener);
                AppTraceTool.bindTraceData(views.get(i + 2), martShowCell.getSpmContent());
            }
        }
    }

    /**
     * 补全视图不足
     *
     * @param martShowRow
     */
    private void getViews(MartShowRow martShowRow) {
        //从头开始删除view
        List<MartShowCell> list = martShowRow.getMartShowCells();
        // First drops extra pages from the front until views matches pointViews, which removes the
        // duplicate pair left by a previous two-ad row.
        while (pointViews.size() < views.size()) {
            views.remove(0);
        }
        //同步删除views和pointViews
        while (pointViews.size() > list.size()) {
            pointViews.remove(0);
            views.remove(0);
        }
        //用空的view 和 pointView填充
        while (list.size() > pointViews.size()) {
            View view = View.inflate(context, R.layout.view_scroll, null);
            views.add(view);
            View pointView = new View(context);
            pointViews.add(pointView);
        }
        // Two ads get two extra pages so the pager has four to cycle through.
        if (list.size() == 2) {
            for (int i = 0; i < list.size(); i++) {
                View view = View.inflate(context, R.layout.view_scroll, null);
                views.add(view);
            }
        }
        // The indicator container is emptied and refilled in order, all indicators sharing the
        // same size and left margin.
        adsPointFather.removeAllViews();
        for (View pointView : pointViews) {
            adsPointFather.addView(pointView, params);
        }

    }


    class AdsOnClickListener extends SPMListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Taps whose index is beyond the current row's size are ignored.
            if (position >= rembMartShowRow.getMartShowCells().size()) {
                return;
            }
            Ads.AdsItem martShowCell = (Ads.AdsItem) rembMartShowRow.getMartShowCells().get(position);
            // The ad's content URL is made absolute, then opened through the listener's inherited
            // startActivity.
            String contentUrl = UrlProvider.getFullUrl(martShowCell.getContentUrl());
            startActivity(context, contentUrl);
        }
    }


}
