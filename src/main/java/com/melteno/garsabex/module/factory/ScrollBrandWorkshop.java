/*
 * Turns a MartShowRow into a list row that holds a ViewPager, with the pager's pages supplied by a
 * ViewPagerAdapter bound to that row. The constructor calls init first, and getView relies on the
 * context and inflater it sets; the wiring for each row view is kept in a ViewHolder stored as the
 * view's tag.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.adapter.ViewPagerAdapter;
import com.melteno.garsabex.model.MartShowRow;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ScrollBrandWorkshop extends AbstractViewWorkshop {

    ScrollBrandWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public int getViewType(MartShowRow row) {
        // The view type comes from the row itself rather than a fixed value.
        return row.getViewType();
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        ViewHolder holder;
        // A view without a tag has no holder to reuse, so a new layout is inflated and wired, and
        // its pager gets its own adapter.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.moment_show_layout, null);
            holder = new ViewHolder();
            ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.activity_scroll_viewpager);
            holder.adapter = new ViewPagerAdapter(viewPager, context);
            viewPager.setAdapter(holder.adapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on both paths so a recycled pager shows this row's data instead of the row it last
        // displayed.
        holder.adapter.setData(row);
        return convertView;
    }

    private static class ViewHolder {
        ViewPagerAdapter adapter;

        ViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
