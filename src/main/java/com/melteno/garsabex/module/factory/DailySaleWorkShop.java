/*
 * Builds and rebinds a daily-sale row made of a title and four pictures, and reuses a recycled row
 * view through its tagged holder. On first use the layout is inflated, all four pictures are wired
 * to one click listener and they are tagged 0 to 3 once; reuse takes the holder from the tag. A
 * bind with fewer than four cells clears the row. Otherwise it sets the title, loads each picture
 * at its own fraction of the screen width, and then hands the listener the row, so that a tap
 * opens the cell at the tapped picture's index.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.DailySale;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;

import java.util.List;

public class DailySaleWorkShop extends AbstractViewWorkshop {

    DailySaleWorkShop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return martShowItem.getViewType();
    }
    @Override
    public View getView(MartShowRow martShowItem, View convertView) {
        ViewHolder viewHolder;
        // A tagless recycled view is dropped and a fresh one inflated, because the holder lives in
        // the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.workshop_dailybuy, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.dailyBuyTitle = ((TextView) convertView.findViewById(R.id.daily_buy_title));
            viewHolder.imageView0 = ((ImageView) convertView.findViewById(R.id.dailybuy_pic0));
            viewHolder.imageView1 = ((ImageView) convertView.findViewById(R.id.dailybuy_pic1));
            viewHolder.imageView2 = ((ImageView) convertView.findViewById(R.id.dailybuy_pic2));
            viewHolder.imageView3 = ((ImageView) convertView.findViewById(R.id.dailybuy_pic3));
            viewHolder.itemOnClickListener = new ItemOnClickListener();
            viewHolder.imageView0.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.imageView1.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.imageView2.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.imageView3.setOnClickListener(viewHolder.itemOnClickListener);
            // Tags fixed at creation map each picture to its cell index; they are not rewritten on
            // reuse.
            viewHolder.imageView0.setTag(0);
            viewHolder.imageView1.setTag(1);
            viewHolder.imageView2.setTag(2);
            viewHolder.imageView3.setTag(3);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        List<MartShowCell> martShowCell = martShowItem.getMartShowCells();
        // a daily sale row needs four cells to fill its pictures
        if (martShowCell == null || martShowCell.size() < 4) {
            // The listener still gets this row, so taps past its cells do nothing; the earlier
            // title and pictures are cleared.
            viewHolder.itemOnClickListener.setData(martShowItem);
            viewHolder.dailyBuyTitle.setText("");
            ImageLoader.getInstance().displayImage(null, viewHolder.imageView0);
            ImageLoader.getInstance().displayImage(null, viewHolder.imageView1);
            ImageLoader.getInstance().displayImage(null, viewHolder.imageView2);
            ImageLoader.getInstance().displayImage(null, viewHolder.imageView3);
            return convertView;
        }
        String title = "";
        DailySale.DailySaleCell dailySaleCell = (DailySale.DailySaleCell) martShowCell.get(0);
        // The title comes from the row when it is a DailySale.DailyScaleRow, and otherwise from
        // the first cell's res name.
        if (DailySale.DailyScaleRow.class.isInstance(martShowItem)) {
            title = ((DailySale.DailyScaleRow) martShowItem).getInternalHeadText();
        } else {
            title = dailySaleCell.getResName();
        }
        viewHolder.dailyBuyTitle.setText(title);
        // Requested widths are tenths of the screen width, divided before multiplying: on a
        // 1080-pixel screen the first picture asks for 1080 / 10 * 4 = 432, the second 648 and the
        // last two 324 each; a 1085-pixel screen gives the same values, since 1085 / 10 = 108.
        String url = UrlProvider.getImageUrl(context, dailySaleCell.getImgUrl(), Utilities.getScreenWidthPixels(context) / 10 * 4);
        // Only the first picture gets display options, built from the dailybuy drawable; the other
        // three are loaded without options.
        DisplayImageOptions options = ImageLoaderHelper.getImageOptions(context.getResources().getDrawable(R.drawable.dailybuy), true);
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView0, options);
        dailySaleCell = (DailySale.DailySaleCell) martShowCell.get(1);
        url = UrlProvider.getImageUrl(context, dailySaleCell.getImgUrl(), Utilities.getScreenWidthPixels(context) / 10 * 6);
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView1);
        dailySaleCell = (DailySale.DailySaleCell) martShowCell.get(2);
        url = UrlProvider.getImageUrl(context, dailySaleCell.getImgUrl(), Utilities.getScreenWidthPixels(context) / 10 * 3);
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView2);
        dailySaleCell = (DailySale.DailySaleCell) martShowCell.get(3);
        url = UrlProvider.getImageUrl(context, dailySaleCell.getImgUrl(), Utilities.getScreenWidthPixels(context) / 10 * 3);
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView3);

        // On this path the listener is set after the images load, while the short path sets it
        // before returning, so every bind leaves the listener on the current row.
        viewHolder.itemOnClickListener.setData(martShowItem);
        return convertView;
    }

    private static class ViewHolder {
        TextView dailyBuyTitle;
        ImageView imageView0, imageView1, imageView2, imageView3;
        ItemOnClickListener itemOnClickListener;
    }

    class ItemOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            List<MartShowCell> cells = martShow.getMartShowCells();
            // Checks for null and size because the listener may hold a row with fewer than four
            // cells, whose pictures were cleared but can still be tapped.
            if (cells != null && position < cells.size()) {
                DailySale.DailySaleCell item = (DailySale.DailySaleCell) martShow.getMartShowCells().get(position);
                String url = UrlProvider.getFullUrl(item.getContentUrl());
                startActivity(DailySaleWorkShop.this.context, url);
            }
        }
    }
}
