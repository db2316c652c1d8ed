/*
 * Shows a cart icon with a red count badge that follows the cart's item count. Each instance
 * registers itself with CartManager while it is being built, and each update callback stores the
 * count and asks for a redraw. Every image setter keeps a bitmap copy of the source in bitmapTemp.
 * onMeasure scales that copy into bitmap, and onDraw paints bitmap and then the badge, sized from
 * radius.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melteno.garsabex.controller.CartManager;

public class CartView extends ImageView implements CartManager.CartObserver {
    private Context context;
    private Paint paint;
    /**
     * Scaled copy that onDraw paints; onMeasure replaces it on every pass and sets it to null when
     * there is no source.
     */
    private Bitmap bitmap;
    /**
     * Unscaled source bitmap, so every rescale starts from the original pixels rather than from an
     * earlier scaled result.
     */
    private Bitmap bitmapTemp;
    /**
     * Half of the smaller measured side, for example 40 for a 100x80 view; every badge size and
     * position is a multiple of it.
     */
    private int radius;
    /**
     * Count shown in the badge; the badge is drawn only while it is above zero.
     */
    private int num;
    private String parentType;
    private static final int COLORDRAWABLE_DIMENSION = 1;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public void setNum(int num) {
        this.num = num;
    }

    public void setParentType(String parentType){
        this.parentType = parentType;
    }

    public CartView(Context context) {
        super(context);
        init(context);
    }

    public CartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Registers with the CartManager singleton as soon as the view is built, so updates can arrive
     * before the view is attached.
     */
    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        CartManager.getInstance(context).registerCartObserver(this);
    }

    /**
     * The setImage overrides keep the source bitmap in bitmapTemp, because onMeasure rescales from
     * it rather than from the drawable, and ask for a new measure pass so that it does.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapTemp = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmapTemp = getBitmapFromDrawable(drawable);
        requestLayout();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmapTemp = getBitmapFromDrawable(getDrawable());
        requestLayout();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmapTemp = getBitmapFromDrawable(getDrawable());
        requestLayout();
    }

    /**
     * A BitmapDrawable gives its own bitmap back. Any other drawable is drawn onto a new ARGB_8888
     * canvas of its intrinsic size.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // A ColorDrawable, or any drawable without an intrinsic size, is rendered into a 1x1 bitmap.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null, which makes the next onMeasure clear bitmap
            // instead of scaling.
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Computed before the null check so the badge still gets a size when there is no image.
        radius = Math.min(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // nothing to scale when no image has been set
        if (bitmapTemp == null) {
            bitmap = null;
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only a dimension measured as EXACTLY takes the spec size; AT_MOST or UNSPECIFIED keep
        // the source's own size. For example, a 200x100 source under EXACTLY 150 wide and AT_MOST
        // high becomes 150x100.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            bitmap = resizeImage(bitmapTemp,widthSize,heightSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            bitmap = resizeImage(bitmapTemp,widthSize,bitmapTemp.getHeight());
        } else if (heightMode == MeasureSpec.EXACTLY) {
            bitmap = resizeImage(bitmapTemp,bitmapTemp.getWidth(),heightSize);
        } else {
            bitmap = resizeImage(bitmapTemp,bitmapTemp.getWidth(),bitmapTemp.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Checks the drawable, not bitmap, so the scaled copy from onMeasure has to exist by this
        // point.
        if (getDrawable() == null) {
            return;
        }
        canvas.drawBitmap(bitmap,0,0, paint);
        drawBadge(canvas);
    }

    /**
     * Shares paint with drawBitmap, so the colour, stroke width, text size and alignment set here
     * carry over into later draws.
     */
    private void drawBadge(Canvas canvas) {
        if (num > 0) {
            paint.setColor(0xffFF0000);
            // With radius 40, the circle is centred at (52.8, 28) with radius 16, which puts it
            // near the icon's upper right.
            canvas.drawCircle(radius * 1.32f, radius * 0.7f, radius * 0.4f, paint);
            String str = num + "";
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            // Counts of 1000 or more are shown as "999+" in slightly smaller text so the wider
            // label fits inside the circle.
            if (num < 1000) {
                paint.setTextSize(radius / 2.8f);
            } else {
                paint.setTextSize(radius / 3f);
                str = "999+";
            }
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Font metric top is negative, so taking off half of (bottom + top) moves the baseline
            // down far enough to centre the glyphs vertically on the circle's centre.
            canvas.drawText(str, radius * 1.32f, radius * 0.7f - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, paint);
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio may change. For example, 200x100 to 100x100
     * uses factors 0.5 and 1.0, with filtering on.
     */
    public Bitmap resizeImage(Bitmap bitmap,int w, int h)
    {
        int width =bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) w) / ((float) width);
        float scaleHeight = ((float) h) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * Undoes the registration made in init; nothing in this class calls it.
     */
    public void unregisterCartObserver(){
        CartManager.getInstance(context).unregisterCartObserver(this);
    }

    /**
     * CartManager callback: postInvalidate allows the redraw request to come from a thread other
     * than the UI thread.
     */
    @Override
    public void update(int num) {
        setNum(num);
        postInvalidate();
    }

    /**
     * Returns whatever setParentType stored last, or null if it was never called.
     */
    @Override
    public String getParentType() {
        return parentType;
    }
}
