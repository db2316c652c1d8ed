/*
 * Renders a brand section header made of an optional blank spacer, a divider and a title area with
 * title and subtitle, each shown or hidden by flags on the MartShowHead row. The child views are
 * cached once in a tag holder, and every bind resets all visibilities so a recycled view never
 * keeps another row's state.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowHead;
import com.raldavik.sjlh.app.main.model.MartShowRow;

/**
 * 品牌栏目区
 */

public class LHBrandheadWorkshop extends AbstractViewWorkshop {


    public LHBrandheadWorkshop(Context context, LayoutInflater layoutInflater) {
        init(context, layoutInflater);
    }


    @Override
    public int getViewType(MartShowRow martShowRow) {
        // Constant type 6 for every header row.
        return 6;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        // Assumes the row is a MartShowHead; the cast happens before any null check.
        MartShowHead martShowHead = (MartShowHead) martShowRow;
        ViewHolder holder;
        if (null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.brand_title_lh, null);
            holder = new ViewHolder();
            holder.dividerView = convertView.findViewById(R.id.divider_view);
            holder.blankView = convertView.findViewById(R.id.blank_view);
            holder.titleLayout = convertView.findViewById(R.id.title_layout);
            holder.title = (TextView) convertView.findViewById(R.id.title_name);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.blankView.setVisibility(martShowHead.isShowBlank ? View.VISIBLE : View.GONE);
        holder.dividerView.setVisibility(martShowHead.showDivider ? View.VISIBLE : View.GONE);
        holder.titleLayout.setVisibility(martShowHead.showTitle ? View.VISIBLE : View.GONE);
        // Empty text overrides the flag: if both title and subtitle are empty the title area is
        // hidden even when showTitle is set. Otherwise both texts are written even when showTitle
        // has hidden the area.
        if (TextUtils.isEmpty(martShowHead.titleText) && TextUtils.isEmpty(martShowHead.subTitle)) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.title.setText(martShowHead.titleText);
            holder.subTitle.setText(martShowHead.subTitle);
        }
        return convertView;
    }


    private static class ViewHolder {
        View dividerView;
        View blankView;
        View titleLayout;
        TextView title;
        TextView subTitle;
    }
}
