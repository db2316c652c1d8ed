/*
 * Builds a header row with left title text and right text, reusing recycled views through a tagged
 * ViewHolder. Tapping anywhere on the row reports a click through STAgent and then opens the row's
 * content URL with NewPageGenerator. Each bind stores the current context and URL in the holder's
 * listener, so a click acts on the row last bound to that view.
 */
package com.melteno.garsabex.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.module.factory.AbstractViewWorkshop;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;

public class BrandHeadWorkshopV4_5 extends AbstractViewWorkshop {

    public BrandHeadWorkshopV4_5(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // Returns the same fixed type for every row, unlike BrandHeadWorkshop, which asks the row.
        return 21;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        // Rows passed here are expected to be HeadRowV4_5; any other kind throws
        // ClassCastException at this cast.
        HeadRowV4_5 head = (HeadRowV4_5) martShowRow;
        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.header_item_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.titleText = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.rightText = (TextView) convertView.findViewById(R.id.event_more_name);
            viewHolder.more = (LinearLayout) convertView.findViewById(R.id.brand_title_more);
            viewHolder.view = convertView;
            viewHolder.moreOnClickListener = new MoreOnClickListener();
            // The listener is attached to the whole item view, not to the more layout.
            viewHolder.view.setOnClickListener(viewHolder.moreOnClickListener);
            convertView.setTag(viewHolder);
        }
        viewHolder.titleText.setText(head.getLeftText());
        viewHolder.rightText.setText(head.getRightText());
        // Context and URL are rebound on every bind, so the listener always carries the values of
        // the row now shown.
        viewHolder.moreOnClickListener.setContentUrl(context, head.getContentUrl());
        return convertView;
    }

    private static class ViewHolder {
        View view;
        LinearLayout more;
        TextView titleText;
        TextView rightText;

        MoreOnClickListener moreOnClickListener;
    }

    private static class MoreOnClickListener implements View.OnClickListener {
        private String contentUrl;
        private Context context;

        void setContentUrl(Context c, String url) {
            context = c;
            contentUrl = url;
        }

        @Override
        public void onClick(View v) {
            // The click statistic is sent before navigation, using an spm value built by
            // STAgent.spliceSpm from the context, the URL and a fixed path string, together with
            // the main-page referrer.
            String spm = STAgent.spliceSpm(context, contentUrl, "a_garsabex.b_index.c_xzsh.d_0");
            String refer = UrlProvider.getMainPageReferrer();
            STAgent.onClickEvent(context, spm, refer);
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }
}
