/*
 * Renders an activity block of three cells: the first with an image, an optional countdown and a
 * short title, and two more images, each opening its own content URL. The first image's pixel size
 * drives the row height through changeHeight, which scales the width computed in the constructor
 * and remembers the last bitmap size in fields shared across binds. Each view gets one tag holder
 * with three MoreOnClickListeners that are re-pointed at the current cells on every bind.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LHActiveMartShowV1;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;
import com.raldavik.sjlh.app.main.view.CountdownViewV2;
import com.raldavik.sjlh.app.main.view.RoundImageView;
import com.raldavik.sjlh.app.main.view.SpaceTextView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

/**
 * LH 活动栏 V2
 */
public class LHActiveWorkshopV2 extends AbstractViewWorkshop {
    private int paddingBottom;
    private int width;
    /**
     * Pixel size of the last bitmap passed to changeHeight, used to skip recomputing the height
     * when the same size arrives again.
     */
    private int lastSetW = 0;
    private int lastSetH = 0;
    private boolean isSet;
    private int corner;
    private DisplayImageOptions options;

    public LHActiveWorkshopV2(Context context, LayoutInflater layoutInflater) {
        init(context, layoutInflater);
        corner = DisplayUtils.dip2px(context, 2);
        paddingBottom = DisplayUtils.dip2px(context, 14);
        int padding = DisplayUtils.dip2px(context, 25);
        // Multiplying before dividing keeps integer precision: a 1080 px screen with 75 px of
        // padding gives 1005 * 116 / 216 = 539.
        width = (DisplayUtils.getScreenWidthPixels(context) - padding) * 116 / 216;
        options = ImageLoaderHelper.getItemDefaultImageOptions();

    }

