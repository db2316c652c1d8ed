// Stand-in for the cube UI library (com.company.cube), a third-party library with no registry:
// only the members the app uses, written over the Android framework.
package com.company.cube.views.ptr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The PtrFrameLayout the app's layouts declare. Outside the home page the area the pulled header
 * uncovers is painted in the default light grey; on the home page the frame's own background
 * (set by the page) shows there.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final int DEFAULT_HEADER_BACKGROUND = 0xfff9f9f9;

    private final Paint mHeaderBackgroundPaint = new Paint();

    private boolean mIsHomepage = false;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        init();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mHeaderBackgroundPaint.setColor(DEFAULT_HEADER_BACKGROUND);
        setWillNotDraw(false);
    }

    public void setIsHomepage(boolean isHomepage) {
        mIsHomepage = isHomepage;
        invalidate();
    }

    public boolean isHomepage() {
        return mIsHomepage;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mIsHomepage && getCurrentPosY() > 0) {
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + getCurrentPosY(),
                    mHeaderBackgroundPaint);
        }
        super.dispatchDraw(canvas);
    }
}
