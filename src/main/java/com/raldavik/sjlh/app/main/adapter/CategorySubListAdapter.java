/*
 * Renders second-level filters as text rows, and the item at selectedPosition is drawn in the
 * highlight color with fake bold. setSelectPosition stores the index and redraws, and -1 clears
 * the highlight. CategoryListAdapter calls it with the tapped index, and with -1 for rows that are
 * not selected.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.res.Resources;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.presenter.CategoryPresenterV2;

public class CategorySubListAdapter extends BaseListAdapter {

    /**
     * 资源文件对象
     */
    private Resources mResources;
    /**
     * 高亮颜色
     */
    private int selectedColor;
    /**
     * 不高亮颜色
     */
    private int unselectedColor;
    /**
     * 选中位置，-1 表示未选中
     */
    private int selectedPosition = -1;

    public CategorySubListAdapter(Resources resources, LayoutInflater inflater) {
        super();
        mResources = resources;
        this.inflater = inflater;
        selectedColor = mResources.getColor(R.color.skin_color_category_selected_text);
        unselectedColor = mResources.getColor(R.color.skin_color_category_unselected_text);
    }

    /**
     * 二级菜单项
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows get a holder stored as the tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_sub_item, null);
            holder = new ViewHolder();
            holder.parent = convertView;
            holder.subTextTitle = (TextView) convertView.findViewById(R.id.category_sub_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items must be GoodsFilter instances; the cast fails otherwise.
        final CategoryPresenterV2.GoodsFilter goodsFilter = (CategoryPresenterV2.GoodsFilter) getItem(position);
        AppTraceTool.bindTraceData(holder.parent, goodsFilter.getSpmContent());

        String catTitle = goodsFilter.text;
        holder.subTextTitle.setText(catTitle);

        int textColor = (selectedPosition == position) ? selectedColor : unselectedColor;
        holder.subTextTitle.setTextColor(textColor);
        TextPaint tp = holder.subTextTitle.getPaint();
        if (tp != null) {
            // Bold is set both on and off because a recycled row's paint keeps its earlier state.
            tp.setFakeBoldText((selectedPosition == position));
        }
        return convertView;
    }

    public void setSelectPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        View parent;
        TextView subTextTitle;
    }

}
