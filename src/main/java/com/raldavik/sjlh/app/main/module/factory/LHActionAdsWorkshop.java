/*
 * Renders an activity ad row as one image that opens the cell's content URL when tapped. getView
 * inflates the layout once per recycled view and caches the ImageView and a BrandOnClickListener
 * in a tag holder. Each bind loads the first cell's image and points that listener at the cell.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.ActionAds;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 活动广告栏
 */
public class LHActionAdsWorkshop extends AbstractViewWorkshop {
    public LHActionAdsWorkshop(Context context, LayoutInflater layoutInflater) {
        init(context, layoutInflater);
    }

    @Override
    public int getViewType(MartShowRow row) {
        // Constant type 23 for every ad row, so recycling only mixes views of this layout.
        return 23;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder holder;
        if(null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.lh_action_ads_layout, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.content_image);
            holder.clickListener = new BrandOnClickListener();
            holder.imageView.setOnClickListener(holder.clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null row or one without cells returns the view unchanged, keeping whatever image it
        // showed before.
        if (null == martShowRow || null == martShowRow.getMartShowCells() || martShowRow.getMartShowCells().isEmpty()) {
            return convertView;
        }

        final MartShowCell cell = martShowRow.getMartShowCells().get(0);

        // Assumes the first cell is an ActionAdsCell. The size hint is the measured width, which
        // stays 0 until the view has been laid out, so a freshly inflated view requests with 0.
        String imageUrl = UrlProvider.getImageUrl(context, ((ActionAds.ActionAdsCell) cell).getImgUrl(), holder.imageView.getMeasuredWidth());
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
        holder.clickListener.setData(cell);
        return convertView;
    }


    private class BrandOnClickListener extends SPMListener {
        private MartShowCell martShowCell;

        public void setData(MartShowCell martShowCell) {
            this.martShowCell = martShowCell;
        }

        @Override
        public void onClick(View v) {
            // The cell's content URL is turned into a full URL before the page is opened with the
            // workshop's context.
            final String url = UrlProvider.getFullUrl(martShowCell.getContentUrl());
            startActivity(LHActionAdsWorkshop.this.context, url);
        }
    }

    private static class ViewHolder {
        ImageView imageView;
        BrandOnClickListener clickListener;
    }
}
