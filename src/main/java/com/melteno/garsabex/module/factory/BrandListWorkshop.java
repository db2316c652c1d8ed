/*
 * Builds a single-image banner row for several cell kinds. It sizes and decorates the image by the
 * type of the row's first cell and opens that cell's target when tapped. getView creates a
 * RoundImageView through getImageView and tags it with a holder that owns one click listener. On
 * each bind it picks the height ratio, padding, corners and image options from the cell type.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.ActionAds;
import com.melteno.garsabex.model.BottomAds;
import com.melteno.garsabex.model.Cooperation;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.NoPaddingBanner;
import com.melteno.garsabex.model.Popular;
import com.melteno.garsabex.model.SelfShopBanner;
import com.melteno.garsabex.module.glue.SActionManager;
import com.melteno.garsabex.module.glue.SActionMessage;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.melteno.garsabex.view.RoundImageView;

public class BrandListWorkshop extends AbstractViewWorkshop {

    /**
     * Maximum image height as a fraction of screen width. On a 1080-pixel-wide screen F1 gives
     * 432, F2 gives 658 (1080 × 0.61 = 658.8, truncated) and F3 gives 540.
     */
    private static final float F1 = 0.4F;
    private static final float F2 = 0.61F;
    private static final float F3 = 0.5F;

    /**
     * Screen width in pixels, read once at construction. It is both the width requested for images
     * and the base for every height ratio.
     */
    private int maxWidth;
    private int brandPadding;
    /**
     * Display options with the default_brand placeholder, used by every branch except the
     * no-padding banner.
     */
    private DisplayImageOptions options;
    /**
     * A field rather than a local, but getView reassigns it on each call before use, so it refers
     * to the view being bound.
     */
    ViewHolder viewHolder = null;

    BrandListWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        maxWidth = Utilities.getScreenWidthPixels(context);
        brandPadding = resources.getDimensionPixelSize(R.dimen.brand_padding);
        Drawable drawable = context.getResources().getDrawable(R.drawable.default_brand);
        options = ImageLoaderHelper.getImageOptions(drawable);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return martShowItem.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {

        // Views created here always carry a holder tag; an untagged view is replaced with a new
        // image view.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getImageView();
            viewHolder = new ViewHolder();
            viewHolder.popularImage = (ImageView) convertView;
            viewHolder.brandOnClickListener = new BrandOnClickListener();
            viewHolder.popularImage.setOnClickListener(viewHolder.brandOnClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row must be a Popular.PopularRow whatever its cell type, and only its first cell is
        // used; an empty cell list throws here.
        Popular.PopularRow popularRow = (Popular.PopularRow) martShowItem;

        MartShowCell cell = popularRow.getMartShowCells().get(0);
        // Action ads and bottom ads use the frame helper, with no padding and no corner. The other
        // kinds get padding and rounded corners, and self-shop banners take a gray corner.
        if (cell instanceof ActionAds.ActionAdsCell) {  // ActionAds
            setFrameLayoutParams(F1, convertView);
            ((RoundImageView) convertView).drawCorner(false);
            ((RoundImageView) convertView).loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((ActionAds.ActionAdsCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof SelfShopBanner.SelfShopBannerCell) {
            setViewLayoutParams(F1, convertView);
            ((RoundImageView) convertView).drawCorner(true);
            ((RoundImageView) convertView).loadGrayCorner();
            String url = UrlProvider.getImageUrl(context, ((SelfShopBanner.SelfShopBannerCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof Popular.PopularCell) {
            setViewLayoutParams(F1, convertView);
            ((RoundImageView) convertView).drawCorner(true);
            ((RoundImageView) convertView).loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((Popular.PopularCell) cell).getSmallImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof Cooperation.CooperationCell) {
            setViewLayoutParams(F2, convertView);
            ((RoundImageView) convertView).drawCorner(true);
            ((RoundImageView) convertView).loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((Cooperation.CooperationCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof BottomAds.BottomAdsCell) {
            setFrameLayoutParams(F3, convertView);
            ((RoundImageView) convertView).drawCorner(false);
            ((RoundImageView) convertView).loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((BottomAds.BottomAdsCell) cell).getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        } else if (cell instanceof NoPaddingBanner.NoPaddingBannerCell) {
            // No-padding banners keep rounded corners but use padding 0. They also use their own
            // placeholder options, built on each bind; the local variable shadows the options
            // field.
            setViewLayoutParams(F1, convertView, 0);
            ((RoundImageView) convertView).drawCorner(true);
            ((RoundImageView) convertView).loadDefaultCorner();
            String url = UrlProvider.getImageUrl(context, ((NoPaddingBanner.NoPaddingBannerCell) cell).getImgUrl(), maxWidth);
            DisplayImageOptions options = ImageLoaderHelper.getImageOptions(context.getResources().getDrawable(R.drawable.nopaddingbanner), true);
            ImageLoader.getInstance().displayImage(url, viewHolder.popularImage, options);
        }
        // The listener is updated even when no branch matched. A cell of another type therefore
        // keeps the previous image and sizing but gets this cell's click target.
        viewHolder.brandOnClickListener.setData(cell);

        return convertView;
    }

    private void setViewLayoutParams(float k, View convertView) {
        setViewLayoutParams(k, convertView, brandPadding);
    }

    /**
     * Example: k = 0.4 on a 1080-pixel screen caps the height at 432. Padding goes on the left,
     * right and bottom only, so the top stays flush.
     */
    private void setViewLayoutParams(float k, View convertView, int padding) {
        int height = (int) (maxWidth * k);
        ((ImageView) convertView).setMaxHeight(height);
        ((ImageView) convertView).setPadding(padding, 0, padding, padding);
    }

    /**
     * Same height rule as setViewLayoutParams, but it clears all padding so the image runs edge to
     * edge.
     */
    private void setFrameLayoutParams(float k, View convertView) {
        int height = (int) (maxWidth * k);
        ((ImageView) convertView).setMaxHeight(height);
        ((ImageView) convertView).setPadding(0, 0, 0, 0);
    }

    private class BrandOnClickListener extends SPMListener {

        private MartShowCell martShowCell;

        public void setData(MartShowCell martShowCell) {
            this.martShowCell = martShowCell;
        }

        @Override
        public void onClick(View v) {
            // A no-padding banner switches the home page instead of opening a URL. Home page index
            // 0 sends arg1 = 1 and index 1 sends arg1 = 0; any other index leaves arg1 as the new
            // message had it.
            if (martShowCell instanceof NoPaddingBanner.NoPaddingBannerCell) {
                int index = ((NoPaddingBanner.NoPaddingBannerCell) martShowCell).getHomePageIndex();
                SActionMessage msg = new SActionMessage();
                if (index == 0) {
                    msg.arg1 = 1;
                } else if (index == 1) {
                    msg.arg1 = 0;
                }
                SActionManager.getInstance().watchingAction("set_home_page", msg);
            } else {
                // Other cells turn their content URL into a full URL and open it through the
                // URL-based startActivity inherited from SPMListener.
                String url = UrlProvider.getFullUrl(martShowCell.getContentUrl());
                startActivity(context, url);
            }
        }

    }

    /**
     * Creates the single image view that forms the whole row. getView casts it to RoundImageView,
     * so any replacement here must keep that type.
     */
    private ImageView getImageView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RoundImageView imageView = new RoundImageView(context);
        imageView.loadDefaultCorner();
        imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 拉伸图片填满控件，不保持原图比例
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(brandPadding, 0, brandPadding, brandPadding);
        // With adjustViewBounds the view resizes to the image's aspect ratio, within the max width
        // and max height limits.
        imageView.setAdjustViewBounds(true);
        // Starting cap of 0.33 of screen width (356 pixels on a 1080-pixel screen). Any bind whose
        // cell type matches a branch replaces it with that branch's ratio.
        imageView.setMaxHeight((int) (maxWidth * 0.33));
        imageView.setMaxWidth(maxWidth);
        return imageView;
    }

    private static class ViewHolder {

        BrandOnClickListener brandOnClickListener;

        ImageView popularImage;

    }
}
