/*
 * Builds and rebinds a row of three shop-picture tiles for a list adapter, and reuses a recycled
 * row view when that view carries a holder. On first use, getView inflates the row and wires its
 * three RoundImageView tiles to one shared click listener; on reuse it takes the holder back from
 * the view's tag. It then hands the listener the current row and loads each cell's picture at a
 * width fitted to a third of the screen. A tap reads the tile's fixed position tag and opens the
 * matching cell's content address, so the listener must be given the row before any tap.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.SelfShop;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BrickWorkshop extends AbstractViewWorkshop {

    /**
     * Widest a tile may be, in pixels, computed once per workshop and used both as each tile's max
     * width and as the width requested in the image address.
     */
    private int maxWidth;
	BrickWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        // Screen width, less two margins of 10 converted through dip2px and 2 more pixels, split
        // three ways; if dip2px returns 30 on a 1080-pixel screen, (1080 - 60 - 2) / 3 = 339.
        maxWidth = (Utilities.getScreenWidthPixels(context) - Utilities.dip2px(context, 10.0F) * 2 - 2) / 3;
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return martShowItem.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {
        ViewHolder viewHolder;
        // A recycled view without a tag cannot give back a holder, so it is treated like no view
        // and replaced by a fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.self_shop_layout, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.bricksOnClickListener = new BricksOnClickListener();
            RoundImageView roundImageView = (RoundImageView) convertView.findViewById(R.id.self_shop_item1);
            roundImageView.setDrawCorner(true, false, false, true);
            roundImageView.loadGrayCorner();
            RoundImageView roundImageView2 = (RoundImageView) convertView.findViewById(R.id.self_shop_item2);
            RoundImageView roundImageView3 = (RoundImageView) convertView.findViewById(R.id.self_shop_item3);
            roundImageView3.setDrawCorner(false, true, true, false);
            roundImageView3.loadGrayCorner();
            // Position tags are set only here and never rebound; the listener reads them to pick
            // the cell.
            roundImageView.setTag(0);
            roundImageView2.setTag(1);
            roundImageView3.setTag(2);

            roundImageView.setOnClickListener(viewHolder.bricksOnClickListener);
            roundImageView2.setOnClickListener(viewHolder.bricksOnClickListener);
            roundImageView3.setOnClickListener(viewHolder.bricksOnClickListener);

            viewHolder.brinks.add(roundImageView);
            viewHolder.brinks.add(roundImageView2);
            viewHolder.brinks.add(roundImageView3);

            setViewLayoutParams(roundImageView);
            setViewLayoutParams(roundImageView2);
            setViewLayoutParams(roundImageView3);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebinds the shared listener on every call, reuse included, so a tap opens a cell of the
        // row shown now rather than the row this view held before.
        viewHolder.bricksOnClickListener.setData(martShowItem);
        List<MartShowCell> items = martShowItem.getMartShowCells();
        // Binds at most three tiles, fewer if the row has fewer cells, and clears tiles that have
        // no cell; every cell must be a SelfShopItem.
        for (int i = 0; i < viewHolder.brinks.size(); i++) {
            if (i >= items.size()) {
                // Cancelling the pending load keeps an image still in flight for an earlier row
                // from landing on the emptied tile.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.brinks.get(i));
                viewHolder.brinks.get(i).setImageDrawable(null);
                continue;
            }
            ImageLoader.getInstance().displayImage(
                    UrlProvider.getImageUrl(context, ((SelfShop.SelfShopItem) items.get(i)).getImgUrl(), maxWidth),
                    viewHolder.brinks.get(i));
        }
        return convertView;
    }

    private void setViewLayoutParams(View roundImageView) {
        ImageView imageView = (ImageView) roundImageView;
        imageView.setMaxWidth(maxWidth);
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
            int position = (Integer) v.getTag();
            // Ignores taps on tiles left empty because the row has fewer than three cells.
            if (position >= martShow.getMartShowCells().size()) {
                return;
            }
            SelfShop.SelfShopItem shopItem = (SelfShop.SelfShopItem) martShow.getMartShowCells().get(position);
            String url = UrlProvider.getFullUrl(shopItem.getContentUrl());
            startActivity(BrickWorkshop.this.context, url);
        }
    }
}
