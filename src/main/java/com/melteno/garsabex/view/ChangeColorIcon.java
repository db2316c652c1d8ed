package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title bar icon that cross-fades from the icon's own colours to the icon tinted with the icon
 * colour as the icon alpha goes from 0 to 1 (the transparent title bar turning opaque while the
 * page scrolls).
 */
public class ChangeColorIcon extends View {

    private Drawable icon;
    private Drawable tintedIcon;
    private int iconColor = 0xFF333333;
    private float iconAlpha;

    public ChangeColorIcon(Context context) {
        super(context);
    }

    public ChangeColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeColorIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIcon(int resId) {
        // Two instances, so the tint of one does not colour the other.
        icon = getResources().getDrawable(resId).mutate();
        tintedIcon = getResources().getDrawable(resId).mutate();
        tintedIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        requestLayout();
        invalidate();
    }

    public void setIconColor(int color) {
        iconColor = color;
        if (tintedIcon != null) {
            tintedIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }

    /**
     * 0 shows the icon as drawn, 1 the tinted icon; values outside are clamped.
     */
    public void setIconAlpha(float alpha) {
        iconAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = icon == null ? 0 : Math.max(icon.getIntrinsicWidth(), 0);
        int h = icon == null ? 0 : Math.max(icon.getIntrinsicHeight(), 0);
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon == null) {
            return;
        }
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : availableWidth;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : availableHeight;
        // Scaled down, never up, keeping the aspect ratio, and centred.
        float scale = Math.min(1f, Math.min(availableWidth / (float) w, availableHeight / (float) h));
        int dw = (int) (w * scale);
        int dh = (int) (h * scale);
        int left = getPaddingLeft() + (availableWidth - dw) / 2;
        int top = getPaddingTop() + (availableHeight - dh) / 2;

        icon.setBounds(left, top, left + dw, top + dh);
        icon.setAlpha((int) ((1 - iconAlpha) * 255));
        icon.draw(canvas);
        tintedIcon.setBounds(left, top, left + dw, top + dh);
        tintedIcon.setAlpha((int) (iconAlpha * 255));
        tintedIcon.draw(canvas);
    }
}
