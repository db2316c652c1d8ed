package com.melteno.garsabex.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the pages beside the current one. The position is worked out from the page's
 * place in the pager's content area, so it stays right when the pager has side padding to show
 * its neighbours.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    private final ViewPager viewPager;

    public ZoomOutPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        int clientWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        int pageDistance = clientWidth + viewPager.getPageMargin();
        if (pageDistance > 0) {
            position = (page.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft()) / (float) pageDistance;
        }
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
