/*
 * Builds and rebinds a four-column category row in which each column has a picture, a caption and
 * a tips badge, and reuses a recycled row view through its tagged holder. On first use, getView
 * inflates the layout and collects the three kinds of view into parallel lists indexed by column,
 * all wired to one click listener; later calls take the holder from the tag. Each bind gives the
 * listener the current row, hides the columns beyond the row's cells, fills the rest and stamps
 * each picture with its column index. onClick uses that index to find the cell and open its
 * content address. A badge shows only when the item name is non-empty and the user is logged in.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.text.TextUtils;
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
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.CategoryTipsView;
import com.melteno.garsabex.view.EffectImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryWorkShopV4_5 extends AbstractViewWorkshop {

    /**
     * Only hands the context and inflater to init; nothing is measured here.
     */
    public CategoryWorkShopV4_5(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // Returns a fixed type for every row and ignores the row's own view type, unlike the
        // workshops here that return getViewType().
        return 1;
    }

    @Override
    public View getView(MartShowRow martShowItem, View convertView) {
        ViewHolder viewHolder;
        // A tagless recycled view is discarded and a new one inflated, since the holder lives only
        // in the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.category_row_v4_5, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.cateGoryOnClickListener = new CateGoryOnClickListener();
            EffectImageView imageView1 = (EffectImageView) convertView.findViewById(R.id.category_item_image1);
            TextView textView1 = (TextView) convertView.findViewById(R.id.category_item_text1);
            CategoryTipsView categoryTispsView1 = (CategoryTipsView) convertView.findViewById(R.id.category_item1_tips);
            // The three lists are filled in the same order, so index i in each names the picture,
            // caption and badge of column i.
            imageView1.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView1);
            viewHolder.categoryTipsViews.add(categoryTispsView1);
            viewHolder.categoryText.add(textView1);
            
            EffectImageView imageView2 = (EffectImageView) convertView.findViewById(R.id.category_item_image2);
            TextView textView2 = (TextView) convertView.findViewById(R.id.category_item_text2);
            CategoryTipsView categoryTispsView2 = (CategoryTipsView) convertView.findViewById(R.id.category_item2_tips);
            imageView2.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView2);
            viewHolder.categoryTipsViews.add(categoryTispsView2);
            viewHolder.categoryText.add(textView2);
            
            EffectImageView imageView3 = (EffectImageView) convertView.findViewById(R.id.category_item_image3);
            TextView textView3 = (TextView) convertView.findViewById(R.id.category_item_text3);
            CategoryTipsView categoryTispsView3 = (CategoryTipsView) convertView.findViewById(R.id.category_item3_tips);
            imageView3.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView3);
            viewHolder.categoryTipsViews.add(categoryTispsView3);
            viewHolder.categoryText.add(textView3);
            
            EffectImageView imageView4 = (EffectImageView) convertView.findViewById(R.id.category_item_image4);
            TextView textView4 = (TextView) convertView.findViewById(R.id.category_item_text4);
            CategoryTipsView categoryTispsView4 = (CategoryTipsView) convertView.findViewById(R.id.category_item4_tips);
            imageView4.setClickListener(viewHolder.cateGoryOnClickListener);
            viewHolder.categoryImage.add(imageView4);
            viewHolder.categoryTipsViews.add(categoryTispsView4);
            viewHolder.categoryText.add(textView4);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The cast requires every row handed to this workshop to be a Category.CategoryRow; any
        // other row throws ClassCastException here.
        List<MartShowCell> cells = ((Category.CategoryRow) martShowItem).getMartShowCells();
        // Set on every bind, so the one listener per view always reads the row shown now.
        viewHolder.cateGoryOnClickListener.setData(martShowItem);
        // Binds min(cells, 4) columns; e.g. 3 cells fill columns 0 to 2 and column 3 is hidden.
        for (int i = cells.size(); i < viewHolder.categoryImage.size(); i++) {
            // INVISIBLE keeps the column's width so the remaining columns stay in place, while the
            // badge is taken out of layout with GONE.
            viewHolder.categoryImage.get(i).setVisibility(View.INVISIBLE);
            viewHolder.categoryText.get(i).setVisibility(View.INVISIBLE);
            viewHolder.categoryTipsViews.get(i).setVisibility(View.GONE);
        }
        // Both bounds are checked, so a row with more than four cells binds only its first four.
        for (int i = 0; i < cells.size() && i < viewHolder.categoryImage.size(); i++) {
            Category.CategoryItem item = (Category.CategoryItem) cells.get(i);
            ImageView imageView = viewHolder.categoryImage.get(i);
            // Visibility is reset because a reused view may have hidden this column for a shorter
            // row.
            imageView.setVisibility(View.VISIBLE);
            viewHolder.categoryText.get(i).setVisibility(View.VISIBLE);
            // The tag is rewritten on each bind and is the only link between a tapped picture and
            // its cell.
            imageView.setTag(i);
            TextView textView = viewHolder.categoryText.get(i);
            ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(item.getImgUrl()), imageView);
            textView.setText(item.getText());
            CategoryTipsView tipsView = viewHolder.categoryTipsViews.get(i);
            // An empty item name hides the badge; a non-empty one shows it only for a logged-in
            // user, and otherwise the badge is hidden.
            if (TextUtils.isEmpty(item.getItemName())) {
            	tipsView.setVisibility(View.GONE);
            } else {
            	if (PreferenceProvider.instance(context).getIsLogin()) {
            		tipsView.showTips(item.getItemName());
            	} else {
            		tipsView.setVisibility(View.GONE);
            	}
            }
            
        }
        return convertView;
    }

    private static class ViewHolder {
        List<ImageView> categoryImage = new ArrayList<ImageView>();
        List<CategoryTipsView> categoryTipsViews = new ArrayList<CategoryTipsView>(); 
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
            // The tag is set during binding; a column left over from an earlier, longer row may
            // carry a position past the current row's cell list and is ignored.
            int position = (Integer) v.getTag();
            // Like getView, this cast expects the row given to setData to be a
            // Category.CategoryRow.
            Category.CategoryRow categoryRow = (Category.CategoryRow) martShow;
            List<MartShowCell> cells = categoryRow.getMartShowCells();
            if (position >= cells.size()) return;
            Category.CategoryItem item = (Category.CategoryItem) cells.get(position);
            // The cell's content address goes through UrlProvider.getFullUrl and is opened by
            // startActivity with the workshop's context.
            String url = UrlProvider.getFullUrl(item.getContentUrl());
            startActivity(CategoryWorkShopV4_5.this.context, url);
        }
    }
}
