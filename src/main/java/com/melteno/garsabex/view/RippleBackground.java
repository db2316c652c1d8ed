package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that keep spreading out from the centre and fading, round the avatar, to invite the user
 * to tap it. neverShow stops them for good once the user has done so.
 */
public class RippleBackground extends View implements CustomViewAction {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;
    private static final int RIPPLE_COLOR = 0xFFFFFFFF;
    private static final int RIPPLE_MAX_ALPHA = 0x80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private boolean neverShow;
    private long startTime;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(RIPPLE_COLOR);
    }

    @Override
    public void showAnim() {
        if (neverShow) {
            return;
        }
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void hideAnim() {
        running = false;
        setVisibility(INVISIBLE);
    }

    /**
     * Stops the rings; later showAnim calls are ignored.
     */
    public void neverShow() {
        neverShow = true;
        hideAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The rings start one after another, spaced evenly over a period.
            long ringTime = (elapsed + i * RIPPLE_DURATION / RIPPLE_COUNT) % RIPPLE_DURATION;
            float fraction = ringTime / (float) RIPPLE_DURATION;
            paint.setAlpha((int) (RIPPLE_MAX_ALPHA * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
        postInvalidateOnAnimation();
    }
}
