/*
 * Builds and rebinds the header row of a brand list from a MartShowHead. The header has an
 * optional divider, a title with image and text, a lower divider, a countdown and a "more" link.
 * getView reuses a convertView whose tag holds a ViewHolder; otherwise it inflates brand_title and
 * caches its child views in a new holder. Each bind sets every part's visibility from the head's
 * flags, loads the title image and hands the row to the holder's click listener, so a tap on the
 * more link acts on the row last bound to that view. The constructor builds one DividerDrawable,
 * and every inflated header shares it.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.graphics.DividerDrawable;
import com.raldavik.sjlh.app.main.model.MartShowHead;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.view.CountdownView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

/**
 * 类名称：BrandHeadWorkshop
 */
public class BrandHeadWorkshop extends AbstractViewWorkshop {

    DividerDrawable dividerDrawable;

    /**
     * Pixel size from brand_title_image_height, passed to UrlProvider when the title icon URL is
     * built.
     */
    private int brandTitleImageHeight;

    /**
     * init must run first, because resources is read right after it. The shared divider spans the
     * full screen width and the height_home_divider dimension, for example 1080 pixels wide on a
     * 1080-pixel screen.
     */
    public BrandHeadWorkshop(Context context, LayoutInflater inflater){
        init(context,inflater);
        int upper = resources.getColor(R.color.color_home_divider_upper);
        int blow = resources.getColor(R.color.color_home_divider_blow);
        int divider = resources.getColor(R.color.color_home_divider);
        int height = resources.getDimensionPixelSize(R.dimen.height_home_divider);
        brandTitleImageHeight = context.getResources().getDimensionPixelSize(R.dimen.brand_title_image_height);
        dividerDrawable = new DividerDrawable();
        dividerDrawable.setBounds(0, 0, DisplayUtils.getScreenWidthPixels(context), height);
        dividerDrawable.setDividerColor(divider);
        dividerDrawable.setUpperColor(upper);
        dividerDrawable.setBlowColor(blow);
    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return martShowRow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        // The cast means every row passed here must be a MartShowHead, or a ClassCastException is
        // thrown.
        MartShowHead martShowHead = (MartShowHead) martShowRow;
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.brand_title, null);
            holder = new ViewHolder();
            holder.divider = (ImageView) convertView.findViewById(R.id.brand_divider);
            holder.divider.setImageDrawable(dividerDrawable);
            holder.title = convertView.findViewById(R.id.brand_title);
            holder.titleImage = (ImageView) convertView.findViewById(R.id.brand_title_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.brand_title_text);
            holder.moreText = (LinearLayout) convertView.findViewById(R.id.brand_title_more);
            holder.blowDivider = convertView.findViewById(R.id.blower_divider);
            holder.countdownView = (CountdownView) convertView.findViewById(R.id.brand_title_countdown);
            holder.moreOnClickListener = new MoreOnClickListener();
            holder.moreText.setOnClickListener(holder.moreOnClickListener);

            convertView.setTag(holder);
        }

        // Visibility is reset on every bind, not only on inflate, because a recycled view still
        // carries the previous row's state.
        holder.divider.setVisibility(martShowHead.showDivider ? View.VISIBLE : View.GONE);
        holder.title.setVisibility(martShowHead.showTitle ? View.VISIBLE : View.GONE);
        holder.blowDivider.setVisibility(martShowHead.blowDivider ? View.VISIBLE : View.GONE);
        holder.countdownView.setVisibility(martShowHead.showCountDown ? View.VISIBLE : View.GONE);
        holder.titleText.setText(martShowHead.titleText);
        // The listener is rebound each time, so a tap on a recycled header uses this row's moreUrl
        // and not the row it was created for.
        holder.moreOnClickListener.setData(martShowRow);

        // A local resource id wins over iconUrl. When neither is set, the title image is cleared.
        if (martShowHead.showTitle) {
            if (martShowHead.titleImage > 0) {
                holder.titleImage.setImageResource(martShowHead.titleImage);
            } else if(martShowHead.iconUrl != null) {
                String url = UrlProvider.getItemImageUrl(context, martShowHead.iconUrl, brandTitleImageHeight);
                ImageLoader.getInstance().displayImage(url, holder.titleImage);
	        } else {
                // Cancelling first stops a still-running load for the view's previous row from
                // filling the image after it has been cleared.
                ImageLoader.getInstance().cancelDisplayTask(holder.titleImage);
                holder.titleImage.setImageDrawable(null);
	        }
        }

        if (martShowHead.showCountDown) {
            holder.countdownView.setStartTime(martShowHead.buyTime);
            // When showCountDown is true the countdown was made VISIBLE just above, so this check
            // takes the else branch and the more link stays hidden while a countdown shows.
            if (holder.countdownView.getVisibility() == View.GONE) {
                holder.moreText.setVisibility(martShowHead.showMore? View.VISIBLE : View.GONE);
            } else {
                holder.moreText.setVisibility(View.GONE);
            }
        } else {
            holder.moreText.setVisibility(martShowHead.showMore? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    class MoreOnClickListener implements View.OnClickListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            // martShow is the row set by the latest getView, so it must be a MartShowHead. The tap
            // does nothing unless the URL built from moreUrl is non-empty and the context is a
            // Workspace.
            MartShowHead head = (MartShowHead) martShow;
            String url = UrlProvider.getCommodityMoreUrl(context, head.moreUrl);

            if (TextUtils.isEmpty(url) == false && context != null && context instanceof Workspace) {
                ((Workspace) context).setCurrentScreen(1, url);
            }
        }
    }

    /**
     * Caches the child views of one inflated header so that rebinding skips findViewById; it is
     * stored as the view's tag.
     */
    private static class ViewHolder {
        ImageView divider;
        View title;
        ImageView titleImage;
        TextView titleText;
        LinearLayout moreText;
        View blowDivider;
        CountdownView countdownView;
        MoreOnClickListener moreOnClickListener;
    }
}
