/*
 * Draws a square busy indicator inside the padding. The indicator is a light grey circle with a
 * dark quarter arc starting at the top. The arc itself never moves: startAnim spins the whole view
 * around its centre with a reused RotateAnimation, and stopAnim clears it. Stroke width and
 * default size are given in dp and converted with the display density, so the view looks the same
 * across screens.
 */
package com.company.sdk.webview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Loading indicator shown while a page's data is fetched: a grey ring with a turning arc.
 */
public class WebWaitingView extends View {

    private static final int ROTATE_DURATION = 1000;
    private static final int DEFAULT_SIZE_DP = 40;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private RotateAnimation rotateAnimation;

    public WebWaitingView(Context context) {
        this(context, null);
    }

    public WebWaitingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebWaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 3dp becomes pixels, for example 6px at density 2. Both paints share this width.
        float strokeWidth = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.DKGRAY);
    }

    public void startAnim() {
        // The animation is built once and reused by later startAnim calls.
        if (rotateAnimation == null) {
            // The pivot sits at half the view's own width and height, so the view turns about its
            // centre. One linear turn takes 1000ms and repeats forever at an even speed.
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(ROTATE_DURATION);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(rotateAnimation);
    }

    public void stopAnim() {
        // Clearing the animation returns the view to its unrotated position.
        clearAnimation();
    }

    /**
     * wrap_content gives a 40dp square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        // resolveSize keeps an EXACTLY size as given, and caps the default at an AT_MOST limit.
        // For example, 80px at density 2 under a 60px limit gives 60.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller content side becomes the square. When padding leaves no room, nothing is
        // drawn.
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float inset = ringPaint.getStrokeWidth();
        // The square is centred on the longer axis within the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Insetting by a full stroke width keeps the centred stroke inside the square. With an
        // 80px square and a 6px stroke, the oval spans 6 to 74.
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(oval, ringPaint);
        // The sweep starts at -90 degrees, which is 12 o'clock, and covers 90 degrees clockwise.
        canvas.drawArc(oval, -90, 90, false, arcPaint);
    }
}
