package com.melteno.garsabex.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel divider between the items of a linear RecyclerView. In a horizontal list it is a
 * vertical line after each item but the last, kept marginTop from the list's top and
 * marginBottom from its bottom; in a vertical list it is a full-width line under each item but
 * the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_SIZE = 1;

    private final int orientation;
    private final Paint paint = new Paint();
    private int marginTop;
    private int marginBottom;

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL or VERTICAL, as the list's layout manager
     */
    public DividerDecoration(int orientation) {
        this.orientation = orientation;
        paint.setColor(0xFFEEEEEE);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, DIVIDER_SIZE, 0);
        } else {
            outRect.set(0, 0, 0, DIVIDER_SIZE);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                int top = parent.getPaddingTop() + marginTop;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - marginBottom;
                if (bottom > top) {
                    c.drawRect(left, top, left + DIVIDER_SIZE, bottom, paint);
                }
            } else {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + DIVIDER_SIZE, paint);
            }
        }
    }
}
