/*
 * Renders one full-width image row for several banner and ad kinds. The type of the row's first
 * cell decides the size, padding, corners and image options. getView reuses a tagged
 * RoundImageView or creates one with getImageView. It then caps the image height at the screen
 * width times a height-to-width ratio and loads the cell's image URL. The click listener is
 * rebound to the cell on each bind: a NoPaddingBanner tap raises a set_home_page action, and any
 * other cell opens its content URL.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.ActionAds;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.Cooperation;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NoPaddingBanner;
import com.raldavik.sjlh.app.main.model.Popular;
import com.raldavik.sjlh.app.main.model.SelfShopBanner;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.RoundImageView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

public class BrandListWorkshop extends AbstractViewWorkshop {
    /**
     * Overwritten by every getView call; it only points at the holder of the view being bound.
     */
    ViewHolder viewHolder = null;
    /**
     * Screen width in pixels, used as the width requested for each image and as the base for every
     * height cap.
     */
    private int maxWidth;
    private DisplayImageOptions options;
    private int brandPadding;
    /**
     * Each ratio times maxWidth gives a max height. On a 1080-pixel screen, 0.61 gives 658, 0.4
     * gives 432 and 0.5 gives 540 after truncation.
     */
    private static final float RATIO_61 = 0.61f;//图片高宽比
    private static final float RATIO_40 = 0.4f;//图片高宽比
    private static final float RATIO_50 = 0.5f;//图片高宽比

    BrandListWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        maxWidth = DisplayUtils.getScreenWidthPixels(context);
        brandPadding = resources.getDimensionPixelSize(R.dimen.brand_padding);
        // Display options built from the default_brand drawable and used by every branch except
        // NoPaddingBanner.
        options = ImageLoaderHelper.getImageOptions(context.getResources().getDrawable(R.drawable.default_brand));
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return martShowRow.getViewType();
    }


    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getImageView();
            viewHolder = new ViewHolder();
            viewHolder.popularImage = (ImageView) convertView;
            viewHolder.brandOnClickListener = new BrandOnClickListener();
            viewHolder.popularImage.setOnClickListener(viewHolder.brandOnClickListener);
            convertView.setTag(viewHolder);
        }

        // Only the first cell is shown. The row must be a Popular.PopularRow with at least one
        // cell, or the cast or get(0) throws.
        MartShowCell cell = (MartShowCell) ((Popular.PopularRow) martShowRow).getMartShowCells().get(0);

        // ActionAds and BottomAds cells drop all padding and corners. The other kinds draw corners
        // and keep side and bottom padding, except NoPaddingBanner, whose padding is zero.
        if (cell instanceof ActionAds.ActionAdsCell) {
            setFrameLayoutParams(RATIO_40, convertView);
            RoundImageView roundImageView = (RoundImageView) convertView;
            roundImageView.drawCorner(false);
            roundImageView.loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((ActionAds.ActionAdsCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof SelfShopBanner.SelfShopBannerCell) {
            setViewLayoutParams(RATIO_40, convertView);
            RoundImageView roundImageView = (RoundImageView) convertView;
            roundImageView.drawCorner(true);
            roundImageView.loadGrayCorner();
            String url = UrlProvider.getImageUrl(context, ((SelfShopBanner.SelfShopBannerCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof Popular.PopularCell) {
            setViewLayoutParams(RATIO_40, convertView);
            RoundImageView roundImageView = (RoundImageView) convertView;
            roundImageView.drawCorner(true);
            roundImageView.loadDefaultCorner();
            // Popular cells load their small image URL instead of a plain image URL.
            String url = UrlProvider.getImageUrl(context, ((Popular.PopularCell) cell).getSmallImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof Cooperation.CooperationCell) {
            setViewLayoutParams(RATIO_61, convertView);
            RoundImageView roundImageView = (RoundImageView) convertView;
            roundImageView.drawCorner(true);
            roundImageView.loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((Cooperation.CooperationCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof BottomAds.BottomAdsCell) {
            setFrameLayoutParams(RATIO_50, convertView);
            RoundImageView roundImageView = (RoundImageView) convertView;
            roundImageView.drawCorner(false);
            roundImageView.loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((BottomAds.BottomAdsCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof NoPaddingBanner.NoPaddingBannerCell) {
            setViewLayoutParams(RATIO_40, convertView, 0);
            RoundImageView roundImageView = (RoundImageView) convertView;
            roundImageView.drawCorner(true);
            roundImageView.loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((NoPaddingBanner.NoPaddingBannerCell) cell).getImgUrl(), maxWidth);
            // Options are built anew on each bind from the nopaddingbanner drawable with the extra
            // flag set, in place of the shared options.
            DisplayImageOptions imageOptions = ImageLoaderHelper.getImageOptions(context.getResources().getDrawable(R.drawable.nopaddingbanner),true);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, imageOptions);
        }

        // A cell of any other type matches no branch, so the view keeps the size and image of its
        // previous row and only the listener is updated.
        viewHolder.brandOnClickListener.setData(cell);
        return convertView;
    }

    private void setViewLayoutParams(float ratioHW, View convertView) {
        setViewLayoutParams(ratioHW, convertView, brandPadding);
    }

    /**
     * Caps the height at maxWidth times the ratio and pads left, right and bottom by the given
     * amount, with no top padding. Because adjustViewBounds is on, the view's bounds follow the
     * image's aspect ratio within that cap.
     */
    private void setViewLayoutParams(float ratioHW, View convertView, int brandPadding) {
        int height = (int) (maxWidth * ratioHW);
        ImageView brandImageView = (ImageView) convertView;
        brandImageView.setMaxHeight(height);
        brandImageView.setPadding(brandPadding, 0, brandPadding, brandPadding);
    }

    private void setFrameLayoutParams(float ratioHW, View convertView) {
        int height = (int) (maxWidth * ratioHW);
        ImageView brandImageView = (ImageView) convertView;
        brandImageView.setMaxHeight(height);
        brandImageView.setPadding(0, 0, 0, 0);
    }

    /**
     * Builds the recycled image view: full width, wrap-content height, FIT_XY scaling and an
     * initial height cap of a third of the width (356 pixels on a 1080-pixel screen). The bind
     * branches replace that cap.
     */
    private ImageView getImageView() {
        AbsListView.LayoutParams abl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RoundImageView brandImageView = new RoundImageView(context);
        brandImageView.loadDefaultCorner();
        brandImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        brandImageView.setLayoutParams(abl);
        brandImageView.setPadding(brandPadding, 0, brandPadding, brandPadding);
        brandImageView.setAdjustViewBounds(true);
        brandImageView.setMaxHeight((int) (maxWidth * 0.33));
        brandImageView.setMaxWidth(maxWidth);
        return brandImageView;
    }

    private static class ViewHolder {
        ImageView popularImage;
        BrandOnClickListener brandOnClickListener;
    }

    private class BrandOnClickListener extends SPMListener {
        private MartShowCell martShowCell;

        public void setData(MartShowCell martShowCell) {
            this.martShowCell = martShowCell;
        }

        @Override
        public void onClick(View v) {
            // Home page index 0 sends arg1 = 1, and index 1 sends arg1 = 0. Any other index leaves
            // arg1 as the message was created. The action is triggered in every case.
            if (martShowCell instanceof NoPaddingBanner.NoPaddingBannerCell) {
                int setIndex = ((NoPaddingBanner.NoPaddingBannerCell) martShowCell).getHomePageIndex();
                SActionMessage sActionMessage = new SActionMessage();
                if( setIndex == 0){
                    sActionMessage.arg1 = 1;
                }else if(setIndex == 1){
                    sActionMessage.arg1 = 0;
                }
                SActionManager.getInstance().triggerAction("set_home_page",sActionMessage);
            } else {
                String url = UrlProvider.getFullUrl(martShowCell.getContentUrl());
                startActivity(BrandListWorkshop.this.context, url);
            }
        }
    }

}
