/*
 * Builds and rebinds a four-column category row of pictures with captions, and reuses a recycled
 * row view through the holder kept in its tag. On first use the layout is inflated and the
 * pictures and captions are stored in two lists indexed by column, all wired to one click
 * listener; reuse takes the holder back from the tag. Each bind hands the listener the current
 * row, hides the columns past the row's cells, fills the others and tags each picture with its
 * column index. onClick reads that index to fetch the cell and open its content address.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.Category;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.EffectImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryWorkshop extends AbstractViewWorkshop {

    CategoryWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // Returns the row's own view type rather than a fixed value.
        return martShowItem.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {
        ViewHolder viewHolder;
        // A tagless recycled view cannot give back a holder, so it is replaced by a fresh
        // inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.category_row, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.cateGoryOnClickListener = new CateGoryOnClickListener();
            EffectImageView imageView1 = (EffectImageView) convertView.findViewById(R.id.category_item_image1);
            TextView textView1 = (TextView) convertView.findViewById(R.id.category_item_text1);
            // The picture and caption lists are appended in step, so index i in both is column i.
            imageView1.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView1);
            viewHolder.categoryText.add(textView1);
            
            EffectImageView imageView2 = (EffectImageView) convertView.findViewById(R.id.category_item_image2);
            TextView textView2 = (TextView) convertView.findViewById(R.id.category_item_text2);
            imageView2.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView2);
            viewHolder.categoryText.add(textView2);
            
            EffectImageView imageView3 = (EffectImageView) convertView.findViewById(R.id.category_item_image3);
            TextView textView3 = (TextView) convertView.findViewById(R.id.category_item_text3);
            imageView3.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView3);
            viewHolder.categoryText.add(textView3);
            
            EffectImageView imageView4 = (EffectImageView) convertView.findViewById(R.id.category_item_image4);
            TextView textView4 = (TextView) convertView.findViewById(R.id.category_item_text4);
            imageView4.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView4);
            viewHolder.categoryText.add(textView4);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        List<MartShowCell> cells = ((Category.CategoryRow) martShowItem).getMartShowCells();
        // Rebound on every call, so the shared listener never holds the row this view showed
        // before.
        viewHolder.cateGoryOnClickListener.setData(martShowItem);
        // Binds min(cells, 4) columns and hides the rest; each cell must be a Category.CategoryItem.
        for (int i = cells.size(); i < viewHolder.categoryImage.size(); i++) {
            // INVISIBLE rather than GONE keeps the hidden columns' space, so the visible columns
            // keep their positions; for example, a row of 2 cells hides columns 2 and 3.
            viewHolder.categoryImage.get(i).setVisibility(View.INVISIBLE);
            viewHolder.categoryText.get(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < cells.size() && i < viewHolder.categoryImage.size(); i++) {
            Category.CategoryItem item = (Category.CategoryItem) cells.get(i);
            ImageView imageView = viewHolder.categoryImage.get(i);
            // Reset to visible, since a reused view may have had this column hidden for a shorter
            // row.
            imageView.setVisibility(View.VISIBLE);
            viewHolder.categoryText.get(i).setVisibility(View.VISIBLE);
            // The column index is stored on the picture on every bind; onClick reads it back.
            imageView.setTag(i);
            TextView textView = viewHolder.categoryText.get(i);
            ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(item.getImgUrl()), imageView);
            textView.setText(item.getText());
        }
        return convertView;
    }

    private static class ViewHolder {
        List<ImageView> categoryImage = new ArrayList<ImageView>();
        List<TextView> categoryText = new ArrayList<TextView>();
        CateGoryOnClickListener cateGoryOnClickListener;
    }

    class CateGoryOnClickListener extends SPMListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the column index set in getView, and the lookup below uses it
            // directly, so it expects the bound row to be a Category.CategoryRow with a cell at
            // that index.
            int position = (Integer) v.getTag();
            Category.CategoryRow categoryRow = (Category.CategoryRow) martShow;
            List<MartShowCell> cells = categoryRow.getMartShowCells();
            Category.CategoryItem item = (Category.CategoryItem) cells.get(position);
            String url = UrlProvider.getFullUrl(item.getContentUrl());
            startActivity(CategoryWorkshop.this.context, url);
        }
    }
}
