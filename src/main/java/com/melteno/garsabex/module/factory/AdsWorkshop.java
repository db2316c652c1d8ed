/*
 * Builds the advertising row, a ViewPager driven by an AdsScrollPagerAdapter. The adapter is
 * created once per inflated view and kept in the view's tag. A recycled view reuses that adapter
 * and only receives the new row and its root view.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.AdsScrollPagerAdapter;
import com.melteno.garsabex.model.MartShowRow;

public class AdsWorkshop extends AbstractViewWorkshop {

    AdsWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        return martShowItem.getViewType();
    }

    @Override
    public View getView(MartShowRow item, View convertView) {

        ViewHolder viewHolder;
        // A view without a holder tag is treated as not built here and is inflated afresh, so the
        // cast in the else branch only meets views this method tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.ads_layout, null);
            viewHolder = new ViewHolder();
            ViewPager mViewPager = (ViewPager) convertView.findViewById(R.id.activity_scroll_viewpager);
            viewHolder.adapter = new AdsScrollPagerAdapter(mViewPager);
            mViewPager.setAdapter(viewHolder.adapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.adapter.setData(item, convertView);
        return convertView;
    }

    private static class ViewHolder {
        AdsScrollPagerAdapter adapter;
    }

}
