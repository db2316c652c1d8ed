package com.melteno.garsabex.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that transforms nothing itself: over its duration it counts an index from fromIndex
 * to endIndex (or back, when reversed) and reports each value to its listener, which redraws.
 */
public class PathAnimation extends Animation {

    public interface IAnimationUpdateListener {
        void onAnimUpdate(int index);
    }

    private final int mFromIndex;
    private final int mEndIndex;
    private final boolean mReverse;
    private final IAnimationUpdateListener mListener;

    public PathAnimation(int fromIndex, int endIndex, boolean reverse, IAnimationUpdateListener listener) {
        mFromIndex = fromIndex;
        mEndIndex = endIndex;
        mReverse = reverse;
        mListener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int index;
        if (mReverse) {
            index = mEndIndex - (int) ((mEndIndex - mFromIndex) * interpolatedTime);
        } else {
            index = mFromIndex + (int) ((mEndIndex - mFromIndex) * interpolatedTime);
        }
        if (mListener != null) {
            mListener.onAnimUpdate(index);
        }
    }
}
