/*
 * Draws every frame while spinning. showAnim shows the view and starts the spin. onDraw draws the
 * faint rim, advances the bar's angle by the time since the last frame, and asks for another
 * frame. hideAnim hides the view, which ends the loop.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning ring round the personal centre's avatar, shown while the page is dragged: a faint rim
 * with an arc turning on it. Hidden until showAnim.
 */
public class ProgressWheel extends View implements CustomViewAction {

    private static final int BAR_WIDTH_DIPS = 3;
    private static final int RIM_COLOR = 0x44FFFFFF;
    private static final int BAR_COLOR = Color.WHITE;
    private static final float BAR_SWEEP = 90f;
    /** degrees per second */
    private static final float SPIN_SPEED = 360f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;
    private long lastFrameTime;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float barWidth = BAR_WIDTH_DIPS * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(RIM_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(BAR_COLOR);
        // Starts hidden, so nothing shows before the first showAnim.
        setVisibility(INVISIBLE);
    }

    @Override
    public void showAnim() {
        // Restarting resets the frame clock, so the time spent hidden is not added to the angle; a
        // repeat call while spinning leaves the clock alone.
        if (!spinning) {
            spinning = true;
            lastFrameTime = SystemClock.uptimeMillis();
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void hideAnim() {
        spinning = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The ring is the largest centred square, inset by half the stroke: a 3 px bar in a 60 px
        // square draws on a circle from 1.5 to 58.5.
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // At 360 degrees per second, a 16 ms frame turns the bar by 5.76 degrees; the modulo
            // keeps the angle within one turn.
            angle = (angle + SPIN_SPEED * (now - lastFrameTime) / 1000f) % 360f;
            lastFrameTime = now;
            postInvalidateOnAnimation();
        }
        // Angle 0 is at three o'clock, so subtracting 90 starts the bar at twelve; the angle is
        // kept after hideAnim, so the next spin resumes from there.
        canvas.drawArc(bounds, angle - 90f, BAR_SWEEP, false, barPaint);
    }
}
