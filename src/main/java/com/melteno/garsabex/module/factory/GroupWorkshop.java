/*
 * Builds a three-column group-buy row view and reuses it through a ViewHolder kept in the
 * convertView tag. On first use getView inflates the layout, tags each column's cell, image and
 * button with its column index 0 to 2, and points all nine views at one shared click listener. On
 * every bind it re-points that listener at the current row, then fills the mark, image, name and
 * count-price text of each column from the row's first three cells. A click reads the tapped
 * view's index tag, picks the cell at that position and opens its full content URL.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.GroupBuy;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupWorkshop extends AbstractViewWorkshop {
    /**
     * Inner rather than static so onClick can reach the outer workshop's context; one instance per
     * ViewHolder serves all three columns, and getView calls setData on every bind so a recycled
     * view's clicks resolve against the row it now shows.
     */
    class ItemOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View view) {
            // The tag is the column index set in getView, so tapping the middle image or button
            // (tag 1) opens the second cell of the row.
            int position = (int) view.getTag();
            // Assumes every cell of this row is a GroupBuyCell; any other cell type throws
            // ClassCastException here.
            GroupBuy.GroupBuyCell item = (GroupBuy.GroupBuyCell) martShow.getMartShowCells().get(position);
            String url = UrlProvider.getFullUrl(item.getContentUrl());
            startActivity(GroupWorkshop.this.context, url);
        }
    }

    /**
     * Each list holds the left, middle and right views in that order, so list index i matches the
     * view tag i and the cell index i used in the fill loop.
     */
    private static class ViewHolder {
        ItemOnClickListener itemOnClickListener;
        List<RelativeLayout> cells = new ArrayList<>();
        List<ImageView> marks = new ArrayList<>();
        List<ImageView> images = new ArrayList<>();
        List<TextView> names = new ArrayList<>();
        List<TextView> nums_prices = new ArrayList<>();
    }

    GroupWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShow) {
        return martShow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        // The fill loop reads cells 0 to 2 unconditionally, so rows with fewer than three cells
        // are returned exactly as passed in, without inflating or binding; cells after the third
        // are never shown.
        if (martShow.getMartShowCells().size() >= 3) {
            ViewHolder viewHolder;
            // A view whose tag holds no ViewHolder is not reused and gets a fresh inflation.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.group_buy_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.itemOnClickListener = new ItemOnClickListener();

                RelativeLayout left = (RelativeLayout) convertView.findViewById(R.id.group_buy_left);
                ImageView mark_left = (ImageView) convertView.findViewById(R.id.group_buy_left_mark);
                ImageView item_left = (ImageView) convertView.findViewById(R.id.group_buy_left_item);
                TextView name_left = (TextView) convertView.findViewById(R.id.group_buy_left_name);
                TextView num_price_left = (TextView) convertView.findViewById(R.id.group_buy_left_num_price);
                TextView btn_left = (TextView) convertView.findViewById(R.id.group_buy_left_btn);

                RelativeLayout middle = (RelativeLayout) convertView.findViewById(R.id.group_buy_middle);
                ImageView mark_middle = (ImageView) convertView.findViewById(R.id.group_buy_middle_mark);
                ImageView item_middle = (ImageView) convertView.findViewById(R.id.group_buy_middle_item);
                TextView name_middle = (TextView) convertView.findViewById(R.id.group_buy_middle_name);
                TextView num_price_middle = (TextView) convertView.findViewById(R.id.group_buy_middle_num_price);
                TextView btn_middle = (TextView) convertView.findViewById(R.id.group_buy_middle_btn);

                RelativeLayout right = (RelativeLayout) convertView.findViewById(R.id.group_buy_right);
                ImageView mark_right = (ImageView) convertView.findViewById(R.id.group_buy_right_mark);
                ImageView item_right = (ImageView) convertView.findViewById(R.id.group_buy_right_item);
                TextView name_right = (TextView) convertView.findViewById(R.id.group_buy_right_name);
                TextView num_price_right = (TextView) convertView.findViewById(R.id.group_buy_right_num_price);
                TextView btn_right = (TextView) convertView.findViewById(R.id.group_buy_right_btn);

                // These tags must equal the positions at which the same columns are added to the
                // holder lists below, because onClick uses the tag as the cell index.
                left.setTag(0);
                item_left.setTag(0);
                btn_left.setTag(0);
                left.setOnClickListener(viewHolder.itemOnClickListener);
                item_left.setOnClickListener(viewHolder.itemOnClickListener);
                btn_left.setOnClickListener(viewHolder.itemOnClickListener);
                middle.setTag(1);
                item_middle.setTag(1);
                btn_middle.setTag(1);
                middle.setOnClickListener(viewHolder.itemOnClickListener);
                item_middle.setOnClickListener(viewHolder.itemOnClickListener);
                btn_middle.setOnClickListener(viewHolder.itemOnClickListener);
                right.setTag(2);
                item_right.setTag(2);
                btn_right.setTag(2);
                right.setOnClickListener(viewHolder.itemOnClickListener);
                item_right.setOnClickListener(viewHolder.itemOnClickListener);
                btn_right.setOnClickListener(viewHolder.itemOnClickListener);

                // The overlay is made non-clickable so taps reach the column views; it gets the
                // group-buy overlay colour and the default corner.
                RoundImageView overlay = (RoundImageView) convertView.findViewById(R.id.group_overlay);
                overlay.setCanClick(false);
                overlay.setBackgroundColor(resources.getColor(R.color.color_group_buy_overlay));
                overlay.loadDefaultCorner();

                viewHolder.cells.add(left);
                viewHolder.cells.add(middle);
                viewHolder.cells.add(right);
                viewHolder.marks.add(mark_left);
                viewHolder.marks.add(mark_middle);
                viewHolder.marks.add(mark_right);
                viewHolder.images.add(item_left);
                viewHolder.images.add(item_middle);
                viewHolder.images.add(item_right);
                viewHolder.names.add(name_left);
                viewHolder.names.add(name_middle);
                viewHolder.names.add(name_right);
                viewHolder.nums_prices.add(num_price_left);
                viewHolder.nums_prices.add(num_price_middle);
                viewHolder.nums_prices.add(num_price_right);

                // Storing the holder is what lets later calls skip inflation and take the else
                // branch.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Re-pointing the listener on every bind, not only at inflation, keeps reused views
            // from opening the previous row's items.
            viewHolder.itemOnClickListener.setData(martShow);

            List<MartShowCell> items = martShow.getMartShowCells();
            // cells.size() is always 3 here, which the size check above keeps within the row's
            // cells.
            for (int i = 0; i < viewHolder.cells.size(); i++) {
                String url_mark = ((GroupBuy.GroupBuyCell) items.get(i)).getItemHotIcon();
                // An empty hot icon skips loading, and the mark ImageView is cleared.
                if (!TextUtils.isEmpty(url_mark)) {
                    ImageLoader.getInstance().displayImage(url_mark, viewHolder.marks.get(i));
                } else {
                    // Cancelling the pending load stops an icon requested for an earlier row from
                    // landing in this reused mark view after it has been cleared.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.marks.get(i));
                    viewHolder.marks.get(i).setImageDrawable(null);
                }

                ImageLoader.getInstance().displayImage(
                        UrlProvider.getImageUrl(((GroupBuy.GroupBuyCell) items.get(i)).getImgUrl()),
                        viewHolder.images.get(i));
                viewHolder.names.get(i).setText(((GroupBuy.GroupBuyCell) items.get(i)).getItemName());
                StringBuilder sbNumPrice = new StringBuilder();
                int num = ((GroupBuy.GroupBuyCell) items.get(i)).getItemPeopleCount();
                // Counts above 1000 collapse to "1000+"; exactly 1000 still prints "1000". With
                // 250 people and a promotion price of 39 the text becomes "250人团 ￥39".
                if (num > 1000) {
                    sbNumPrice.append("1000+");
                } else {
                    sbNumPrice.append(num);
                }
                sbNumPrice.append("人团 ￥");
                // The promotion price is appended exactly as the cell returns it, with no unit
                // conversion.
                sbNumPrice.append(((GroupBuy.GroupBuyCell) items.get(i)).getItemPromotionPrice());
                viewHolder.nums_prices.get(i).setText(sbNumPrice.toString());
            }
        }
        return convertView;
    }
}
