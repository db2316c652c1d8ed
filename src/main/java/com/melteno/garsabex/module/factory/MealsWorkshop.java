/*
 * Builds and binds a row of three meal images, each of which opens its cell's link when tapped.
 * getView inflates the layout once per recycled view and wires the three MultiImageViews with
 * their corner and edge drawing and an index tag. It keeps them in a ViewHolder stored as the
 * view's tag, and each later call reuses that holder, loads up to three cell images and points the
 * holder's shared click listener at the current row. The listener reads the tapped view's index
 * tag and opens that cell's full URL.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.MomentShow;
import com.melteno.garsabex.model.MomentShowV4;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.util.ImageLoaderHelper;
import com.melteno.garsabex.view.MultiImageView;

import java.util.List;

public class MealsWorkshop extends AbstractViewWorkshop {

    /**
     * Loader options are fetched once in the constructor and applied only to the first image.
     */
    private DisplayImageOptions options;
    
    public MealsWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        options=ImageLoaderHelper.getItemDefaultImageOptions();
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return MartShowFactory.VIEW_TYPE_MOMENT_V4;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder viewHolder = null;
        // A view without a tag has no holder to reuse, so it is inflated afresh, as if no view had
        // been given.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.view_meals, null);
            viewHolder = new ViewHolder();
            viewHolder.itemOnClickListener = new ItemOnClickListener();          
            viewHolder.mealFirst = (MultiImageView)convertView.findViewById(R.id.meals_first);
            viewHolder.mealFirst.setDrawCorner(true, true, false, false);
            // Each image's tag is its cell index, which the click listener reads back to pick the
            // cell.
            viewHolder.mealFirst.setTag(0);
            viewHolder.mealFirst.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.mealSecond = (MultiImageView)convertView.findViewById(R.id.meals_second);
            viewHolder.mealSecond.setDrawCorner(false, false, false, true);
            viewHolder.mealSecond.setDrawEdge(true, false, true, true);
            viewHolder.mealSecond.loadGrayCorner();
            viewHolder.mealSecond.setTag(1);
            viewHolder.mealSecond.setOnClickListener(viewHolder.itemOnClickListener);
            viewHolder.mealThird= (MultiImageView)convertView.findViewById(R.id.meals_third);    
            viewHolder.mealThird.setDrawCorner(false, false, true, false);
            viewHolder.mealThird.setDrawEdge(false, false, true, true);
            viewHolder.mealThird.loadGrayCorner();
            viewHolder.mealThird.setTag(2);
            viewHolder.mealThird.setOnClickListener(viewHolder.itemOnClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The cast requires the row to be a MomentShowRowV4, and each cell read below to be a
        // MomentShow.MomentShowItem, or a ClassCastException is thrown.
        MomentShowV4.MomentShowRowV4 row = (MomentShowV4.MomentShowRowV4)martShowRow;
        // Images for cells that a short row lacks are cleared, so a recycled view keeps no
        // earlier images.
        {
            ImageLoader imageLoader = ImageLoader.getInstance();
            List<MartShowCell> list = row.getMartShowCells();
            imageLoader.displayImage(list.size() > 0 ? ((MomentShow.MomentShowItem)list.get(0)).getImg() : null, viewHolder.mealFirst, options);
            imageLoader.displayImage(list.size() > 1 ? ((MomentShow.MomentShowItem)list.get(1)).getImg() : null, viewHolder.mealSecond);
            imageLoader.displayImage(list.size() > 2 ? ((MomentShow.MomentShowItem)list.get(2)).getImg() : null, viewHolder.mealThird);
            // Rebinding the listener on every call keeps a recycled view's taps pointed at the row
            // it now shows, not the one it showed last.
            viewHolder.itemOnClickListener.setData(martShowRow);
        }
        return convertView;
    }
    
    private static class ViewHolder{
        ItemOnClickListener itemOnClickListener;
        MultiImageView mealFirst;
        MultiImageView mealSecond;
        MultiImageView mealThird;
    }
    
    
    class ItemOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }
        @Override
        public void onClick(View v) {
            MomentShowV4.MomentShowRowV4 item = (MomentShowV4.MomentShowRowV4) martShow;
            // Example: for a row with two cells, a tap on the third image gives index 2, which
            // fails 2 < 2, so nothing opens.
            int position = (Integer) v.getTag();
            if (position < item.getMartShowCells().size()) {
                String url=UrlProvider.getFullUrl(item.getMartShowCells().get(position).getContentUrl());
                startActivity(context,url);
            }
        }
    }
}
