/*
 * Shows a row of three side-by-side shop images, one per SelfShopItem cell; tapping an image opens
 * its item's content URL. getView reuses a tagged convertView, or inflates self_shop_layout, tags
 * each image with its position from 0 to 2 and adds the three images to the holder's list in that
 * order. All three images of a view share one click listener. It gets the current row on each bind
 * and uses the tapped image's tag to pick the cell.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.SelfShop;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.RoundImageView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BrickWorkshop extends AbstractViewWorkshop {
    /**
     * Width cap for one image, also used as the width requested from UrlProvider.
     */
    private int maxWidth;

    BrickWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        // Screen width minus 10dp on each side and 2 more pixels, split into three. On a
        // 1080-pixel screen at 3x density, (1080 - 60 - 2) / 3 = 339 by integer division.
        maxWidth = (DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dip2px(context, 10) * 2 - 2) / 3;
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return martShowRow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder viewHolder = null;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.self_shop_layout, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.bricksOnClickListener = new BricksOnClickListener();
            RoundImageView bricksImageView1 = (RoundImageView) convertView.findViewById(R.id.self_shop_item1);
            // The first and third images get mirrored corner flags and gray corners; the middle
            // one keeps its defaults.
            bricksImageView1.setDrawCorner(true, false, false,true);
            bricksImageView1.loadGrayCorner();
            RoundImageView bricksImageView2 = (RoundImageView) convertView.findViewById(R.id.self_shop_item2);
            RoundImageView bricksImageView3 = (RoundImageView) convertView.findViewById(R.id.self_shop_item3);
            bricksImageView3.setDrawCorner(false, true, true,false);
            bricksImageView3.loadGrayCorner();
            // These tags are the cell indices the click listener reads back, so they must match
            // the order in which the images are added to brinks.
            bricksImageView1.setTag(0);
            bricksImageView2.setTag(1);
            bricksImageView3.setTag(2);
            bricksImageView1.setOnClickListener(viewHolder.bricksOnClickListener);
            bricksImageView2.setOnClickListener(viewHolder.bricksOnClickListener);
            bricksImageView3.setOnClickListener(viewHolder.bricksOnClickListener);
            viewHolder.brinks.add(bricksImageView1);
            viewHolder.brinks.add(bricksImageView2);
            viewHolder.brinks.add(bricksImageView3);
            setViewLayoutParams(bricksImageView1);
            setViewLayoutParams(bricksImageView2);
            setViewLayoutParams(bricksImageView3);
        }
        // Rebinding the row here lets taps on a recycled view reach the cells of the row now
        // shown.
        viewHolder.bricksOnClickListener.setData(martShowRow);

        List<MartShowCell> cells = martShowRow.getMartShowCells();
        // The loop covers the three images. Extra cells are ignored, and images without a cell
        // are cleared.
        for (int i = 0; i < viewHolder.brinks.size(); i++) {
            if (i >= cells.size()) {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.brinks.get(i));
                viewHolder.brinks.get(i).setImageDrawable(null);
                continue;
            }
            // Every shown cell must be a SelfShopItem, or the cast throws.
            SelfShop.SelfShopItem item = (SelfShop.SelfShopItem) cells.get(i);
            String url = UrlProvider.getImageUrl(context, item.getImgUrl(), maxWidth);
            ImageLoader.getInstance().displayImage(url, viewHolder.brinks.get(i));
        }
        return convertView;
    }

    /**
     * Only the width is capped; the height is left to the layout.
     */
    private void setViewLayoutParams(View convertView) {
        ImageView brickImageView = (ImageView) convertView;
        brickImageView.setMaxWidth(maxWidth);
    }

    private static class ViewHolder {
        List<ImageView> brinks = new ArrayList<ImageView>();
        BricksOnClickListener bricksOnClickListener;
    }

    class BricksOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            // A tap on an image whose tag has no cell in the current row is ignored.
            int index = (Integer) v.getTag();
            if (index >= martShow.getMartShowCells().size()) {
                return;
            }
            // The tap uses the row set by the latest bind, so it opens the cell now shown in that
            // slot.
            SelfShop.SelfShopItem item = (SelfShop.SelfShopItem) martShow.getMartShowCells().get(index);
            String url = UrlProvider.getFullUrl(item.getContentUrl());
            startActivity(BrickWorkshop.this.context, url);
        }
    }
}
