/*
 * Builds and refreshes the section header view for a row, using the view-holder pattern so
 * recycled views skip inflation. The constructor prepares one DividerDrawable, sized to the screen
 * width, that every header view inflated by this workshop shares. getView casts the row to
 * MartShowHead and sets the divider, title, lower divider, countdown and more link from its flags,
 * taking the title image from a resource id or a URL. Each holder owns a MoreOnClickListener that
 * is rebound to the current row on every bind, so a tap uses that row's more URL to switch the
 * Workspace to its PAGE_CATEGORY screen.
 */
package com.melteno.garsabex.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.graphics.DividerDrawable;
import com.melteno.garsabex.module.factory.AbstractViewWorkshop;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.CountdownView;

public class BrandHeadWorkshop extends AbstractViewWorkshop {

    DividerDrawable dividerDrawable;
    private int brandTitleImageHeight;

    public BrandHeadWorkshop(Context context, LayoutInflater inflater) {
        // init is called before the lookups below, which read the inherited resources field.
        init(context, inflater);
        // create the divider drawable once when the workshop is initialized.
        int upperColor = resources.getColor(R.color.color_home_divider_upper);
        int blowColor = resources.getColor(R.color.color_home_divider_blow);
        int dividerColor = resources.getColor(R.color.color_home_divider);
        int dividerHeight = resources.getDimensionPixelSize(R.dimen.height_home_divider);
        brandTitleImageHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.brand_title_image_height);
        dividerDrawable = new DividerDrawable();
        // Bounds are set once from the screen width at construction, and the shared drawable keeps
        // that width afterwards.
        dividerDrawable.setBounds(0, 0, Utilities.getScreenWidthPixels(context), dividerHeight);
        dividerDrawable.setDividerColor(dividerColor);
        dividerDrawable.setUpperColor(upperColor);
        dividerDrawable.setBlowColor(blowColor);
    }

    @Override
    public int getViewType(MartShowRow martShow) {
        // The view type comes from the row itself, so one workshop can serve rows that report
        // different types.
        return martShow.getViewType();
    }

    @Override
    public View getView(MartShowRow martShow, View convertView) {
        // Every row passed here is expected to be a MartShowHead; any other row kind throws
        // ClassCastException at this cast.
        MartShowHead head = (MartShowHead) martShow;
        ViewHolder viewHolder = null;
        // A convertView without a tag was not built here, so it is replaced by a fresh inflation
        // rather than reused.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.brand_title, null);
            viewHolder = new ViewHolder();

            viewHolder.divider = (ImageView) convertView.findViewById(R.id.brand_divider);
            // Every inflated header points at the same drawable instance.
            viewHolder.divider.setImageDrawable(dividerDrawable);

            viewHolder.title = convertView.findViewById(R.id.brand_title);
            viewHolder.titleImage = (ImageView) convertView.findViewById(R.id.brand_title_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.brand_title_text);
            viewHolder.moreText = (LinearLayout) convertView.findViewById(R.id.brand_title_more);
            viewHolder.blowDivider = convertView.findViewById(R.id.blower_divider);
            viewHolder.countdownView = (CountdownView) convertView.findViewById(R.id.brand_title_countdown);
            viewHolder.moreOnClickListener = new MoreOnClickListener();
            viewHolder.moreText.setOnClickListener(viewHolder.moreOnClickListener);
            convertView.setTag(viewHolder);
        }
        // Visibility is set on every bind, not only after inflation, so a recycled view does not
        // keep the previous row's state.
        viewHolder.divider.setVisibility(head.showDivider ? View.VISIBLE : View.GONE);
        viewHolder.title.setVisibility(head.showTitle ? View.VISIBLE : View.GONE);

        // to enable/disable the blow-divider.
        viewHolder.blowDivider.setVisibility(head.blowDivider ? View.VISIBLE : View.GONE);
        viewHolder.countdownView.setVisibility(head.showCountDown ? View.VISIBLE : View.GONE);
        viewHolder.titleText.setText(head.titleText);
        // Rebinding the listener to the current row makes a click on a recycled view act on the
        // row now shown.
        viewHolder.moreOnClickListener.setData(martShow);
        if (head.showTitle) {
            // A positive resource id wins over iconUrl; with neither, any pending load into the
            // view is cancelled and the image cleared so a recycled view drops the last row's
            // icon. When showTitle is false the image is left alone because the title bar is
            // hidden.
            if (head.titleImage > 0) {
                viewHolder.titleImage.setImageResource(head.titleImage);
            }
            else if (head.iconUrl != null) {
                ImageLoader.getInstance().displayImage(UrlProvider.getItemImageUrl(context,
                        head.iconUrl, brandTitleImageHeight), viewHolder.titleImage);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.titleImage);
                viewHolder.titleImage.setImageDrawable(null);
            }
        }
        // With a countdown, the countdown view was made visible a few lines above, so the else
        // branch runs and the more link is hidden; without one, showMore decides.
        if(head.showCountDown) {
            viewHolder.countdownView.setStartTime(head.buyTime);
            if(viewHolder.countdownView.getVisibility() == View.GONE) {
                viewHolder.moreText.setVisibility(head.showMore ? View.VISIBLE : View.GONE);
            } else{
                viewHolder.moreText.setVisibility(View.GONE);
            }
        }else {
            viewHolder.moreText.setVisibility(head.showMore ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the child views found at inflation and is stored as the convertView tag for reuse.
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

    /**
     * Inner class so it can read the workshop's context; each inflated view gets its own instance.
     */
    class MoreOnClickListener implements View.OnClickListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
                MartShowHead head = (MartShowHead) martShow;
                // The row's moreUrl is passed through UrlProvider with the current context before
                // the emptiness check.
                String url = UrlProvider.getCommodityMoreUrl(context, head.moreUrl);
                // Opens the URL on the category screen only when it is non-empty and the context is
                // a Workspace; otherwise the click does nothing.
                if (!TextUtils.isEmpty(url) && context != null && context instanceof Workspace) {
                    Workspace workspace = (Workspace) context;
                    workspace.setCurrentScreen(Workspace.PAGE_CATEGORY, url);
                }
            }
    }
}
