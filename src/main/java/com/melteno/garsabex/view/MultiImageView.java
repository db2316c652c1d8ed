/*
 * Draws the image through the CornerImageView parent, then paints corner masks and a border frame
 * over it. Each enabled corner gets a patch of opaque white that covers the area between the
 * square corner and a quarter circle of radius mCornerRoundRadius, so the image looks rounded
 * there. The arc can also be stroked with the frame paint. Straight edges are drawn last and are
 * shortened by the radius wherever the adjoining corner is rounded. The setters only store flags
 * and paint values, which onDraw reads on every pass, and init must run first to create the
 * paints.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

public class MultiImageView extends CornerImageView {
    // start angles (in degrees) of each side
    private static final int START_TOP = 270;
    private static final int START_RIGHT = 0;
    private static final int START_BOTTOM = 90;
    private static final int START_LEFT = 180;
    /**
     * Every corner arc sweeps -90, a quarter turn counter-clockwise from its start, because Canvas
     * angles grow clockwise from the positive x axis: 0 is the right side and 90 the bottom.
     */
    private static final int QUARTER_CIRCLE = 90;

    /**
     * Pixel radius read in init; each corner is a quarter of a 2r by 2r oval.
     */
    private int mCornerRoundRadius;
    private static final int BORDER_COLOR_DEFAULT = R.color.line_gray;

    private int borderColor;
    private float borderWidth = 1f;

    /**
     * Opaque white fill that paints over the image outside each rounded corner.
     */
    private Paint mBackgroundPaint;
    private Paint mFramePaint;

    /**
     * When true, each enabled corner also has its arc stroked with mFramePaint.
     */
    private boolean drawGrayCorner = false;

    private boolean mTopLeftCorner = false;
    private boolean mTopRightCorner = false;
    private boolean mBottomRightCorner = false;
    private boolean mBottomLeftCorner = false;

    private boolean drawEdgeLeft = false;
    private boolean drawEdgeRight = false;
    private boolean drawEdgeTop = false;
    private boolean drawEdgeBottom = false;

    /**
     * Scratch objects reused by every corner. Each corner rewinds the path and moves the rect
     * before use.
     */
    private final Path mCompatibilityModePath = new Path();
    private final RectF sRectF = new RectF();

    private static final float BORDER_WIDTH = 1f;

    /**
     * Pixels by which the top corner patches reach up and outward; the bottom corners ignore it.
     */
    private float mCornerOffset = 0f;

    public MultiImageView(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Needs mFramePaint from init. The width also sets how far the right and bottom shapes are
     * inset.
     */
    public void setBorderWidth(float value) {
        borderWidth = value;
        mFramePaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int value) {
        borderColor = value;
        mFramePaint.setColor(borderColor);
    }

    public void setDrawCorner(boolean topleft, boolean topright, boolean bottomright, boolean bottomleft) {
        mTopLeftCorner = topleft;
        mTopRightCorner = topright;
        mBottomRightCorner = bottomright;
        mBottomLeftCorner = bottomleft;
    }

    /**
     * Takes left, top, right, bottom, unlike setDrawCorner, which runs clockwise from top-left.
     */
    public void setDrawEdge(boolean left, boolean top, boolean right, boolean bottom) {
        drawEdgeTop = top;
        drawEdgeBottom = bottom;
        drawEdgeLeft = left;
        drawEdgeRight = right;
    }

    public void setCornerOffset(float value) {
        mCornerOffset = value;
    }

    public void loadDefaultCorner() {
        this.drawGrayCorner = false;
    }

    public void loadGrayCorner() {
        this.drawGrayCorner = true;
    }

    /**
     * When attrs is null, neither attribute is read, so borderWidth keeps 1f and borderColor stays
     * 0, which is transparent.
     */
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        Resources resources = context.getResources();
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RectangleViewBg);
        if (attrs != null) {
            // Styleable index 1 holds the width and index 0 the color.
            borderWidth = t.getDimension(1, BORDER_WIDTH);
            borderColor = t.getColor(0,
                    resources.getColor(BORDER_COLOR_DEFAULT));
        }

        t.recycle();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStrokeWidth(1.0f);
        mBackgroundPaint.setStyle(Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mFramePaint = new Paint();
        mFramePaint.setColor(borderColor);
        mFramePaint.setStyle(Style.STROKE);
        mFramePaint.setStrokeWidth(borderWidth);

        mCornerRoundRadius = resources.getDimensionPixelSize(R.dimen.radius_banner_frame);
    }

    protected void onDraw(Canvas canvas) {
        // The image comes first so the patches and lines that follow cover it.
        super.onDraw(canvas);

        // start drawing frame
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = canvas.getWidth() - getPaddingRight();
        int bottom = canvas.getHeight() - getPaddingBottom();

        float paintwidth = mFramePaint.getStrokeWidth();
        // Only the size is set here. Each corner places the rect with offsetTo, and the bottom
        // arcs reuse the rect as placed for their patch.
        sRectF.set(0, 0, mCornerRoundRadius * 2, mCornerRoundRadius * 2);
        // left top corner
        if (mTopLeftCorner) {
            // The arc runs from the oval's top midpoint to its left midpoint, and closing back to
            // the corner fills the sliver outside it. Example: left=top=0, r=10, offset 0 gives
            // rect (0,0,20,20) and an arc from (10,0) to (0,10).
            sRectF.offsetTo(left - mCornerOffset, top - mCornerOffset);
            // draw fake corner (to cover up current border stroke)
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(left + mCornerRoundRadius, top - mCornerOffset);
            mCompatibilityModePath.arcTo(sRectF, START_LEFT + QUARTER_CIRCLE, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                // The outline oval sits at the unshifted corner, so mCornerOffset moves only the
                // fill.
                sRectF.offsetTo(left, top);
                canvas.drawArc(sRectF, START_LEFT + QUARTER_CIRCLE, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }

        // right top corner
        if (mTopRightCorner) {
            // placement the paint on the right corner
            sRectF.offsetTo(right - sRectF.width() - paintwidth + mCornerOffset, top - mCornerOffset);
            // draw fake corner (to cover up current border stroke)
            mCompatibilityModePath.rewind();
            // The path drops r down the outer right side, then traces from the oval's right
            // midpoint up to its top midpoint. The oval is one stroke width left of the right
            // bound, plus mCornerOffset outward.
            mCompatibilityModePath.moveTo(right + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(right + mCornerOffset, top + mCornerRoundRadius);
            mCompatibilityModePath.arcTo(sRectF, START_RIGHT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                sRectF.offsetTo(right - sRectF.width(), top);
                canvas.drawArc(sRectF, START_RIGHT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }

        // bottom right corner
        float bottom2 = bottom + paintwidth;
        // bottom2 lies one stroke below the bottom bound, past the bottom line drawn at bottom -
        // paintwidth. This oval is inset one stroke on both the right and the bottom.
        if (mBottomRightCorner) {
            sRectF.offsetTo(right - sRectF.width() - paintwidth, bottom - sRectF.height() - paintwidth);
            // draw fake corner (to cover up current border stroke)
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right, bottom2);
            mCompatibilityModePath.lineTo(right - mCornerRoundRadius, bottom2);
            mCompatibilityModePath.arcTo(sRectF, START_RIGHT + QUARTER_CIRCLE, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                canvas.drawArc(sRectF, START_RIGHT + QUARTER_CIRCLE, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }

        // bottom left corner
        if (mBottomLeftCorner) {
            // The oval is flush with the left bound and one stroke above the bottom; the arc runs
            // from the left midpoint to the bottom midpoint.
            sRectF.offsetTo(left, bottom - sRectF.height() - paintwidth);
            // draw fake corner (to cover up current border stroke)
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left, bottom2);
            mCompatibilityModePath.lineTo(left, bottom2 - mCornerRoundRadius);
            mCompatibilityModePath.arcTo(sRectF, START_LEFT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                canvas.drawArc(sRectF, START_LEFT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }

        // paint top
        if (drawEdgeTop) {
            // Example: left=0, right=200, r=10 with both top corners on gives a line from 10 to
            // 190.
            int topleft = left;
            int topright = right;

            if (mTopLeftCorner) {
                topleft = left + mCornerRoundRadius;
            }

            if (mTopRightCorner) {
                topright = right - mCornerRoundRadius;
            }

            canvas.drawLine(topleft, top, topright, top, mFramePaint);
        }

        // paint bottom
        if (drawEdgeBottom) {
            int topleft = left;
            int topright = right;

            if (mBottomLeftCorner) {
                topleft = left + mCornerRoundRadius;
            }

            if (mBottomRightCorner) {
                topright = right - mCornerRoundRadius;
            }

            // This line sits one stroke up and reaches one stroke past each end into any corner
            // patch. Edges come after all patches, so that overlap stays visible.
            canvas.drawLine(topleft - paintwidth, bottom - paintwidth,
                    topright + paintwidth, bottom - paintwidth, mFramePaint);
        }

        // paint left
        if (drawEdgeLeft) {
            int topleft = top;
            int topright = bottom;

            if (mTopLeftCorner) {
                topleft = top + mCornerRoundRadius;
            }

            if (mBottomLeftCorner) {
                topright = bottom - mCornerRoundRadius;
            }

            canvas.drawLine(left, topleft, left, topright, mFramePaint);
        }
        // paint right
        if (drawEdgeRight) {
            int topleft = top;
            int topright = bottom;

            if (mTopRightCorner) {
                topleft = top + mCornerRoundRadius;
            }

            if (mBottomRightCorner) {
                topright = bottom - mCornerRoundRadius;
            }

            // Inset one stroke width, like the right corner ovals.
            canvas.drawLine(right - paintwidth, topleft, right - paintwidth, topright, mFramePaint);
        }

    }
}
