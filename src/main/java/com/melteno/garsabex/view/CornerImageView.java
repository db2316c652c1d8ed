package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melteno.garsabex.provider.UrlProvider;

/**
 * Goods picture with an optional corner mark (a small picture loaded from a url, such as a "hot"
 * badge) drawn over its top-left corner. When canClick is set, the picture darkens while pressed.
 * Subclasses set themselves up in init, which every constructor calls.
 */
public class CornerImageView extends ImageView {

    private static final int PRESSED_COVER_COLOR = 0x33000000;

    protected boolean canClick;

    private String cornerUrl;
    private Bitmap cornerBitmap;
    private int cornerWidth;
    private int cornerHeight;
    private float cornerMarginLeft;
    private float cornerMarginTop;
    private final Rect cornerSrc = new Rect();
    private final RectF cornerDst = new RectF();
    private Paint cornerPaint;
    private Paint coverPaint;

    public CornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        coverPaint = new Paint();
        coverPaint.setColor(PRESSED_COVER_COLOR);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
        invalidate();
    }

    /**
     * Shows the mark at the size and margins set last; a null or empty url removes it.
     */
    public void setLeftCornerImg(String url) {
        setLeftCornerImg(url, cornerWidth, cornerHeight, cornerMarginLeft, cornerMarginTop);
    }

    public void setLeftCornerImg(String url, int width, int height) {
        setLeftCornerImg(url, width, height, 0f, 0f);
    }

    /**
     * @param url        mark picture, full or relative to the image host
     * @param width      mark width in pixels
     * @param height     mark height in pixels
     * @param marginLeft gap in pixels between the view's left padding edge and the mark
     * @param marginTop  gap in pixels between the view's top padding edge and the mark
     */
    public void setLeftCornerImg(String url, int width, int height, float marginLeft, float marginTop) {
        cornerWidth = width;
        cornerHeight = height;
        cornerMarginLeft = marginLeft;
        cornerMarginTop = marginTop;
        String fullUrl = TextUtils.isEmpty(url) ? null : UrlProvider.getItemImageUrl(getContext(), url);
        if (TextUtils.isEmpty(fullUrl)) {
            cornerUrl = null;
            cornerBitmap = null;
            invalidate();
            return;
        }
        if (TextUtils.equals(fullUrl, cornerUrl)) {
            // Same mark (a recycled row bound again): keep the loaded picture.
            invalidate();
            return;
        }
        cornerUrl = fullUrl;
        cornerBitmap = null;
        invalidate();
        ImageLoader.getInstance().loadImage(fullUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A row rebound meanwhile to another mark drops this one.
                if (TextUtils.equals(imageUri, cornerUrl)) {
                    cornerBitmap = loadedImage;
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (canClick) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerBitmap != null && !cornerBitmap.isRecycled() && cornerWidth > 0 && cornerHeight > 0) {
            float left = getPaddingLeft() + cornerMarginLeft;
            float top = getPaddingTop() + cornerMarginTop;
            cornerSrc.set(0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
            cornerDst.set(left, top, left + cornerWidth, top + cornerHeight);
            canvas.drawBitmap(cornerBitmap, cornerSrc, cornerDst, cornerPaint);
        }
        if (canClick && isPressed()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
        }
    }
}
