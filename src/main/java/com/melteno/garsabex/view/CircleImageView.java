/*
 * Keeps a bitmap copy of the current drawable and paints it itself. The constructors and each
 * image setter convert the drawable with toBitmap, and onDraw fills a circle with a BitmapShader
 * whose matrix scales and centres that bitmap, then strokes the ring on top. onDraw does not call
 * the ImageView drawing, so scaleType and the image matrix do not affect what is shown. A drawable
 * that cannot become a bitmap leaves the view blank.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round picture (user avatar, shop logo): the image, scaled to cover the view, is cut to the
 * largest circle that fits, with a thin white ring around it.
 */
public class CircleImageView extends ImageView {

    private static final int BORDER_WIDTH_DIPS = 2;
    private static final int BORDER_COLOR = Color.WHITE;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;
    private int borderWidth;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The border width is in whole pixels, truncated: at density 1.5 the 2 dips give 3 px, and
        // at 0.75 they give 1 px.
        borderWidth = (int) (BORDER_WIDTH_DIPS * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStrokeWidth(borderWidth);
        // Converts a drawable that the layout may already have supplied while the ImageView
        // constructor ran.
        bitmap = toBitmap(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable is read back after super has resolved the resource id.
        bitmap = toBitmap(getDrawable());
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        invalidate();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's bitmap is used as it is, without being redrawn into a new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A ColorDrawable has no size of its own; one pixel of its colour is enough.
        int width = drawable instanceof ColorDrawable ? 1 : drawable.getIntrinsicWidth();
        int height = drawable instanceof ColorDrawable ? 1 : drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size gives no size to rasterise at, so the view shows
        // nothing.
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            // ARGB_8888 keeps transparency, so areas the drawable leaves clear stay clear inside
            // the circle.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the shorter side, so a 200×120 content area gives a radius of 60.
        float radius = Math.min(width, height) / 2f;

        // Centre-crop the bitmap onto the view's content area.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // For example, a 100×50 bitmap in a 200×120 area gives scale max(2, 2.4) = 2.4, so it is
        // drawn at 240×120 with dx = left padding + (200 - 240) / 2, cropping 20 px from each
        // side.
        float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        // The shader is rebuilt on each draw, so a new bitmap or size is used at once.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        canvas.drawCircle(cx, cy, radius, bitmapPaint);
        if (borderWidth > 0) {
            // The stroke is centred on its path, so drawing it half a width inside the radius
            // keeps the whole ring within the image circle.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
