/*
 * Makes an image look rounded by painting white corner masks over it after the superclass has
 * drawn it, as if it sat on a white background, with optional gray arcs and border lines. init
 * reads the two edge flags from layout attributes and the corner radius and frame color from
 * resources. The setters only store flags and an offset, and onDraw reads them on the next draw.
 * onDraw reuses one rectangle and one path for all four corners, repositioning the rectangle
 * before each use.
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

/**
 * 圆角 ImageView
 */
public class RoundImageView extends CornerImageView {

    /**
     * 起始角度
     */
    private static final int START_LEFT = 180;
    private static final int START_RIGHT = 0;
    private static final int START_TOP = 270;
    private static final int START_BOTTOM = 90;

    /**
     * 四分之一圆弧角度
     */
    private static final int QUARTER_CIRCLE = 90;

    /**
     * One-pixel stroke used for the gray arcs and the edge lines; onDraw also uses its stroke
     * width as the border width.
     */
    private Paint mFramePaint;
    /**
     * Solid white fill for the corner masks, so masked corners only blend in on a white
     * background.
     */
    private Paint mBackgroundPaint;
    /**
     * Corner radius in pixels; it sizes each arc and sets how far every border line stops short of
     * the corners.
     */
    private int mCornerRoundRadius;

    /**
     * 路径
     */
    private final Path mCompatibilityModePath = new Path();

    /**
     * 圆角矩形
     */
    private final RectF sRectF = new RectF();

    /**
     * 默认不绘制圆角
     */
    private boolean drawCorner = false;

    /**
     * 是否绘制灰色圆角
     */
    private boolean drawGrayCorner = false;

    /**
     * 默认不绘制左侧边线
     */
    private boolean drawEdgeLeft = false;

    /**
     * 默认不绘制右侧边线
     */
    private boolean drawEdgeRight = false;

    /**
     * All four corners default to true, so calling drawCorner(true) alone masks every corner.
     */
    private boolean mTopLeftCorner = true;
    private boolean mTopRightCorner = true;
    private boolean mBottomRightCorner = true;
    private boolean mBottomLeftCorner = true;

    /**
     * 圆角偏移量
     */
    private float mCornerOffset = 0;

    public RoundImageView(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Runs the superclass setup before this class reads its own attributes and resources.
        super.init(context, attrs);
        Resources resources = context.getResources();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundViewBg);

        // Without attributes the edge flags stay false; the array is recycled just below, so it
        // must not be read after that.
        if (null != attrs) {
            drawEdgeLeft = a.getBoolean(5, false);
            drawEdgeRight = a.getBoolean(6, false);
        }
        a.recycle();

        int mFrameColor = resources.getColor(R.color.color_banner_frame);
        mCornerRoundRadius = resources.getDimensionPixelSize(R.dimen.radius_banner_frame);

        // Anti-aliasing smooths the curved edge of each mask against the image beneath it.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStrokeWidth(1F);
        mBackgroundPaint.setStyle(Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mFramePaint = new Paint();
        mFramePaint.setColor(mFrameColor);
        mFramePaint.setStrokeWidth(1F);
        mFramePaint.setStyle(Style.STROKE);
        canClick = true;
    }

    /**
     * 默认无灰色圆角
     */
    public void loadDefaultCorner() {
        this.drawGrayCorner = false;
    }

    @SuppressWarnings("unused")
    public void loadGrayCorner() {
        this.drawGrayCorner = true;
    }

    /**
     * @param isShow 是否绘制圆角
     */
    public void drawCorner(boolean isShow) {
        // Sets only the master flag and leaves the per-corner flags unchanged.
        this.drawCorner = isShow;
    }

    /**
     * set draw corner
     * @param tl top left corner
     * @param tr top right corner
     * @param br bottom right corner
     * @param bl bottom left corner
     */
    public void setDrawCorner(boolean tl, boolean tr, boolean br, boolean bl) {
        this.mTopLeftCorner = tl;
        this.mTopRightCorner = tr;
        this.mBottomRightCorner = br;
        this.mBottomLeftCorner = bl;
        // The master flag turns off only when every corner and both edge flags are false; onDraw
        // then draws nothing over the image.
        this.drawCorner = mTopLeftCorner || mTopRightCorner || mBottomRightCorner
                || mBottomLeftCorner || drawEdgeLeft || drawEdgeRight;
    }

