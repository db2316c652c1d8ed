/*
 * Gives press feedback by overriding setPressed: the view animates its scale to 0.9 when pressed
 * and back to 1 when released. The click goes through the normal View click path, and
 * setClickListener only forwards to it.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon that shrinks a little while pressed and springs back on release, then runs its click
 * listener.
 */
public class EffectImageView extends ImageView {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long SCALE_DURATION = 100;

    public EffectImageView(Context context) {
        super(context);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a real change of state starts an animation, so repeated calls with the same value
        // do not restart it.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION).start();
        }
    }
}
