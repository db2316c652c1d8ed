/*
 * List adapter for a category selector that shows each CategoryCat's name and highlights one
 * selected row. bindCategoryList replaces the list contents only when the bean holds a non-empty
 * category list, then selects the first row. onItemSelected moves the highlight and refreshes the
 * list. The lookup helpers convert between row index and category id, returning null or -1 on a
 * miss.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.CategoryBean;
import com.melteno.garsabex.model.Commodity;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;

/**
 * 分类适配器
 *
 */
public class CategoryListAdapter extends BaseListAdapter {
	private Resources resources;
	
	private Drawable selectedBackground;
	
	/**
	 * Index of the highlighted row; 0 at construction and after every accepted bind.
	 */
	private int selectedPosition;
	
	private int selectedTextColor;
	private int unSelectedTextColor;
	
	/**
	 * Last bean accepted by bindCategoryList; before any bind, getCategoryCount returns 0.
	 */
	private CategoryBean categoryBean;
	

	public CategoryListAdapter(Context context, LayoutInflater inflater) {
		resources = context.getResources();
		this.inflater = inflater;
		selectedBackground = resources.getDrawable(R.drawable.bg_selected_bg);
		selectedPosition = 0;
		selectedTextColor = resources.getColor(R.color.white);
		unSelectedTextColor = resources.getColor(R.color.color_category_unSelected);
		contentList = new ArrayList<>();
		if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
	}


	private static class ViewHolder {
		TextView categoryText;
		ImageView categoryTextBg;

		private ViewHolder() {
			if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view without a tag is inflated again, so the cast in the else branch always
		// finds a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.category_selector_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.categoryText = (TextView) convertView
					.findViewById(R.id.category_text);
			viewHolder.categoryTextBg = (ImageView) convertView
					.findViewById(R.id.category_text_bg);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CategoryBean.CategoryCat cate = (CategoryBean.CategoryCat) contentList.get(position);
		// A null entry or category leaves the recycled row's previous text in place.
		if(cate!=null && cate.getCat()!=null){
			Commodity.Cate cat =  cate.getCat();
			viewHolder.categoryText.setText(cat.getName());
		}
		
		// Unselected rows get a null drawable, which clears a highlight left on a recycled view.
		Drawable bg = null;
		int textColor = -1;
		if (position == selectedPosition) {
			bg = selectedBackground; 
			textColor = selectedTextColor;
		}else{
			textColor = unSelectedTextColor;
		}
		viewHolder.categoryTextBg.setImageDrawable(bg);
		viewHolder.categoryText.setTextColor(textColor);

		return convertView;
	}
	
	public void bindCategoryList( CategoryBean categoryBeanNet) {
		if (categoryBeanNet != null && categoryBeanNet.getEntry() != null) {
			CategoryBean.CategoryEntry entry = categoryBeanNet.getEntry();
			// Null, entry-less or empty input keeps the previous list, bean and selection.
			if (entry.getCats() != null && !entry.getCats().isEmpty()) {
				this.categoryBean = categoryBeanNet;
				contentList.clear();
				contentList.addAll(entry.getCats());
				//设置第一个选中
				onItemSelected(0);
			}
		}
	}

	public void onItemSelected(int newPosition) {
		// Out-of-range positions leave the selection unchanged and trigger no refresh.
		if(newPosition <0 || newPosition >= contentList.size()){
			//do nothing
		}else{
			this.selectedPosition = newPosition;
			notifyDataSetChanged();
		}
	}

	public CategoryBean.CategoryCat getCatWrapper(int i) {
		if (i < 0 || i >= contentList.size())
			return null;
		return (CategoryBean.CategoryCat) contentList.get(i);

	}

	/**
	 * Returns -1 when the index is outside the list or its entry has no category.
	 */
	public long getCatId(int i) {
		CategoryBean.CategoryCat wrapper = getCatWrapper(i);
		return wrapper == null || wrapper.getCat() == null ? -1 : wrapper.getCat().getId();
	}

	/**
	 * Negative ids return -1 at once, which covers the -1 that getCatId reports for a miss.
	 * Otherwise this is a linear scan returning the first row with that id.
	 */
	public int getCatPosition(long id) {
		if (id <0){
			return -1;
		}
		
		for (int i = 0; i< contentList.size(); i++){
			CategoryBean.CategoryCat wrapper = getCatWrapper(i);
			if (wrapper == null || wrapper.getCat() == null) continue;
			if (wrapper.getCat().getId() == id) return i;
		}
		return -1;
	}

	public int getCategoryCount() {
		return categoryBean!=null? categoryBean.getCategoryCount():0;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
