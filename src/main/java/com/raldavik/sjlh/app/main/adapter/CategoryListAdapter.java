/*
 * Backs the first-level category list. Each row embeds a ListView of second-level filters that is
 * visible only for the selected row. bindCategoryList loads the categories and selects the first
 * one, and onItemSelected moves the selection and redraws. getView fills each row's own sub
 * adapter from categoryBean for that category id. It styles the selected row with bold highlight
 * text and a background that depends on whether filters exist, and hides the sub list and clears
 * its selection elsewhere. Taps on a filter go through SubItemClickListener to the registered
 * SubCategorySelector and mark that filter selected.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.presenter.CategoryPresenterV2;
import com.raldavik.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseListAdapter {

    private int selectedTextColor;
    private int unSelectedTextColor;
    private Resources resources;
    private int selectedPosition;// 选中的一级目录位置
    private Drawable selectedBackground;
    private Drawable selectedHasSubBackground;
    private SubCategorySelector mSubCategorySelector;

    /**
     * Set only by bindCategoryList after validation; getView reads it, and rows exist only after a
     * successful bind fills contentList.
     */
    private CategoryBean categoryBean;
     private int categoryPosition;

    /**
     * inflater and contentList are inherited fields; selection starts at the first category.
     */
    public CategoryListAdapter(Context context, LayoutInflater inflater) {
        resources = context.getResources();
        this.inflater = inflater;
        selectedPosition = 0;
        selectedBackground = resources.getDrawable(R.drawable.skin_bg_selected);
        selectedHasSubBackground = resources.getDrawable(R.drawable.skin_bg_category_has_sub);
        selectedTextColor = resources.getColor(R.color.color_category_selected);
        unSelectedTextColor = resources.getColor(R.color.color_category_unSelected);
        contentList = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a holder is treated as new. Each row gets its own sub adapter
        // and click listener, kept in the holder and rebound on reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.category_selector_item, null);

            holder = new ViewHolder();
            holder.parent = convertView;
            holder.categoryText = (TextView) convertView.findViewById(R.id.category_text);
            holder.categoryTextBg = convertView.findViewById(R.id.category_text_bg);
            holder.subCategoryList = (ListView) convertView.findViewById(R.id.sub_category_list);
            holder.subCategoryAdapter = new CategorySubListAdapter(resources, inflater);
            holder.subCategoryList.setAdapter(holder.subCategoryAdapter);
            holder.subItemClickListener = new SubItemClickListener();
            holder.subCategoryList.setOnItemClickListener(holder.subItemClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CategoryBean.CategoryCat categoryCat = (CategoryBean.CategoryCat) contentList.get(position);
        // When the category or its cat is missing, text and sub-list binding are skipped and the
        // holder keeps what it last showed.
        if(categoryCat != null && categoryCat.getCat() != null) {
            // 埋点
            AppTraceTool.bindTraceData(holder.parent,categoryCat.getCat().getSpmContent());

            // 更新二级目录
            List<CategoryPresenterV2.GoodsFilter> subGoodsFilters = categoryBean.getSecondaryGoodsFilter(categoryCat.getCat().getId());

            // 显示一级目录菜单
            Commodity.Cate cate = categoryCat.getCat();

            holder.categoryText.setText(cate.getName());
            holder.subCategoryAdapter.setContentList(subGoodsFilters);
            // Points the row's listener at this row's sub adapter, so taps resolve filters of the
            // category now shown.
            holder.subItemClickListener.setGoodsFilters(holder.subCategoryAdapter);
        }


        Drawable background = null;
        // Computed after setContentList, so it reflects this category. Example: a selected row
        // with 3 filters gets the has-sub background, one with 0 gets the plain selected
        // background, and unselected rows get none.
        boolean hasSub = holder.subCategoryAdapter.getCount() > 0;
        if (position == selectedPosition) {
            if (hasSub) {
                background = selectedHasSubBackground;
            } else {
                background = selectedBackground;
            }
        }

        int textColor = (position == selectedPosition) ? selectedTextColor : unSelectedTextColor;
        Utilities.setBackground(holder.categoryTextBg, background);
        holder.categoryText.setTextColor(textColor);
        TextPaint tp = holder.categoryText.getPaint();
        if (position == selectedPosition) {
            holder.subCategoryList.setVisibility(View.VISIBLE);
            if (tp != null) {
                tp.setFakeBoldText(true);
            }
        } else {
            holder.subCategoryList.setVisibility(View.GONE);
            // Clearing the sub selection on unselected rows means a category selected again shows
            // no highlighted filter.
            holder.subCategoryAdapter.setSelectPosition(-1);
            if (tp != null) {
                tp.setFakeBoldText(false);
            }
        }

        return convertView;
    }
    
    public void setOnSubItemClickListener(SubCategorySelector subCategorySelector) {
        mSubCategorySelector = subCategorySelector;
    }

    /**
     * <p>方法描述:绑定展示的列表</p>
     *
     * @param categoryBean
     */
    public void bindCategoryList(CategoryBean categoryBean) {
        // Missing bean, entry or categories leave the previously bound data untouched.
        if(categoryBean == null || categoryBean.getEntry() == null) {
            return;
        }

        CategoryBean.CategoryEntry entry = categoryBean.getEntry();
        if(entry.getCats() == null || entry.getCats().isEmpty()) {
            return;
        }

        this.categoryBean = categoryBean;

        contentList.clear();
        contentList.addAll(entry.getCats());
        // Selecting position 0 also triggers the redraw for the new list.
        onItemSelected(0);
    }

    /**
     * <p>方法描述:更新选中的一级目录位置</p>
     *
     * @param catPosition
     */
    public void onItemSelected(int catPosition) {
        // Out-of-range positions are ignored and the selection stays as it was.
        if(catPosition < 0 || catPosition >= contentList.size()) {
            return;
        }
        
        selectedPosition = catPosition;
 
        notifyDataSetChanged();
    }

    
    /**
     * <p>方法描述:返回Posotion对应的CatWrapper</p>
     *
     * @param position
     * @return
     */
    public CategoryBean.CategoryCat getCatWrapper(int position) {
        if(position < 0 || position >= contentList.size()) {
            return null;
        }

        return  (CategoryBean.CategoryCat)contentList.get(position);
    }

    /**
     * <p>方法描述:获取Position对应的cat的ID</p>
     *
     * @param position
     * @return
     */
    public long getCatId(int position) {
        // Returns -1 for an out-of-range position or a wrapper without a cat.
        CategoryBean.CategoryCat wrapper = getCatWrapper(position);
        if(wrapper == null || wrapper.getCat() == null) {
            return -1;
        }

        return  wrapper.getCat().getId();
    }
    
    public int getCatPosition(long catId) {
        // Negative ids return -1 without scanning; otherwise the first matching position wins if
        // ids repeat, and no match gives -1.
        if(catId < 0) {
            return -1;
        }
        
        for(int i = 0; i < contentList.size(); i++) {
            CategoryBean.CategoryCat wrapper = getCatWrapper(i);
            if(wrapper == null || wrapper.getCat() == null) {
                continue;
            } else {
                if(wrapper.getCat().getId() == catId) {
                    return i;
                }
            }
        }
        
        return -1;
    }

    public int getCategoryCount() {
        // Zero before any successful bind.
        return (this.categoryBean != null) ? this.categoryBean.getCategoryCount() : 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class ViewHolder {
        View parent;
        TextView categoryText;
        View categoryTextBg;
        CategorySubListAdapter subCategoryAdapter;
        ListView subCategoryList;
        SubItemClickListener subItemClickListener;
    }

    /**
     * <p>子类描述: 二级目录筛选</p>
     */
    private class SubItemClickListener extends AutoTraceItemClickListener {
        private CategorySubListAdapter subListAdapter;

        public void setGoodsFilters(CategorySubListAdapter subListAdapter) {
            this.subListAdapter = subListAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The superclass handler runs first, before the selection is reported.
            super.onItemClick(parent, view, position, id);

            // subListAdapter stays null until getView has bound this listener to a row.
            if (subListAdapter != null) {
                if (mSubCategorySelector != null) {
                    mSubCategorySelector.onCategorySelected((CategoryPresenterV2.GoodsFilter) subListAdapter.getItem(position));
                }
                // The selector is notified before the tapped filter is highlighted.
                subListAdapter.setSelectPosition(position);
            }
        }
    }

    /**
     * 方法描述:更新二级目录筛选
     */
    public interface SubCategorySelector {
        public void onCategorySelected(CategoryPresenterV2.GoodsFilter goodsFilter);
    }

}