    @Override
    public int getViewType(MartShowRow martShowRow) {
        return 22;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lh_active_layout_v2, null);
            holder = new ViewHolder();
            holder.pic1 = (RoundImageView) convertView.findViewById(R.id.lh_cell_pic1);
            holder.pic2 = (RoundImageView) convertView.findViewById(R.id.lh_cell_pic2);
            holder.pic3 = (RoundImageView) convertView.findViewById(R.id.lh_cell_pic3);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_bg);
            holder.layout1 = convertView.findViewById(R.id.lh_cell_layout1);
            holder.layout2 = convertView.findViewById(R.id.lh_cell_layout2);
            holder.layout3 = convertView.findViewById(R.id.lh_cell_layout3);
            holder.title = (SpaceTextView) convertView.findViewById(R.id.lh_cell_title);
            holder.countDownLayout = convertView.findViewById(R.id.count_down_layout);
            holder.countdownView = (CountdownViewV2) convertView.findViewById(R.id.lh_cell_countdown);

            holder.clickListener1 = new MoreOnClickListener();
            holder.clickListener2 = new MoreOnClickListener();
            holder.clickListener3 = new MoreOnClickListener();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LHActiveMartShowV1.LHActiveRow lhActiveRow = (LHActiveMartShowV1.LHActiveRow) martShowRow;
        // Rows with fewer than three cells are returned without binding, since the code below
        // reads indexes 0, 1 and 2 directly.
        if (lhActiveRow.getMartShowCells().size() < 3) return convertView;
        ImageLoader imageLoader = ImageLoader.getInstance();
        LHActiveMartShowV1.LHActiveCell lhActiveCell = (LHActiveMartShowV1.LHActiveCell) lhActiveRow.getMartShowCells().get(0);
        if (lhActiveCell != null) {
            AppTraceTool.bindTraceData(holder.layout1, lhActiveCell.getSpmContent());
            if (lhActiveCell.getImgUrl() != null) {
                String url = UrlProvider.getItemImageUrl(context, lhActiveCell.getImgUrl(), holder.pic1.getLayoutParams().width);
                ViewHolder finalHolder = holder;
                // Unlike the other two pictures, this one loads with no display options and with a
                // listener, so the row height can follow the real bitmap size once it arrives.
                ImageLoader.getInstance().displayImage(url, holder.pic1, null, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // A completed load without a bitmap leaves the height as it is.
                        if (bitmap == null) return;
                        changeHeight(finalHolder.layout, bitmap.getWidth(), bitmap.getHeight());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            // The listener object stays the same across binds, so only its URL changes; setting it
            // again on the layout just reattaches that same object.
            holder.clickListener1.setContentUrl(context, lhActiveCell.getContentUrl());
            holder.layout1.setOnClickListener(holder.clickListener1);
            // In countdown mode the title is cut to its first four characters, so "Flash Sale"
            // becomes "Flas", and drawn with spacing 4. Without a countdown the whole countdown
            // area is hidden and the title is left unchanged.
            if (lhActiveCell.isCountdown()) {
                holder.countDownLayout.setVisibility(View.VISIBLE);
                holder.countdownView.setTime(lhActiveCell.getCountdownStart(), lhActiveCell.getCountdownEnd());
                String content = TextUtils.isEmpty(lhActiveCell.getText()) ? "" : lhActiveCell.getText();
                if (content.length() > 4) {
                    content = content.substring(0, 4);
                }
                holder.title.setText(content);
                holder.title.setSpacing(4);
            } else {
                holder.countDownLayout.setVisibility(View.GONE);
            }
        }
        lhActiveCell = (LHActiveMartShowV1.LHActiveCell) lhActiveRow.getMartShowCells().get(1);
        if (lhActiveCell != null) {
            // Cells two and three load an image only when the URL is non-null; otherwise the
            // picture keeps whatever a recycled view showed before.
            if (lhActiveCell.getImgUrl() != null) {
                imageLoader.displayImage(UrlProvider.getItemImageUrl(context, lhActiveCell.getImgUrl(), holder.pic2.getLayoutParams().width), holder.pic2, options);
            }
            holder.clickListener2.setContentUrl(context, lhActiveCell.getContentUrl());
            holder.layout2.setOnClickListener(holder.clickListener2);
            AppTraceTool.bindTraceData(holder.layout2, lhActiveCell.getSpmContent());
        }
        lhActiveCell = (LHActiveMartShowV1.LHActiveCell) lhActiveRow.getMartShowCells().get(2);
        if (lhActiveCell != null) {
            if (lhActiveCell.getImgUrl() != null) {
                imageLoader.displayImage(UrlProvider.getItemImageUrl(context, lhActiveCell.getImgUrl(), holder.pic3.getLayoutParams().width), holder.pic3, options);
            }
            holder.clickListener3.setContentUrl(context, lhActiveCell.getContentUrl());
            holder.layout3.setOnClickListener(holder.clickListener3);
            AppTraceTool.bindTraceData(holder.layout3, lhActiveCell.getSpmContent());
        }

        return convertView;
    }

    /**
     * Height = width * h / w + paddingBottom. Example: width 539, bitmap 348 x 300, padding 42 px
     * gives 539 / 348 * 300 + 42 = 506. It skips when both dimensions equal the last ones
     * applied and the view already has that height. That memory is shared by every row this
     * workshop renders.
     */
    private void changeHeight(View view, int w, int h) {
        if (w == this.lastSetW && h == this.lastSetH && view.getLayoutParams() != null
                && view.getLayoutParams().height == (int) (width / (w * 1.0) * h + paddingBottom)) {
            return;
        }
        // The cast assumes the row background's params are AbsListView.LayoutParams. The computed
        // height matches the check above, so the next call with the same bitmap size can return
        // early.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
        if (lp != null) {
            int lastHeight = (int) (width / (w * 1.0) * h + paddingBottom);
            lp.height = lastHeight;
        }
        // The size is remembered even when the view has no layout params.
        this.lastSetW = w;
        this.lastSetH = h;
    }

    /**
     * Static and self-contained: it carries its own context and URL, set on every bind before the
     * click can fire.
     */
    private static class MoreOnClickListener implements View.OnClickListener {
        private String contentUrl;
        private Context context;

        void setContentUrl(Context context, String url) {
            this.context = context;
            this.contentUrl = url;
        }

        @Override
        public void onClick(View v) {
            NewPageGenerator.startNewPage(this.context, contentUrl);
        }
    }

    private static class ViewHolder {
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        /**
         * The row background whose height changeHeight adjusts; the three cell layouts take the
         * clicks.
         */
        LinearLayout layout;
        View layout1;
        View layout2;
        View layout3;
        SpaceTextView title;
        CountdownViewV2 countdownView;
        View countDownLayout;
        MoreOnClickListener clickListener1;
        MoreOnClickListener clickListener2;
        MoreOnClickListener clickListener3;
    }
}
