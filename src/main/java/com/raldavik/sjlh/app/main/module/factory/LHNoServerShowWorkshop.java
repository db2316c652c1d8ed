/*
 * Builds and binds one list row per mall shop. getView inflates lh_no_service_show once and keeps
 * its image, name and description views, plus a click listener, in a ViewHolder set as the view's
 * tag. Each call then fills those views from the first MallShopCell of a MallShopRow and loads the
 * picture with the item default image options. On a tap, the listener opens the bound cell's refer
 * URL as a new page. It first puts the site prefix in front when the URL is not already a full
 * one.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.UrlUtils;

public class LHNoServerShowWorkshop extends AbstractViewWorkshop {
    /**
     * It is fetched once in the constructor and reused for every image this workshop loads.
     */
    private DisplayImageOptions options;

    public LHNoServerShowWorkshop(Context context, LayoutInflater inflater) {
        this.init(context, inflater);
        this.options = ImageLoaderHelper.getItemDefaultImageOptions();
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        // An untagged view lacks a ViewHolder and is inflated again; a tagged view is only
        // rebound.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lh_no_service_show, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.no_service_body_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.no_service_body_item_name);
            holder.description = (TextView) convertView.findViewById(R.id.no_service_body_item_description);
            holder.clickListener = new HolderClickListener(context);
            convertView.setOnClickListener(holder.clickListener);
            convertView.setTag(holder);
        }

        // Other row types and empty rows keep whatever the view showed before, including the cell
        // that its listener opens.
        if (row instanceof NoServiceResponse.MallShopRow && row != null && !row.getMartShowCells().isEmpty()) {
            // The cast assumes the row's first cell is a MallShopCell.
            NoServiceResponse.MallShopCell cell = (NoServiceResponse.MallShopCell) row.getMartShowCells().get(0);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final String imageUrl = UrlProvider.getItemImageUrl(context, cell.getPicUrl());
            ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, options);
            holder.name.setText(cell.getName());
            holder.description.setText(cell.getDesc());
            // The listener keeps this cell, so a tap opens the row now on screen rather than the
            // one the recycled view showed first.
            holder.clickListener.setInfo(cell);
        }
        return convertView;
    }

    private String getKm(double dst) {
        if (dst < 0) {
            return "";
        } else {
            return String.format("%.2f", dst / 1000).toString() + "公里";
        }
    }

    @Override
    public int getViewType(MartShowRow row) {
        return 27;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView description;
        HolderClickListener clickListener;
    }

    private static class HolderClickListener implements View.OnClickListener {
        private NoServiceResponse.MallShopCell mInfo = null;
        private Context mContext;

        private HolderClickListener(Context mContext) {
            this.mContext = mContext;
        }

        private void setInfo(NoServiceResponse.MallShopCell info) {
            this.mInfo = info;
        }

        @Override
        public void onClick(View v) {
            // Before any bind, mInfo is null and the tap is ignored.
            if (mInfo != null) {
                String contentUrl = mInfo.getReferUrl();
                // For example, a refer URL of "/mall/12" fails isUrl, so it becomes the
                // getMUrlPrefix() value followed by "/mall/12". A string that passes isUrl is
                // opened as it is.
                if (!UrlUtils.isUrl(contentUrl))  {
                    String urlPrefix = UrlProvider.getMUrlPrefix();
                    contentUrl = urlPrefix + contentUrl;
                }
                NewPageGenerator.startNewPage(mContext, contentUrl);
            }
        }

    }
}
