/*
 * Builds and binds one list row per shop item. getView inflates lh_no_service_shop_item once and
 * keeps its image, name and address views, plus a click listener, in a ViewHolder stored as the
 * view's tag. Each call then fills those views from the first cell of a NoServiceShopRow. The
 * listener keeps the cell last bound to its view. On a tap it copies that cell's landmark fields
 * into a new Landmark and passes it to Director.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Landmark;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.NoServiceShopShow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.common.base.UrlProvider;

public class LHNoServerShopItemWorkshop extends AbstractViewWorkshop {

    public LHNoServerShopItemWorkshop(Context context, LayoutInflater inflater) {
        this.init(context, inflater);
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        // A view with no tag carries no ViewHolder, so it is inflated again; a tagged view is
        // reused and only rebound below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lh_no_service_shop_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.no_service_shop_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.no_service_shop_item_name);
            holder.address = (TextView) convertView.findViewById(R.id.no_service_shop_item_address);
            // Each inflated view gets one listener. A later bind swaps the listener's cell through
            // setInfo instead of creating a new listener.
            holder.clickListener = new HolderClickListener(context);
            convertView.setOnClickListener(holder.clickListener);
            convertView.setTag(holder);
        }

        // Rows of another type, or rows with no cells, leave both the view's old contents and the
        // listener's old cell in place.
        if (row instanceof NoServiceShopShow.NoServiceShopRow && row != null && !row.getMartShowCells().isEmpty()) {
            // Only the first cell is shown, and the cast assumes the row's cells are
            // NoServiceShopCell.
            NoServiceShopShow.NoServiceShopCell cell = (NoServiceShopShow.NoServiceShopCell) row.getMartShowCells().get(0);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final String imageUrl = UrlProvider.getItemImageUrl(context, cell.getLogoPicUrl());
            ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
            holder.name.setText(cell.getName());
            holder.address.setText(cell.getAddress());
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
        return 25;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView address;
        HolderClickListener clickListener;
    }

    private static class HolderClickListener implements View.OnClickListener {
        /**
         * It stays null until the first bind, and onClick does nothing while it is null.
         */
        NoServiceShopShow.NoServiceShopCell mInfo = null;
        Director mDirector;

        private HolderClickListener(Context context) {
            mDirector = Director.getInstance(context);
        }

        private void setInfo(NoServiceShopShow.NoServiceShopCell info) {
            this.mInfo = info;
        }

        @Override
        public void onClick(View v) {
            // A tap acts only when a cell is bound and its landmark id is non-empty.
            if (mInfo != null && !TextUtils.isEmpty(mInfo.getLandmarkId())) {
                Landmark mLandmark = new Landmark();
                // The landmark id, name and city are each written through two setters, so both
                // field pairs on Landmark carry the same value.
                mLandmark.setId(mInfo.getLandmarkId());
                mLandmark.setLandmarkId(mInfo.getLandmarkId());
                mLandmark.setAddress(mInfo.getLandmarkAddress());
                mLandmark.setCity(mInfo.getCity());
                mLandmark.setLandmarkCity(mInfo.getCity());
                mLandmark.setName(mInfo.getLandmarkName());
                mLandmark.setLandmarkName(mInfo.getLandmarkName());
                // Coordinates are stored as strings through concatenation; for example, a lat of
                // 31.25 becomes "31.25".
                mLandmark.setLat(mInfo.getLat() + "");
                mLandmark.setLng(mInfo.getLng() + "");
                // The cast drops the fraction toward zero; for example, a dist of 1234.9 becomes
                // 1234.
                mLandmark.setDistance((long) mInfo.getDist());
                mDirector.setLandmark(mLandmark, 3);
            }
        }

    }
}
