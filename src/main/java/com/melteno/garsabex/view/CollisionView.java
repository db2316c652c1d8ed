/*
 * Runs a small physics simulation that is driven by the drawing loop. showAnim places the balls
 * along the top with random speeds and records the start time. Each onDraw then advances the balls
 * by the time since the previous frame, draws them with an alpha that falls to zero over DURATION,
 * and asks for the next frame. Positions and velocities are in pixels and are kept in four
 * parallel arrays indexed by ball. The animation ends by itself after DURATION, or at once on
 * hideAnim.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Played over the personal centre's header when a drag of the page is let go: a handful of small
 * balls drop in from the top, fall, bounce off the edges and off each other, and fade away.
 */
public class CollisionView extends View implements CustomViewAction {

    private static final int BALL_COUNT = 8;
    private static final long DURATION = 2500;
    private static final int BALL_RADIUS_DIPS = 5;
    /** dips per second squared */
    private static final float GRAVITY_DIPS = 900f;
    /** share of the speed kept on a bounce */
    private static final float RESTITUTION = 0.8f;
    private static final int BALL_COLOR = 0xFFFFFFFF;
    private static final int BALL_MAX_ALPHA = 0xCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] x = new float[BALL_COUNT];
    private final float[] y = new float[BALL_COUNT];
    private final float[] vx = new float[BALL_COUNT];
    private final float[] vy = new float[BALL_COUNT];
    private float radius;
    private float gravity;
    private boolean running;
    private long startTime;
    private long lastFrameTime;

    public CollisionView(Context context) {
        super(context);
        init();
    }

    public CollisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollisionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = BALL_RADIUS_DIPS * density;
        // Sizes and gravity are converted to pixels so the motion looks the same at any density:
        // at density 2, gravity is 1800 px/s².
        gravity = GRAVITY_DIPS * density;
        paint.setColor(BALL_COLOR);
    }

    @Override
    public void showAnim() {
        // Before layout there is no area to place the balls in, so no animation starts.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Speeds scale with the width: up to half the width per second sideways in either
        // direction, and up to a quarter downwards.
        float speed = getWidth() / 2f;
        for (int i = 0; i < BALL_COUNT; i++) {
            // Keeps each ball fully inside: on a 400 px view with a 10 px radius, x lies in [10,
            // 390).
            x[i] = radius + random.nextFloat() * (getWidth() - 2 * radius);
            y[i] = radius;
            vx[i] = (random.nextFloat() * 2f - 1f) * speed;
            vy[i] = random.nextFloat() * speed / 2f;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        lastFrameTime = startTime;
        invalidate();
    }

    @Override
    public void hideAnim() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long elapsed = now - startTime;
        // The frame that finds the time used up draws nothing and posts no further frame, so the
        // balls vanish and drawing stops.
        if (elapsed >= DURATION) {
            running = false;
            return;
        }
        // Steps longer than a few frames (the view was off screen) are cut short.
        step(Math.min(now - lastFrameTime, 50) / 1000f);
        lastFrameTime = now;

        // Alpha falls linearly from 0xCC (204): halfway, at 1250 ms, it is 102.
        paint.setAlpha((int) (BALL_MAX_ALPHA * (1f - elapsed / (float) DURATION)));
        for (int i = 0; i < BALL_COUNT; i++) {
            canvas.drawCircle(x[i], y[i], radius, paint);
        }
        postInvalidateOnAnimation();
    }

    /**
     * Velocity gains gravity before the position moves; walls are handled next, then pairs of
     * balls.
     */
    private void step(float seconds) {
        float right = getWidth() - radius;
        float bottom = getHeight() - radius;
        for (int i = 0; i < BALL_COUNT; i++) {
            vy[i] += gravity * seconds;
            x[i] += vx[i] * seconds;
            y[i] += vy[i] * seconds;
            // A ball past a wall is put back on it, and its speed on that axis is reversed and cut
            // to 80%, so -300 px/s becomes 240 px/s.
            if (x[i] < radius) {
                x[i] = radius;
                vx[i] = -vx[i] * RESTITUTION;
            } else if (x[i] > right) {
                x[i] = right;
                vx[i] = -vx[i] * RESTITUTION;
            }
            if (y[i] < radius) {
                y[i] = radius;
                vy[i] = -vy[i] * RESTITUTION;
            } else if (y[i] > bottom) {
                y[i] = bottom;
                vy[i] = -vy[i] * RESTITUTION;
            }
        }
        // Each pair is checked once, after all the balls have moved; a push can leave a new
        // overlap with a pair already checked until the next frame.
        for (int i = 0; i < BALL_COUNT; i++) {
            for (int j = i + 1; j < BALL_COUNT; j++) {
                collide(i, j);
            }
        }
    }

    /**
     * Two touching balls of equal mass moving towards each other exchange their speeds along the
     * line between their centres (less what the bounce loses), and are pushed apart so they no
     * longer overlap.
     */
    private void collide(int i, int j) {
        float dx = x[j] - x[i];
        float dy = y[j] - y[i];
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float minDistance = 2 * radius;
        // Two balls at the same spot give no direction to push along, so they are left as they
        // are.
        if (distance <= 0f || distance >= minDistance) {
            return;
        }
        float nx = dx / distance;
        float ny = dy / distance;
        // Each ball moves half the overlap: centres 6 px apart with a 10 px radius overlap by 14
        // px, so each moves 7 px out.
        float overlap = (minDistance - distance) / 2f;
        x[i] -= nx * overlap;
        y[i] -= ny * overlap;
        x[j] += nx * overlap;
        y[j] += ny * overlap;

        // This is positive only when the balls are closing in; balls already separating keep their
        // speeds.
        float approach = (vx[i] - vx[j]) * nx + (vy[i] - vy[j]) * ny;
        if (approach > 0f) {
            // When they close at 100 px/s, each ball changes by 90 px/s, and they end up
            // separating at 80 px/s.
            float impulse = approach * (1f + RESTITUTION) / 2f;
            vx[i] -= impulse * nx;
            vy[i] -= impulse * ny;
            vx[j] += impulse * nx;
            vy[j] += impulse * ny;
        }
    }
}
