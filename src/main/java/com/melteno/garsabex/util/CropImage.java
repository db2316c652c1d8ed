package com.melteno.garsabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop view of the avatar screen: shows the picture scaled to fit, centred, with a square
 * selection over it. Dragging inside the square moves it, dragging a corner resizes it (the
 * opposite corner stays put). The selection is kept in the picture's own pixels, so
 * {@link #getSelectedRect(Bitmap)} works whether or not the view has been laid out.
 */
public class CropImage extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    /** Share of the picture's shorter side the first selection takes. */
    private static final float START_SIZE = 0.8f;
    /** Smallest selection side on screen, in dp. */
    private static final int MIN_SIDE_DP = 48;
    /** Reach of a corner handle around the corner, in dp. */
    private static final int TOUCH_DP = 24;

    private Bitmap mFaceBitmap;
    /** The selection, in pixels of mFaceBitmap. */
    private final RectF mCropRect = new RectF();
    /** Where the picture is drawn, in view pixels. */
    private final RectF mImageRect = new RectF();
    private final RectF mDrawRect = new RectF();
    private float mScale;

    private Paint mBitmapPaint;
    private Paint mShadePaint;
    private Paint mBorderPaint;
    private Paint mHandlePaint;
    private float mDensity;

    private int mMode = MODE_NONE;
    private float mLastX, mLastY;
    /** The corner that stays put while resizing, in picture pixels. */
    private float mAnchorX, mAnchorY;
    /** Direction from the anchor to the dragged corner: 1 or -1. */
    private int mDirX, mDirY;

    public CropImage(Context context) {
        super(context);
    }

    public CropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares the paints and clears any picture. Called once after the view is inflated.
     */
    public void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mShadePaint = new Paint();
        mShadePaint.setColor(Color.argb(0x99, 0, 0, 0));
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * mDensity);
        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setColor(Color.WHITE);
        mFaceBitmap = null;
        mCropRect.setEmpty();
        mMode = MODE_NONE;
        invalidate();
    }

    /**
     * Shows the picture and puts a centred square selection over it.
     */
    public void setFaceBitmap(Bitmap bitmap) {
        mFaceBitmap = bitmap;
        mMode = MODE_NONE;
        if (bitmap != null) {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * START_SIZE;
            float left = (bitmap.getWidth() - side) / 2;
            float top = (bitmap.getHeight() - side) / 2;
            mCropRect.set(left, top, left + side, top + side);
        } else {
            mCropRect.setEmpty();
        }
        updateImageRect();
        invalidate();
    }

    /**
     * The selected part of the given bitmap: the picture passed to setFaceBitmap, or the same
     * picture at another size (the selection is scaled to it). Null for a null bitmap; the whole
     * bitmap when no picture was set.
     */
    public Bitmap getSelectedRect(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (mFaceBitmap == null || mCropRect.isEmpty()) {
            return bitmap;
        }
        float scaleX = (float) bitmap.getWidth() / mFaceBitmap.getWidth();
        float scaleY = (float) bitmap.getHeight() / mFaceBitmap.getHeight();
        int left = clamp(Math.round(mCropRect.left * scaleX), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(mCropRect.top * scaleY), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round(mCropRect.right * scaleX), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round(mCropRect.bottom * scaleY), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    /** Fits the picture in the view's padded area, centred, keeping its proportions. */
    private void updateImageRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mFaceBitmap == null || width <= 0 || height <= 0) {
            mImageRect.setEmpty();
            mScale = 0;
            return;
        }
        mScale = Math.min((float) width / mFaceBitmap.getWidth(), (float) height / mFaceBitmap.getHeight());
        float drawWidth = mFaceBitmap.getWidth() * mScale;
        float drawHeight = mFaceBitmap.getHeight() * mScale;
        float left = getPaddingLeft() + (width - drawWidth) / 2;
        float top = getPaddingTop() + (height - drawHeight) / 2;
        mImageRect.set(left, top, left + drawWidth, top + drawHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFaceBitmap == null || mFaceBitmap.isRecycled() || mImageRect.isEmpty() || mBitmapPaint == null) {
            return;
        }
        canvas.drawBitmap(mFaceBitmap, null, mImageRect, mBitmapPaint);

        RectF crop = mDrawRect;
        crop.set(mImageRect.left + mCropRect.left * mScale, mImageRect.top + mCropRect.top * mScale,
                mImageRect.left + mCropRect.right * mScale, mImageRect.top + mCropRect.bottom * mScale);
        // shade the picture outside the selection
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, crop.top, mShadePaint);
        canvas.drawRect(mImageRect.left, crop.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, crop.top, crop.left, crop.bottom, mShadePaint);
        canvas.drawRect(crop.right, crop.top, mImageRect.right, crop.bottom, mShadePaint);

        canvas.drawRect(crop, mBorderPaint);
        float radius = 4 * mDensity;
        canvas.drawCircle(crop.left, crop.top, radius, mHandlePaint);
        canvas.drawCircle(crop.right, crop.top, radius, mHandlePaint);
        canvas.drawCircle(crop.left, crop.bottom, radius, mHandlePaint);
        canvas.drawCircle(crop.right, crop.bottom, radius, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFaceBitmap == null || mImageRect.isEmpty() || mCropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // touch point in picture pixels
        float x = (event.getX() - mImageRect.left) / mScale;
        float y = (event.getY() - mImageRect.top) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = startMode(x, y);
                mLastX = x;
                mLastY = y;
                if (mMode != MODE_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mMode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    move(x - mLastX, y - mLastY);
                } else if (mMode == MODE_RESIZE) {
                    resize(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return mMode != MODE_NONE;
        }
    }

    /** Resize when a corner is touched (the anchor is set to its opposite), move when inside. */
    private int startMode(float x, float y) {
        float reach = TOUCH_DP * mDensity / mScale;
        float[] xs = { mCropRect.left, mCropRect.right };
        float[] ys = { mCropRect.top, mCropRect.bottom };
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                if (Math.abs(x - xs[i]) <= reach && Math.abs(y - ys[j]) <= reach) {
                    mAnchorX = xs[1 - i];
                    mAnchorY = ys[1 - j];
                    mDirX = i == 1 ? 1 : -1;
                    mDirY = j == 1 ? 1 : -1;
                    return MODE_RESIZE;
                }
            }
        }
        if (mCropRect.contains(x, y)) {
            return MODE_MOVE;
        }
        return MODE_NONE;
    }

    /** Moves the selection, keeping it on the picture. */
    private void move(float dx, float dy) {
        dx = Math.max(-mCropRect.left, Math.min(dx, mFaceBitmap.getWidth() - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, mFaceBitmap.getHeight() - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    /** Sets the square's side from the anchor to the touch point, within the picture. */
    private void resize(float x, float y) {
        float side = Math.max(mDirX * (x - mAnchorX), mDirY * (y - mAnchorY));
        float roomX = mDirX > 0 ? mFaceBitmap.getWidth() - mAnchorX : mAnchorX;
        float roomY = mDirY > 0 ? mFaceBitmap.getHeight() - mAnchorY : mAnchorY;
        float maxSide = Math.min(roomX, roomY);
        float minSide = Math.min(MIN_SIDE_DP * mDensity / mScale, maxSide);
        side = Math.max(minSide, Math.min(side, maxSide));
        float endX = mAnchorX + mDirX * side;
        float endY = mAnchorY + mDirY * side;
        mCropRect.set(Math.min(mAnchorX, endX), Math.min(mAnchorY, endY),
                Math.max(mAnchorX, endX), Math.max(mAnchorY, endY));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
