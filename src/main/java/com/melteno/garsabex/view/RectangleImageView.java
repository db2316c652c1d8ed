package com.melteno.garsabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.melteno.garsabex.R;

/**
 * Goods picture framed by a rectangular border. The border colour and width come from the
 * RectangleViewBg attributes, read by position: 0 the colour, 1 the width.
 */
public class RectangleImageView extends CornerImageView {

    private static final float BORDER_WIDTH = 1f;

    private Paint borderPaint;

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        int borderColor = context.getResources().getColor(R.color.line_gray);
        float borderWidth = BORDER_WIDTH;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleViewBg);
            borderColor = a.getColor(0, borderColor);
            borderWidth = a.getDimension(1, BORDER_WIDTH);
            a.recycle();
        }
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        canClick = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the line, so it is inset by half its width to stay inside.
        float half = borderPaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
