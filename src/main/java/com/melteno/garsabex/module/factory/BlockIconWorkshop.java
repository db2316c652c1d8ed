/*
 * Builds a row of four category icons, each with a name and an image, and opens the chosen
 * category when one is tapped. getView inflates the layout once, caches its four slots in a holder
 * tag and binds cells 0 to 3 of the row to them. One listener per view serves all four slots. Each
 * slot carries its index as its tag, and the listener looks up the cell at that index in the row
 * it was last given.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.CategoryActivity;
import com.melteno.garsabex.model.BlockIconShow;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;

import java.util.List;

public class BlockIconWorkshop extends AbstractViewWorkshop {

    /**
     * Pixel size of the select_good_height dimension. It is passed as the width argument when each
     * image URL is built, so all four images are requested at the same size.
     */
    private int imageWidth;

    public BlockIconWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        imageWidth = resources.getDimensionPixelSize(R.dimen.select_good_height);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return martShowItem.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {

        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            // On first build the slots are looked up once and cached; later binds only change
            // text, images and listener data.
            convertView = inflater.inflate(R.layout.view_select_good, null);
            viewHolder = new ViewHolder();
            // A single listener serves all four slots and tells them apart by the Integer tag set
            // on each slot below.
            viewHolder.itemOnClickListener = new ItemOnClickListener();
            convertView.setTag(viewHolder);

            viewHolder.selectGoodTitle = (LinearLayout) convertView.findViewById(R.id.select_good_title);

            viewHolder.selectGoodItem0 = convertView.findViewById(R.id.select_good_item_0);
            viewHolder.selectGoodItemName0 = (TextView) convertView.findViewById(R.id.select_good_item_name_0);
            viewHolder.selectGoodItemPic0 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_0);
            viewHolder.selectGoodItem0.setOnClickListener(viewHolder.itemOnClickListener);
            // Tag 0 matches cell 0 of the row. onClick reads the tag back to pick the cell, so the
            // slot tags and the cell order must stay aligned.
            viewHolder.selectGoodItem0.setTag(0);

            viewHolder.selectGoodItem1 = convertView.findViewById(R.id.select_good_item_1);
            viewHolder.selectGoodItemName1 = (TextView) convertView.findViewById(R.id.select_good_item_name_1);
            viewHolder.selectGoodItemPic1 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_1);
            viewHolder.selectGoodItem1.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem1.setTag(1);

            viewHolder.selectGoodItem2 = convertView.findViewById(R.id.select_good_item_2);
            viewHolder.selectGoodItemName2 = (TextView) convertView.findViewById(R.id.select_good_item_name_2);
            viewHolder.selectGoodItemPic2 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_2);
            viewHolder.selectGoodItem2.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem2.setTag(2);

            viewHolder.selectGoodItem3 = convertView.findViewById(R.id.select_good_item_3);
            viewHolder.selectGoodItemName3 = (TextView) convertView.findViewById(R.id.select_good_item_name_3);
            viewHolder.selectGoodItemPic3 = (ImageView) convertView.findViewById(R.id.select_good_item_pic_3);
            viewHolder.selectGoodItem3.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.selectGoodItem3.setTag(3);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The cast requires the row to be a BlockIconShow.BlockIconRow; any other row type throws
        // ClassCastException here.
        BlockIconShow.BlockIconRow blockIconRow = (BlockIconShow.BlockIconRow) martShowItem;
        if (blockIconRow == null
                || blockIconRow.getMartShowCells() == null
                || blockIconRow.getMartShowCells().size() < 4) {
            // Rows with fewer than four cells return early. The items are cleared and clicks
            // on them are ignored.
            viewHolder.itemOnClickListener.setData(null);
            viewHolder.selectGoodItemName0.setText("");
            viewHolder.selectGoodItemName1.setText("");
            viewHolder.selectGoodItemName2.setText("");
            viewHolder.selectGoodItemName3.setText("");
            ImageLoader.getInstance().displayImage(null, viewHolder.selectGoodItemPic0);
            ImageLoader.getInstance().displayImage(null, viewHolder.selectGoodItemPic1);
            ImageLoader.getInstance().displayImage(null, viewHolder.selectGoodItemPic2);
            ImageLoader.getInstance().displayImage(null, viewHolder.selectGoodItemPic3);
            return convertView;
        }

        // set data
        int visibility = blockIconRow.isShowInternalHead() ? View.VISIBLE : View.GONE;
        viewHolder.selectGoodTitle.setVisibility(visibility);

        List<MartShowCell> martShowCellList = blockIconRow.getMartShowCells();
        // Only cells 0 to 3 are shown, and any cells after the fourth are ignored. Each cell must
        // be a BlockIconShow.BlockIconCell or the cast fails.
        viewHolder.selectGoodItemName0.setText(((BlockIconShow.BlockIconCell) martShowCellList.get(0)).getCatName());
        viewHolder.selectGoodItemName1.setText(((BlockIconShow.BlockIconCell) martShowCellList.get(1)).getCatName());
        viewHolder.selectGoodItemName2.setText(((BlockIconShow.BlockIconCell) martShowCellList.get(2)).getCatName());
        viewHolder.selectGoodItemName3.setText(((BlockIconShow.BlockIconCell) martShowCellList.get(3)).getCatName());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Each URL is built from the cell's image path and imageWidth, then loaded asynchronously
        // into the matching slot.
        String url = UrlProvider.getImageUrl(context, ((BlockIconShow.BlockIconCell) martShowCellList.get(0)).getImgUrl(), imageWidth);
        imageLoader.displayImage(url, viewHolder.selectGoodItemPic0);
        url = UrlProvider.getImageUrl(context, ((BlockIconShow.BlockIconCell) martShowCellList.get(1)).getImgUrl(), imageWidth);
        imageLoader.displayImage(url, viewHolder.selectGoodItemPic1);
        url = UrlProvider.getImageUrl(context, ((BlockIconShow.BlockIconCell) martShowCellList.get(2)).getImgUrl(), imageWidth);
        imageLoader.displayImage(url, viewHolder.selectGoodItemPic2);
        url = UrlProvider.getImageUrl(context, ((BlockIconShow.BlockIconCell) martShowCellList.get(3)).getImgUrl(), imageWidth);
        imageLoader.displayImage(url, viewHolder.selectGoodItemPic3);

        // The listener keeps the whole row rather than single cells, so one update serves all four
        // slots.
        viewHolder.itemOnClickListener.setData(martShowItem);  // set click data

        return convertView;
    }

    private static class ViewHolder {

        View selectGoodItem0;

        ImageView selectGoodItemPic0;
        TextView selectGoodItemName0;

        View selectGoodItem1;

        ImageView selectGoodItemPic1;
        TextView selectGoodItemName1;

        View selectGoodItem2;

        ImageView selectGoodItemPic2;
        TextView selectGoodItemName2;

        View selectGoodItem3;

        ImageView selectGoodItemPic3;
        TextView selectGoodItemName3;

        LinearLayout selectGoodTitle;

        ItemOnClickListener itemOnClickListener;

    }

    /**
     * A non-static inner class, so it can use the workshop's context when starting the next
     * screen.
     */
    class ItemOnClickListener extends SPMListener {

        /**
         * Row from the most recent bind, or null when that bind had fewer than four cells.
         */
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            // The tag is the slot index that getView set; a view without an Integer tag would fail
            // this unboxing cast.
            int tag = (Integer) v.getTag();  // get click item index
            // Guards against a missing row or a row that has fewer cells than the item's index.
            if (martShow == null || tag >= martShow.getMartShowCells().size()) {
                return;
            }
            BlockIconShow.BlockIconCell martShowCell = (BlockIconShow.BlockIconCell) martShow.getMartShowCells().get(tag);
            // Turns the cell's category path into a full URL, which is then compared with the
            // configured "newCategory" URL.
            String url = UrlProvider.getCommodityMoreUrl(context, martShowCell.getCatUrl());
            String categoryUrl = UrlProvider.getConfigUrl(context, "newCategory");
            // A URL starting with the configured category URL opens CategoryActivity with the URL
            // in the "category_url" extra. Anything else, including an empty URL, goes to the
            // URL-based startActivity inherited from SPMListener.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(categoryUrl) && url.startsWith(categoryUrl)) {
                Intent intent = new Intent();
                intent.setClass(context, CategoryActivity.class);
                intent.putExtra("category_url", url);
                startActivity(context, intent);
            } else {
                startActivity(context, url);
            }
        }
    }

}