    /**
     * set corner offset
     * @param offset corner offset
     */
    public void setCornerOffset(float offset) {
        // The offset pushes the two top masks outward past the padding box; the bottom corners
        // ignore it.
        this.mCornerOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image must be drawn first so the masks and lines paint over it.
        super.onDraw(canvas);

        if (drawCorner) {
            // The corner geometry works inside the padding: l, t, r and b are the inner bounds.
            int l = getPaddingLeft(), t = getPaddingTop(), r = canvas.getWidth()
                    - getPaddingRight(), b = getHeight() - getPaddingBottom();
            float borderWidth = mFramePaint.getStrokeWidth();

            // use a single rect to draw corners
            sRectF.set(0, 0, mCornerRoundRadius * 2, mCornerRoundRadius * 2);
            float offset = mCornerOffset;

            // For example, with l = t = 0, radius 10 and offset 0, the path runs from (0,0) to
            // (10,0), follows the arc from its top point back to (0,10), then closes. That fills
            // the area between the square corner and the quarter circle.
            if (mTopLeftCorner) {
                sRectF.offsetTo(l - offset, t - offset);
                mCompatibilityModePath.rewind();
                mCompatibilityModePath.moveTo(l - offset, t - offset);
                mCompatibilityModePath.lineTo(l + mCornerRoundRadius, t - offset);
                // arcTo starts at the oval's top point and sweeps 90 degrees back toward its left
                // point, joining the straight edge to the curve.
                mCompatibilityModePath.arcTo(sRectF, START_TOP, -QUARTER_CIRCLE);
                mCompatibilityModePath.close();
                canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
                if (drawGrayCorner) {
                    // The gray arc goes back to the unshifted corner so it lines up with the
                    // padding box even when the mask is offset outward.
                    sRectF.offsetTo(l, t);
                    canvas.drawArc(sRectF, START_TOP, -QUARTER_CIRCLE, false, mFramePaint);
                }
            }

            if (mTopRightCorner) {
                // The rectangle's right edge sits at r plus the offset, and the arc sweeps from
                // the right-middle point up to the top-middle point.
                sRectF.offsetTo(r - sRectF.width() + offset, t - offset);
                mCompatibilityModePath.rewind();
                mCompatibilityModePath.moveTo(r + offset, t - offset);
                mCompatibilityModePath.lineTo(r + offset, t + mCornerRoundRadius);
                mCompatibilityModePath.arcTo(sRectF, START_RIGHT, -QUARTER_CIRCLE);
                mCompatibilityModePath.close();
                canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
                if (drawGrayCorner) {
                    sRectF.offsetTo(r - sRectF.width(), t);
                    canvas.drawArc(sRectF, START_RIGHT, -QUARTER_CIRCLE, false, mFramePaint);
                }
            }

            // bottom corners sit one border width lower
            float bottomEdge = b + borderWidth;

            // The rectangle's bottom edge sits on bottomEdge, and the arc sweeps from the
            // bottom-middle point to the right-middle point.
            if (mBottomRightCorner) {
                sRectF.offsetTo(r - sRectF.width(), bottomEdge - sRectF.height());
                mCompatibilityModePath.rewind();
                mCompatibilityModePath.moveTo(r, bottomEdge);
                mCompatibilityModePath.lineTo(r - mCornerRoundRadius, bottomEdge);
                mCompatibilityModePath.arcTo(sRectF, START_BOTTOM, -QUARTER_CIRCLE);
                mCompatibilityModePath.close();
                canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
                if (drawGrayCorner) {
                    // The rectangle is not moved again here, so the gray arc shares the mask's
                    // position one border width below b.
                    canvas.drawArc(sRectF, START_BOTTOM, -QUARTER_CIRCLE, false, mFramePaint);
                }
            }

            if (mBottomLeftCorner) {
                // The arc goes from the left-middle point down to the bottom-middle point of a
                // rectangle flush with l.
                sRectF.offsetTo(l, bottomEdge - sRectF.height());
                mCompatibilityModePath.rewind();
                mCompatibilityModePath.moveTo(l, bottomEdge);
                mCompatibilityModePath.lineTo(l, bottomEdge - mCornerRoundRadius);
                mCompatibilityModePath.arcTo(sRectF, START_LEFT, -QUARTER_CIRCLE);
                mCompatibilityModePath.close();
                canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
                if (drawGrayCorner) {
                    canvas.drawArc(sRectF, START_LEFT, -QUARTER_CIRCLE, false, mFramePaint);
                }
            }

            // The top and bottom lines are drawn only in gray mode when neither edge flag is set;
            // either edge flag suppresses both.
            if (drawGrayCorner && !drawEdgeLeft && !drawEdgeRight) {
                // draw top line
                canvas.drawLine(l + mCornerRoundRadius, t, r - mCornerRoundRadius, t, mFramePaint);

                // draw bottom line
                canvas.drawLine(l + mCornerRoundRadius, b, r - mCornerRoundRadius, b, mFramePaint);
            }

            // draw left line
            if (drawGrayCorner || drawEdgeLeft) {
                // The vertical line stops one radius short of each end so it meets the corner
                // arcs.
                canvas.drawLine(l, t + mCornerRoundRadius, l, b - mCornerRoundRadius, mFramePaint);
            }

            // draw right line
            if (drawGrayCorner || drawEdgeRight) {
                // The right line is moved left by the border width so the one-pixel stroke stays
                // inside the right bound.
                canvas.drawLine(r - borderWidth, getPaddingTop() + mCornerRoundRadius, canvas.getWidth()
                        - getPaddingRight()
                        - borderWidth, canvas.getHeight() - getPaddingBottom()
                        - mCornerRoundRadius, mFramePaint);
            }
        }
    }
}
