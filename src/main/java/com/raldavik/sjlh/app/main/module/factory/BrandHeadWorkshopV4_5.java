/*
 * Binds a simple header row from a HeadRowV4_5, with left title text, right text and a tap on the
 * whole row that opens the row's content URL through NewPageGenerator. getView reuses a tagged
 * convertView, or inflates header_item_layout and caches its views in a ViewHolder. Each bind
 * refreshes both texts and sets the listener's URL and context. The single listener created per
 * view therefore always follows the row last bound.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.HeadRowV4_5;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;

public class BrandHeadWorkshopV4_5 extends AbstractViewWorkshop
{

    public BrandHeadWorkshopV4_5(Context context, LayoutInflater inflater){
        init(context,inflater);

    }

    @Override
    public int getViewType(MartShowRow martShowRow)
    {
        // The same type is returned for every row, so all rows bound here share one recycling
        // pool, whatever type the row itself reports.
        return 21;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView)
    {
        HeadRowV4_5 headRowV4_5 = (HeadRowV4_5) martShowRow;
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.header_item_layout, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.group_title);
            holder.rightText= (TextView) convertView.findViewById(R.id.event_more_name);
            holder.more = (LinearLayout) convertView.findViewById(R.id.brand_title_more);
            holder.view = convertView;
            holder.moreOnClickListener = new MoreOnClickListener();
            // The listener sits on the root view and not on the more layout, so a tap anywhere on
            // the header opens the page.
            holder.view.setOnClickListener(holder.moreOnClickListener);
            convertView.setTag(holder);
        }

        holder.titleText.setText(headRowV4_5.getLeftText());
        holder.rightText.setText(headRowV4_5.getRightText());
        holder.moreOnClickListener.setContentUrl(context, headRowV4_5.getContentUrl());

        return convertView;
    }

    /**
     * Static, so it keeps its own context reference, set together with the URL on each bind.
     */
    private static class MoreOnClickListener implements View.OnClickListener {
        private String contentUrl;
        private Context context;

        void setContentUrl(Context context,String url) {
            this.context = context;
            this.contentUrl = url;
        }

        @Override
        public void onClick(View v) {
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }

    private static class ViewHolder {
        TextView titleText;
        TextView rightText;
        LinearLayout more;
        View view;
        MoreOnClickListener moreOnClickListener;
    }
}
