package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raldavik.cornerstone.utils.Utilities;

/**
 * Title bar text whose colour moves from the origin colour to the change colour as the progress
 * goes from 0 to 1 (the transparent title bar turning opaque while the page scrolls). Text sizes
 * are in units of the 750px-wide page design, like the sizes the pages send.
 */
public class ChangeColorText extends View {

    private static final int DEFAULT_TEXT_SIZE = 35;

    private String text;
    private int originColor = Color.WHITE;
    private int changeColor = Color.WHITE;
    private float progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChangeColorText(Context context) {
        super(context);
        init(context);
    }

    public ChangeColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChangeColorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utilities.getScaledHeight(context, DEFAULT_TEXT_SIZE));
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    /**
     * Null until a text has been set.
     */
    public String getText() {
        return text;
    }

    public void setTextSize(int size) {
        paint.setTextSize(Utilities.getScaledHeight(getContext(), size));
        requestLayout();
        invalidate();
    }

    public void setTextOriginColor(int color) {
        originColor = color;
        invalidate();
    }

    public void setTextChangeColor(int color) {
        changeColor = color;
        invalidate();
    }

    /**
     * 0 draws the origin colour, 1 the change colour; values outside are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = text == null ? 0 : (int) Math.ceil(paint.measureText(text));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int textHeight = fm.bottom - fm.top;
        int width = resolveSize(textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            return;
        }
        paint.setColor(blend(originColor, changeColor, progress));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Baseline that centres the text box vertically.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (fm.bottom + fm.top) / 2f;
        canvas.drawText(text, x, y, paint);
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
