/*
 * Drives a carousel pager of moment cards built from a MartShowRow. Each cell gets a pre-inflated
 * card view with a rounded image, a title and a click that opens the cell's content URL. setData
 * resizes the view list when the cell count changes and then rebinds every card. It also selects
 * the first card whose end time, looked up for its city and theme, is still ahead of the current
 * time of day. The pages live in the views list and are only added to and removed from the pager,
 * so the same view objects are returned across calls.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.anim.ZoomOutPageTransformer;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.MomentCity;
import com.melteno.garsabex.model.MomentShow;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.view.RoundImageView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  饭点pageradapter
 *
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ViewPager viewPager;

    private List<View> views = new ArrayList<View>();
    /**
     * df parses end times given as hours and minutes, while currentTimeDf formats and parses the
     * current time with seconds. Both parse onto the same base day, so comparing their millisecond
     * values compares time of day only.
     */
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    /**
     * The row bound last. Click handling reads cells from it by tag index.
     */
    private MartShowRow rembMartShowRow;
    private int rembWhich;
    private MomentCity momentCity;
    private SimpleDateFormat currentTimeDf = new SimpleDateFormat("HH:mm:ss");
    private MomentOnClickListener momentOnClickListener;
    /**
     * Set once a card has been selected during a display pass, so later cells do not move the
     * pager again.
     */
    private boolean alreadySet;

    public ViewPagerAdapter(ViewPager viewPager, Context context) {
        this.context = context;
        this.viewPager = viewPager;
        init();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void init() {
        int width = Utilities.getScreenWidthPixels(context);

        // The cast needs the pager to sit inside a LinearLayout. The height is three eighths of
        // the screen width using integer division: a width of 1080 gives 1080 / 8 = 135, and 135 *
        // 3 = 405 pixels.
        LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        rl.height = (width / 8) * 3;
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.moment_margin));
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer(viewPager));

        momentCity = new MomentCity();
        momentOnClickListener = new MomentOnClickListener();
    }

    public void setData(MartShowRow martShow) {
        // Rebinding is skipped only when the very same row instance is passed again. An equal but
        // different instance is still rebound.
        if (rembMartShowRow == null || rembMartShowRow != martShow) {

            // The adapter is detached while the view list changes size and attached again
            // afterwards, so the pager rebuilds its pages for the new count. When the count is
            // unchanged, the existing views are just refilled.
            if (martShow.getMartShowCells().size() != views.size()) {
                viewPager.setAdapter(null);

                getViews(martShow);
                viewPager.setAdapter(this);
            }
            rembMartShowRow = martShow;
            disPlayViews(martShow);
        }
    }

    private void getViews(MartShowRow martShow) {
        List<MartShowCell> cells = martShow.getMartShowCells();
        // Resizes views to the cell count: extra views are removed from the front and missing ones
        // are inflated at the end. For example, 5 views and 3 cells removes two at i = 3 and 4,
        // while 2 views and 4 cells inflates two at i = 2 and 3.
        int max = Math.max(cells.size(), views.size());
        for (int i = 0; i < max; i++) {
            if (i >= cells.size()) {
                views.remove(0);
            } else if (i >= views.size()) {
                View view = View.inflate(context, R.layout.view_moment, null);
                views.add(view);
            }

        }
    }

    private void disPlayViews(MartShowRow martShow) {
        // Reset so that the first still-open cell of this pass gets selected.
        alreadySet = false;
        for (int i = 0; i < martShow.getMartShowCells().size(); i++) {
            RoundImageView v = (RoundImageView) views.get(i).findViewById(R.id.view_scroll_id);
            v.drawCorner(true);
            v.loadDefaultCorner();
            v.setCornerOffset(1.0f);
            // Cells must be MomentShow.MomentShowItem instances or this cast fails.
            MomentShow.MomentShowItem cell = (MomentShow.MomentShowItem) martShow.getMartShowCells().get(i);

            ImageLoader.getInstance().displayImage(UrlProvider.getImageUrl(cell.getImg()), v);
            v.setOnClickListener(momentOnClickListener);
            // The tag is the cell index that MomentOnClickListener uses to find the cell again.
            v.setTag(i);

            ((TextView)views.get(i).findViewById(R.id.moment_des)).setText(cell.getTitle());
            setState(cell.getTargetCity(), cell.getWorkflowTheme(), i, cell);
        }
    }

    class MomentOnClickListener extends SPMListener {
        MomentOnClickListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onClick(View v) {
            // The index comes from the tag set in disPlayViews and is looked up in the row bound
            // last, then handed to startActivity as a full URL.
            int position = (Integer) v.getTag();

            MomentShow.MomentShowItem cell = (MomentShow.MomentShowItem) rembMartShowRow.getMartShowCells()
                    .get(position);

            String url = UrlProvider.getFullUrl(cell.getContentUrl());
            startActivity(context, url);
        }
    }

    private void setState(String city, String whichStr, int i, MomentShow.MomentShowItem cell) {
        currentTime = currentTimeDf.format(new Date());
        String endTime = momentCity.getEndTime(city, whichStr);
        try {
            // An empty end time means this cell takes no part in the selection.
            if (!TextUtils.isEmpty(endTime)) {
                Date endTimeD = df.parse(endTime);
                Date currentTimeD = currentTimeDf.parse(currentTime);
                // For example, an end time of 14:00 against a current time of 13:30:00 is later,
                // so card i is selected if no earlier card was. An end time of 12:00 leaves the
                // selection alone.
                if (endTimeD.getTime() > currentTimeD.getTime() && !alreadySet) {
                    viewPager.setCurrentItem(i);
                    alreadySet = true;
                }
            }
        } catch (Exception e) {
            // A parse failure is printed, and only this cell's selection check is skipped.
            e.printStackTrace();
        }
    }

    private String currentTime;
    private long lastTime;
    private Runnable runnable;

    private void initRunnable() {
    }

    private void updateTime(String getTime) {

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * Nothing is created here: the pre-inflated view for the position is attached to the pager and
     * also serves as the page key.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

}
