/*
 * Draws a bitmap through a 40 by 40 InhaleMesh grid so it can be warped toward an inhale point
 * near the top-right of the screen. init loads the default bitmap, centers it on the screen and
 * places the inhale point. setChanged runs on size changes and from setBitmap; it shifts the
 * canvas to the bitmap's corner and rebuilds the paths and the mesh. startAnimation drives a
 * PathAnimation whose updates rebuild the mesh for each step and redraw. onDraw renders the mesh,
 * plus the point, vertices and paths in debug mode.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.anim.InhaleMesh;
import com.melteno.garsabex.anim.PathAnimation;

import io.github.galvodex.droidfix.AntilazyLoad;

public class WindmillView extends View {
    private Bitmap  mBitmap;                                // 需要扭曲的图片
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private boolean mIsDebug = false;                  // 是否是调试模式
    private Paint mPaint = new Paint();

    /**
     * These starting values are overwritten by buildPaths on the first setChanged.
     */
    private float[] mInhalePt = { 620, 60 };            // 网格背后的吸入点
    private InhaleMesh mInhaleMesh = null;              // 网格吸入类

    public WindmillView(Context context) {
        super(context);
        init(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public WindmillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public WindmillView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void init(Context context) {
        setFocusable(true);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_adv);
        mInhaleMesh = new InhaleMesh(WIDTH, HEIGHT);
        mInhaleMesh.setBitmapSize(mBitmap.getWidth(), mBitmap.getHeight());
        mInhaleMesh.setInhaleDir(InhaleMesh.InhaleDir.UP);

        screenWidth = Utilities.getScreenWidthPixels(context);
        screenHeight = Utilities.getScreenHeightPixels(context);
        // The inhale point sits 61 dp left of the right edge and 21 dp below the top: on a 1080 px
        // wide screen at density 3, that is x 897, y 63.
        pX = screenWidth - Utilities.dip2px(context, 61);
        pY = Utilities.dip2px(context, 21);
        // Centers the bitmap on the screen, not the view: a 600 by 400 bitmap on a 1080 by 1920
        // screen gives left 240, top 760.
        pTop = (screenHeight - mBitmap.getHeight()) / 2;
        pLeft = (screenWidth - mBitmap.getWidth()) / 2;
    }

    /**
     * 设置背景图
     */
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; otherwise the centering and the mesh size follow the new
        // bitmap before the redraw.
        if(bitmap != null) {
            mBitmap = bitmap;
            pTop = (screenHeight - mBitmap.getHeight()) / 2;
            pLeft = (screenWidth - mBitmap.getWidth()) / 2;
            mInhaleMesh.setBitmapSize(mBitmap.getWidth(), mBitmap.getHeight());
            setChanged();
            invalidate();
        }
    }

    /**
     * 是否是调试模式
     */
    public void setIsDebug(boolean flag) {
        this.mIsDebug = flag;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setChanged();
    }

    private void setChanged() {
        float bmpW = mBitmap.getWidth();
        float bmpH = mBitmap.getHeight();
        int ml = pLeft;
        int mt = pTop;
        // onDraw concatenates this matrix, so mesh coordinates are relative to the bitmap's
        // top-left corner.
        mMatrix.setTranslate(ml, mt);
        mMatrix.invert(mInverse);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        // 构建吸入路径及网格
        buildPaths(bmpW, getTop());
        buildMesh(bmpW, bmpH);
    }

    /**
     * @param:reverse 顺向和逆向
     * @return : false为重复添加，true为成功;
     */
    public boolean startAnimation(boolean reverse) {
        Animation anim = getAnimation();
        boolean result = false;
        // A new animation starts only when none is attached or the last one has ended; otherwise
        // false is returned and the running one continues.
        if (anim == null || anim.hasEnded()) {
            // Steps run from 0 to HEIGHT + 1, that is 41, and each update rebuilds the mesh for
            // that step before redrawing.
            PathAnimation animation = new PathAnimation(0, HEIGHT + 1, reverse, new PathAnimation.IAnimationUpdateListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onAnimUpdate(int index) {
                    mInhaleMesh.buildMeshes(index);
                    invalidate();
                }
            });
            if(animation != null) {
                animation.setDuration(1000);
                startAnimation(animation);
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(mMatrix);                                // 使用该矩阵覆盖Canvas的View

        //-------------画网格-------------
        canvas.drawBitmapMesh(mBitmap, mInhaleMesh.getWidth(), mInhaleMesh.getHeight(), mInhaleMesh.getVertices(),
                0, null, 0, mPaint);

        if(mIsDebug) {
            //-------------画吸入点-------------
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mInhalePt[0], mInhalePt[1], 5, mPaint);

            //---------画网格的顶点---------
            canvas.drawPoints(mInhaleMesh.getVertices(), mPaint);

            //--------------画路径---------------
            mPaint.setColor(Color.BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            Path[] paths = mInhaleMesh.getPaths();
            for(Path path : paths) {
                canvas.drawPath(path, mPaint);
            }
        }
    }

    /**
     * 构建网格
     */
    private void buildMesh(float w, float h) {
        mInhaleMesh.buildMeshes(w, h);
    }

    /**
     * 构建路径
     */
    private void buildPaths(float w, float h) {
        // Bitmap-relative coordinates put the point back at (pX, pY) once onDraw translates by
        // (pLeft, pTop): with the numbers above, 897 - 240 = 657 and 63 - 760 = -697.
        float dx = pX - pLeft;// 吸入点相对图片的横坐标
        float dy = pY - pTop;// 吸入点相对图片的纵坐标
        mInhalePt[0] = dx;
        mInhalePt[1] = dy;
        mInhaleMesh.buildPaths(dx, dy);
    }

    int mLastWarpX = 0;
    int mLastWarpY = 0;
    // 网格精度
    private static final int HEIGHT = 40;
    private static final int WIDTH = 40;
    private int screenWidth, screenHeight;
    private int pX, pY;// 吸入点的坐标
    private int pLeft, pTop;
}
