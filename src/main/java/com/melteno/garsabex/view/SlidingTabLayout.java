/*
 * Builds a horizontally scrolling row of tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager registers InternalViewPagerListener and calls populateTabStrip, which
 * creates one tab per page inside SlidingTabStrip. The listener then passes each position and
 * swipe offset to the strip, which redraws the indicator, and to scrollToTab, which scrolls the
 * row; after that it forwards the event to the listener from setOnPageChangeListener.
 * setCustomTabView and setDistributeEvenly are read only while the tabs are built, so they must be
 * called before setViewPager. A tap on a tab goes back to the pager through TabClickListener.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles over a ViewPager, one per page (the adapter's page titles), with an
 * indicator line under the selected title that follows the pager while it is swiped. Tapping a
 * title shows its page. With a custom tab view whose title is a SlidingTextView, the indicator
 * spans the title's text and the title can show a tip (refreshTabTips).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * How far left of the selected tab the scroll stops, in dips; the constructor converts it to
     * pixels.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * The padding and text size below apply only to default tabs built by createDefaultTabView.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

    /**
     * In pixels; at density 2.0 it is 48.
     */
    private final int mTitleOffset;
    /**
     * Zero means no custom layout, so each tab is a default TextView.
     */
    private int mTabViewLayoutId;
    /**
     * Zero means getTabTitle uses the tab view itself as the title when it is a TextView.
     */
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    /**
     * The pager being followed; it is null until setViewPager is called.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * A single instance, so that it can be removed from the old pager when setViewPager is called
     * again.
     */
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();

    /**
     * The only child of this scroll view. Child index i is the tab for page i, and the methods
     * below depend on that.
     */
    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are narrower than the screen.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        // A HorizontalScrollView takes one child, so every tab goes inside this strip.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The strip invalidates itself, so the new colours show at once.
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * true gives every tab the same width, sharing the whole row.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only in populateTabStrip, so tabs that already exist keep their widths.
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * The pager's page changes are passed on to this listener, after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Null stops the forwarding; the internal listener still moves the tabs.
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Each tab is inflated from layoutResId; textViewId is the TextView in it that shows the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Read only in populateTabStrip, as are the other tab settings.
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Builds one tab per page of the pager's current adapter; call after the adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the old pager so that its swipes no longer move this row.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        // Clears the tabs even when viewPager is null, which leaves an empty row.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
            // Tabs are rebuilt only here, so a later change to the adapter's pages needs another
            // setViewPager call.
            populateTabStrip();
        }
    }

    /**
     * Shows or hides the tip beside the title of the tab at position (SlidingTextView titles only).
     */
    public void refreshTabTips(int position, boolean showTip) {
        // Null when position is out of range, so the call then does nothing.
        TextView title = getTabTitle(position);
        if (title instanceof SlidingTextView) {
            ((SlidingTextView) title).drawTip(showTip);
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no adapter the row stays empty; the listener is still attached.
        if (adapter == null) {
            return;
        }
        // One listener is shared by every tab; it finds the tapped tab by identity.
        View.OnClickListener tabClickListener = new TabClickListener();
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;
            // The layout is inflated with the strip as parent but not attached, so it gets
            // LinearLayout params, which the cast below needs.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // textViewId must name a TextView, or this cast throws.
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabView = createDefaultTabView(getContext());
            }
            // Falls back to the tab itself when it is a TextView, as a default tab is.
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            // Width 0 with weight 1 makes the strip share its width equally among the tabs.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // A tab with no title view is still added and can still be tapped.
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }
        // The selection and the indicator start on the pager's current page, with no swipe offset.
        updateSelection(current);
        mTabStrip.onViewPagerPageChanged(current, 0f);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        // At density 3.0 this gives 48 px of padding on each side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Wraps the text unless setDistributeEvenly replaces the width with a weight.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Tries the view with mTabViewTextViewId first and then the tab itself. Used both for
     * selection and for the strip's indicator bounds.
     */
    private TextView getTabTitle(int position) {
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return null;
        }
        View tabView = mTabStrip.getChildAt(position);
        if (mTabViewTextViewId != 0) {
            View title = tabView.findViewById(mTabViewTextViewId);
            if (title instanceof TextView) {
                return (TextView) title;
            }
        }
        // Null when neither is a TextView; callers skip such tabs.
        return tabView instanceof TextView ? (TextView) tabView : null;
    }

    /**
     * Exactly one tab is selected when position is in range; none when it is not.
     */
    private void updateSelection(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            boolean selected = i == position;
            mTabStrip.getChildAt(i).setSelected(selected);
            // Set on the title too: SlidingTextView picks its colour in setSelected, also when
            // the state does not change.
            TextView title = getTabTitle(i);
            if (title != null) {
                title.setSelected(selected);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current tab into view when the row is attached, because no page event may
            // follow.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * positionOffset is in pixels, not a fraction. Example: tab 2 left at 300, offset 50,
     * mTitleOffset 48, so scrollTo(302).
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Only the first tab at rest is left unshifted, so it lines up with the row's left edge.
        if (tabIndex > 0 || positionOffset > 0) {
            // Keeps part of the previous tab in sight.
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The pager's latest scroll state, checked by onPageSelected.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions that have no tab, for example before the tabs are built.
            if (position >= 0 && position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = mTabStrip.getChildAt(position);
                // Turns the fraction into pixels of the current tab's width: 0.5 of a 200 px tab
                // is 100.
                int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
                scrollToTab(position, extraOffset);
            }
            // Forwarded even when the position has no tab.
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding so that onPageSelected sees the current state.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging, onPageScrolled already moves the indicator.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // With the pager at rest no scroll events follow, so the indicator and the row
                // jump straight to the page.
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selection changes on every page change, whatever the scroll state.
            updateSelection(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Compares identity, so a click from a view that is not a tab does nothing.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // The pager then reports the change to mInternalListener, which moves the
                    // indicator and updates the selection.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The tabs' row; draws a thin bottom border and the selected tab's indicator.
     */
    private class SlidingTabStrip extends LinearLayout {
        /**
         * A translucent black, drawn as a thin line along the strip's bottom.
         */
        private static final int DEFAULT_BOTTOM_BORDER_COLOR = 0x1A000000;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int INDICATOR_THICKNESS_DIPS = 2;

        /**
         * Both thicknesses are in pixels, fixed when the strip is made.
         */
        private final int mBottomBorderThickness;
        private final int mIndicatorThickness;
        private final Paint mBottomBorderPaint = new Paint();
        private final Paint mIndicatorPaint = new Paint();

        /**
         * Set only by onViewPagerPageChanged; the offset is the 0 to 1 fraction of the way to the
         * next tab.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;
        private TabColorizer mCustomTabColorizer;

        SlidingTabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this is cleared, and the indicator would not be
            // drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            // The cast applies to density before the division: 1.5 gives 1/2 = 0, raised to 1,
            // while 4.0 gives 2.
            mBottomBorderThickness = Math.max(1, (int) density / 2);
            // At density 3.0 the indicator is 6 px thick.
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
            mBottomBorderPaint.setColor(DEFAULT_BOTTOM_BORDER_COLOR);
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            // Called from populateTabStrip, onPageScrolled and onPageSelected; each call triggers
            // a redraw.
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // Also guards against a position left over from a pager with more pages than the
            // current tabs.
            if (childCount > 0 && mSelectedPosition < childCount) {
                int left = getIndicatorLeft(mSelectedPosition);
                int right = getIndicatorRight(mSelectedPosition);
                int color = getIndicatorColor(mSelectedPosition);
                // The last tab has no next tab, so its offset is ignored there.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    // Between two tabs while swiping: slide and blend towards the next one.
                    int next = mSelectedPosition + 1;
                    int nextColor = getIndicatorColor(next);
                    if (color != nextColor) {
                        // nextColor gets the offset's weight: at 0.25 the result is 25% next
                        // colour and 75% current.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    // Linear interpolation: current left 100, next left 300, offset 0.25 gives
                    // 0.25*300 + 0.75*100 = 150.
                    left = (int) (mSelectionOffset * getIndicatorLeft(next) + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * getIndicatorRight(next) + (1f - mSelectionOffset) * right);
                }
                mIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
            // Drawn after the indicator, across the full width, so it covers the indicator's
            // bottom pixels.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
        }

        private int getIndicatorColor(int position) {
            // Without a colorizer every tab uses the default colour, so no blending happens.
            return mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(position)
                    : DEFAULT_INDICATOR_COLOR;
        }

        /**
         * For a SlidingTextView title that has been laid out, the indicator starts where its text
         * starts; otherwise it spans the whole tab. Example: tab left 200, title 16 into the tab,
         * text padding 10, giving 226.
         */
        private int getIndicatorLeft(int position) {
            View tab = getChildAt(position);
            TextView title = getTabTitle(position);
            if (title instanceof SlidingTextView && title.getWidth() > 0) {
                return tab.getLeft() + offsetInTab(title, tab)
                        + (int) ((SlidingTextView) title).getTextHorizonPadding();
            }
            return tab.getLeft();
        }

        /**
         * Mirrors getIndicatorLeft: the title's right edge less the text padding, else the tab's
         * right.
         */
        private int getIndicatorRight(int position) {
            View tab = getChildAt(position);
            TextView title = getTabTitle(position);
            if (title instanceof SlidingTextView && title.getWidth() > 0) {
                return tab.getLeft() + offsetInTab(title, tab) + title.getWidth()
                        - (int) ((SlidingTextView) title).getTextHorizonPadding();
            }
            return tab.getRight();
        }

        /**
         * Left of view relative to tab, which holds it.
         */
        private int offsetInTab(View view, View tab) {
            int offset = 0;
            View current = view;
            // Adds up the left of each view up to the tab. If view is not inside tab, the loop
            // runs up to the root and sums every ancestor.
            while (current != null && current != tab) {
                offset += current.getLeft();
                current = current.getParent() instanceof View ? (View) current.getParent() : null;
            }
            return offset;
        }

        private int blendColors(int color1, int color2, float ratio) {
            // Alpha is dropped, so the result is always opaque. Example: ratio 0.25, reds 200 and
            // 40, gives 50 + 30 = 80.
            float inverse = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverse);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverse);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverse);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
