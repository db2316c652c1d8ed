// Stand-in for the cube UI library (com.company.cube), a third-party library with no registry:
// only the members the app uses, written over the Android framework.
package com.company.cube.views.ptr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Refresh header drawn as a circular arc: it grows while the page is pulled, turns while the page
 * refreshes and fades when the refresh completes. With a title bar laid over the top of the page
 * (setPtrFrameLayout), the arc sits below that bar, so the header is taller by the bar's height.
 */
public class MaterialHeader extends View implements PtrUIHandler {

    private static final int CIRCLE_SIZE_DP = 32;
    private static final int STROKE_WIDTH_DP = 3;
    private static final int ARC_COLOR = 0xff999999;
    private static final float MAX_SWEEP = 300f;
    private static final float ROTATE_STEP = 12f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mCircleSize;

    private View mTitleBar;

    private float mPercent = 0f;
    private float mRotation = 0f;
    private boolean mRefreshing = false;
    private int mAlpha = 255;

    public MaterialHeader(Context context, Activity activity) {
        super(context);
        float density = activity.getResources().getDisplayMetrics().density;
        mCircleSize = (int) (CIRCLE_SIZE_DP * density + 0.5f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        mPaint.setColor(ARC_COLOR);
    }

    /**
     * Ties this header to the frame (it follows the frame's states) and to the title bar laid over
     * the page, or null.
     */
    public void setPtrFrameLayout(PtrFrameLayout layout, View titleBar) {
        layout.addPtrUIHandler(this);
        mTitleBar = titleBar;
        requestLayout();
    }

    private int getTitleBarOffset() {
        if (mTitleBar == null || mTitleBar.getVisibility() != View.VISIBLE) {
            return 0;
        }
        return mTitleBar.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getTitleBarOffset() + mCircleSize + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPercent <= 0f && !mRefreshing) {
            return;
        }
        float stroke = mPaint.getStrokeWidth();
        float left = (getWidth() - mCircleSize) / 2f + stroke;
        float top = getPaddingTop() + getTitleBarOffset() + stroke;
        mOval.set(left, top, left + mCircleSize - 2 * stroke, top + mCircleSize - 2 * stroke);
        mPaint.setAlpha(mAlpha);
        float sweep = mRefreshing ? MAX_SWEEP : MAX_SWEEP * Math.min(1f, mPercent);
        canvas.drawArc(mOval, mRotation - 90f, sweep, false, mPaint);
        if (mRefreshing) {
            mRotation = (mRotation + ROTATE_STEP) % 360f;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mRefreshing = false;
        mPercent = 0f;
        mRotation = 0f;
        mAlpha = 255;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mAlpha = 255;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mRefreshing = true;
        mAlpha = 255;
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mRefreshing = false;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos,
            int offsetToRefresh) {
        mPercent = offsetToRefresh <= 0 ? 0f : currentPos / (float) offsetToRefresh;
        if (status == PtrFrameLayout.PTR_STATUS_COMPLETE) {
            // 完成后随收起淡出
            mAlpha = (int) (255 * Math.min(1f, mPercent));
        }
        if (!mRefreshing) {
            mRotation = 360f * Math.min(1f, mPercent) * 0.5f;
        }
        invalidate();
    }
}
