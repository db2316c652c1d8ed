/*
 * Shows a face bitmap scaled and placed inside the view, draws draggable landmark markers over it,
 * and animates pans, flings and zooms. An outside gesture detector calls the public on* methods,
 * and these move mState between STATE_INIT, PAN, ZOOM, ADJUST, FLING and ANIMATION. mFaceRect is
 * where the bitmap sits on screen and mFaceScale is its bitmap-to-view scale. Every marker's view
 * position is derived from its image coordinates through these two. Layout waits until the first
 * onDraw that has a usable bitmap, which also creates the Handler. Until then most gestures do
 * nothing, because they need STATE_INIT. Animations advance one frame per Handler message and
 * re-post themselves until their duration has passed.
 */
package com.company.app.ui.customTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The class overrides no touch handling of its own, so every interaction depends on the caller
 * forwarding gesture events to the public on* methods.
 */
public class FaceView extends View {
    private static final String LOG_TAG = FaceView.class.getSimpleName();

    /**
     * STATE_NONE means sizes and scales have not been computed yet; onDraw leaves it through
     * initFaceView. The hex values are only distinct tags.
     */
    private static final int STATE_NONE = 0x1000;
    private static final int STATE_INIT = 0x1001;
    private static final int STATE_PAN = 0x1002;
    private static final int STATE_ZOOM = 0x1003;
    private static final int STATE_ADJUST = 0x1004;
    private static final int STATE_ANIMATION = 0x1005;
    private static final int STATE_FLING = 0x1006;

    /**
     * Fling velocities are in the caller's units. Below MIN an axis is ignored, and above MAX the
     * axis gets a fixed travel of MAX/5 = 600 pixels. Between the two limits no travel is set for
     * that axis.
     */
    private static final float MAX_FLING_VELOCITY = 3000;
    private static final float MIN_FLING_VELOCITY = 300;

    /**
     * Upper bound applied at the end of a pinch and to the part-fit scales.
     */
    private static final float MAX_SCALE_VALUE = 6.0f;

    private OnPointSelectListener mPointSelectListener = null;
    private OnSingleClickListener mSingleClickListener = null;

    /**
     * Width and height are cached from getWidth/getHeight in initFaceView and resetFaceBitmap, not
     * on every layout.
     */
    private float mViewHeight;
    private float mViewWidth;
    /**
     * The view's position in its parent from onLayout, subtracted from drag coordinates to turn
     * them into view coordinates.
     */
    private float mViewLeft;
    private float mViewTop;

    /**
     * onPointSelected fires when a drag grabs a marker. onPointUnSelected receives the new image
     * coordinates 100 ms after a drag that moved. onThumbRecover fires 100 ms after any drag ends.
     * onFirstTouchPoint fires once until reSetFirstTouchPoint re-arms it.
     */
    public interface OnPointSelectListener{
        void onPointSelected(int index);
        void onPointUnSelected(Point[] oripoints);
        void onThumbRecover();
        void onFirstTouchPoint();
    }

    public interface OnSingleClickListener{
        void onClick();
    }

    public void setOnPointSelectListener(OnPointSelectListener listener){
        mPointSelectListener = listener;
    }

    public void setOnSingleClickListener(OnSingleClickListener listener){
        mSingleClickListener = listener;
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Records the offset used by transCoordScreenToViewX/Y.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mViewTop = top;
        mViewLeft = left;
    }

    /**
     * Holds the view only weakly, so queued animation messages do not keep it alive. If the view
     * has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FaceView> mOwner;

        MyHandler(FaceView owner){
            mOwner = new WeakReference<FaceView>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FaceView source = mOwner.get();
            if (source != null)
                source.handleMessage(msg);
        }
    }

    /**
     * After this runs, sendMessageToHandler posts nothing. The handler is created again only from
     * onDraw while the state is STATE_NONE.
     */
    public void recycle() {
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // An interrupted animation is rewound so the view accepts gestures again. A zero start
        // time makes the next animation stamp a fresh start.
        if(mState == STATE_ANIMATION){
            mAnimationStartTime = 0;
            mAnimationLastDeltaX = 0.0f;
            mAnimationLastDeltaY = 0.0f;
            mAnimationDeltaX = 0.0f;
            mAnimationDeltaY = 0.0f;
            mAnimationFlingDeltaX = 0.0f;
            mAnimationFlingDeltaY = 0.0f;
            mState = STATE_INIT;
        }
    }

    /**
     * Part ids used by showFacePart and stored in DetectPoint.part.
     */
    public static final int FACE_PART_FACE = 0x0;
    public static final int FACE_PART_LEFT_EYE = 0x1;
    public static final int FACE_PART_RIGHT_EYE = 0x2;
    public static final int FACE_PART_NOSE = 0x3;
    public static final int FACE_PART_MOUTH = 0x4;

    private Handler mHandler;

    private int mBackgroundColor = 0xFF000000;
    /**
     * When set, it is stretched over the cached view size behind the face.
     */
    private Bitmap mBackgroundBmp = null;
    /**
     * Picks fit-in over fit-out as the starting scale, but only when no landmarks are prepared.
     */
    private boolean mNeedFitInImage = false;

    private boolean mShowMagnifier = true;
    /**
     * At fit-in scale the whole bitmap fits inside the view, and at fit-out scale it covers the
     * view. For example, a 1080x1920 view and a 540x480 bitmap give ratios 2.0 and 4.0, so fit-in
     * is 2.0 and fit-out is 4.0.
     */
    private float mFitInScale = 1.0f;
    private float mFitOutScale = 1.0f;
    private float mMaxScale = MAX_SCALE_VALUE;

    /**
     * Invariant kept by every update: mFaceRect.width() equals mFaceBitmapWidth * mFaceScale, and
     * likewise for the height.
     */
    private Bitmap mFaceBitmap = null;
    private float mFaceScale = 1.0f;
    private float mFaceBitmapWidth;
    private float mFaceBitmapHeight;
    private RectF mFaceRect = new RectF();
    /**
     * Target rectangle of the pan-settle animation, computed by getDstRect.
     */
    private RectF mDstRect = new RectF();

    private boolean mDrawAllDetectPoints = false;
    /**
     * Becomes true only in setDecetePoint. The coordinate updaters check it before touching
     * mDetectPoints.
     */
    private boolean mDetectPointsPrepared = false;
    /**
     * -1 while no marker is being dragged.
     */
    private int mActiviePointIndex = -1;

    private Bitmap mDetectPointNormal = null;
    private Bitmap mDetectPointCheck = null;
    /**
     * Offsets that centre each marker bitmap on its point.
     */
    private float mDetectPointNormalRadius;
    private float mDetectPointCheckRadius;

    /**
     * Bounding boxes in image pixels, rebuilt by calcAllPartsRects from the landmark indices of
     * each part.
     */
    private RectF mFacePartFace = new RectF();
    private RectF mFacePartLeftEye = new RectF();
    private RectF mFacePartRightEye = new RectF();
    private RectF mFacePartNose = new RectF();
    private RectF mFacePartMouth = new RectF();

    private int mState = STATE_NONE;

    /**
     * Set at the start of a pan: an axis is disabled when the image is no larger than the view on
     * it. getDstRect then centres that axis and onFling ignores it.
     */
    private boolean mEnableScrollX = true;
    private boolean mEnableScrollY = true;
    /**
     * In pixels per millisecond, so duration = distance / 2.0; for example, 300 px takes 150 ms.
     * Flings use twice this speed.
     */
    private float mAnimationVelocity = 2.0f;
    /**
     * Zero means the running animation has not drawn its first frame yet.
     */
    private long mAnimationStartTime;
    private long mAnimationDuration;
    /**
     * Total translation of a pan-settle or scale animation. The Last fields hold the share already
     * applied, so each frame adds only the increment.
     */
    private float mAnimationDeltaX;
    private float mAnimationDeltaY;
    private float mAnimationLastDeltaX = 0.0f;
    private float mAnimationLastDeltaY = 0.0f;
    /**
     * Total translation of a fling. It stays zero between flings because playFlingAnimation and
     * recycle reset it.
     */
    private float mAnimationFlingDeltaX = 0.0f;
    private float mAnimationFlingDeltaY = 0.0f;
    private boolean mFirstTouchPoint = true;

    /**
     * The zoom anchor in view coordinates, plus the start, target and difference of the scale.
     */
    private float mAnimationScaleCenterX;
    private float mAnimationScaleCenterY;
    private float mAnimationStartScale;
    private float mAnimationDstScale;
    private float mAnimationDeltaScale;

    private boolean mDrawMagnifier = false;
    private Paint mMagnifierPaint = null;
    private Bitmap mMagnifierSrcBitmap = null;
    private Bitmap mMagnifierBitmap = null;
    /**
     * Half the side of the magnifier square. mMagnifierSrcRect is the 2r x 2r bitmap area and
     * mMagnifierRect its on-screen placement.
     */
    private int mMagnifierRadius = 0;
    private Rect mMagnifierSrcRect = null;
    private Rect mMagnifierRect = null;

    /**
     * Drag positions in view coordinates. Pre is the last event, Cur the last move, and Start the
     * press, which the release compares against.
     */
    private float mPreX = 0.0f;
    private float mPreY = 0.0f;
    private float mCurX = 0.0f;
    private float mCurY = 0.0f;
    private float mStartX = 0.0f;
    private float mStartY = 0.0f;
    /**
     * Current view position of the dragged marker, advanced by each move delta.
     */
    private float mDragActiviePointStartX = 0.0f;
    private float mDragActiviePointStartY = 0.0f;

    /**
     * When false, every gesture entry point returns at once.
     */
    private boolean mEnableGestureDetector = true;

    /**
     * getDstRect and onFling keep the image's top edge no lower than mTopPadding and its bottom
     * edge no higher than the view height minus mBottomPadding.
     */
    private int mTopPadding = 0;
    private int mBottomPadding = 0;

    /**
     * Allows panning at fit-in scale and stops getDstRect from centring vertically.
     */
    private boolean mMoveFree = false;

    public void setFacePadding(int top, int bottom){
        mTopPadding = top;
        mBottomPadding = bottom;
    }

    public void setMoveFree(boolean moveFree){
        mMoveFree = moveFree;
    }

    /**
     * A null bitmap is ignored. If the view is already initialised, the new bitmap is drawn into
     * the existing mFaceRect; resetFaceBitmap recomputes the layout instead.
     */
    public void setFaceBitmap(Bitmap bitmap){
        if(bitmap != null){
            mFaceBitmap = bitmap;
            invalidate();
        }
    }

    /**
     * srcpt, in image pixels, is what drags change and getDetectPoint returns. viewpt is always
     * derived from srcpt through mFaceRect and mFaceScale.
     */
    class DetectPoint{
        PointF srcpt;
        PointF viewpt;
        int part;
    }

    private DetectPoint[] mDetectPoints;

    /**
     * Copies the input into new points, so the caller's array is not kept. calcAllPartsRects reads
     * indices 0 to 17, so at least 18 points are needed. Indices above 17 keep part 0, the int
     * default. A null array is ignored.
     */
    public void setDecetePoint(Point[] point){
        if(point != null){
            int size = point.length;
            mDetectPoints = new DetectPoint[size];
            for(int i =0; i < size; i++){
                mDetectPoints[i] = new DetectPoint();
                mDetectPoints[i].srcpt = new PointF();
                mDetectPoints[i].viewpt = new PointF();
                mDetectPoints[i].srcpt.x = point[i].x;
                mDetectPoints[i].srcpt.y = point[i].y;
                if(i == 0 || i == 1){
                    mDetectPoints[i].part = FACE_PART_FACE;
                }else if(i>=2 && i<=5){
                    mDetectPoints[i].part = FACE_PART_LEFT_EYE;
                }else if(i>=6 && i<=9){
                    mDetectPoints[i].part = FACE_PART_RIGHT_EYE;
                }else if(i==10 || i==11){
                    mDetectPoints[i].part = FACE_PART_NOSE;
                }else if(i>=12 && i<=17){
                    mDetectPoints[i].part = FACE_PART_MOUTH;
                }
            }

            // The prepared flag has to be set before updataAllDetectPointsViewCoord, which does
            // nothing without it. If the view is already initialised, the image is not refitted to
            // the new face box.
            calcAllPartsRects();
            mDetectPointsPrepared = true;
            updataAllDetectPointsViewCoord();
            invalidate();
        }
    }

    /**
     * Returns null until landmarks are prepared. The int cast truncates toward zero, so 12.9
     * becomes 12.
     */
    public Point[] getDetectPoint(){
        Point[] point = null;
        if((mDetectPoints != null) && mDetectPointsPrepared){
            point = new Point[mDetectPoints.length];
            for(int i = 0; i< mDetectPoints.length; i++){
                point[i] = new Point();
                point[i].x = (int)mDetectPoints[i].srcpt.x;
                point[i].y = (int)mDetectPoints[i].srcpt.y;
            }
        }
        return point;
    }

    public void reSetFirstTouchPoint(){
        mFirstTouchPoint = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lazy initialisation: the first draw with a live bitmap computes the layout, switches to
        // STATE_INIT and creates the handler.
        if(mFaceBitmap != null && !mFaceBitmap.isRecycled() && mState == STATE_NONE){
            initFaceView();
            createHandler();
        }

        canvas.save();
        if(mBackgroundBmp != null){
            Rect viewRect = new Rect();
            viewRect.left = 0;
            viewRect.right = (int)mViewWidth;
            viewRect.top = 0;
            viewRect.bottom = (int)mViewHeight;
            canvas.drawBitmap(mBackgroundBmp, null, viewRect, null);
        }

        if(mState != STATE_NONE && mFaceBitmap != null && !mFaceBitmap.isRecycled()){
            canvas.drawBitmap(mFaceBitmap, null, mFaceRect, null);
            if(mDrawAllDetectPoints){
                drawAllDetectPoints(canvas);
            }
        }

        // The circular-clipped magnified image is drawn first, then mMagnifierSrcBitmap over the
        // same rectangle with the stroke paint.
        if(mDrawMagnifier && mMagnifierBitmap != null){
            Bitmap roundbitmap = getRoundedCornerBitmap(mMagnifierBitmap);
            canvas.drawBitmap(roundbitmap, null, mMagnifierRect, mMagnifierPaint);
            canvas.drawBitmap(mMagnifierSrcBitmap, null, mMagnifierRect, mMagnifierPaint);
        }
        canvas.restore();
    }

    /**
     * The active marker is skipped in the loop and drawn last with the check bitmap, so it sits on
     * top.
     */
    private void drawAllDetectPoints(Canvas canvas) {
        for (int i = 0; i < mDetectPoints.length; i++){
            if(i != mActiviePointIndex){
                float x = mDetectPoints[i].viewpt.x;
                float y = mDetectPoints[i].viewpt.y;
                canvas.drawBitmap(mDetectPointNormal, x - mDetectPointNormalRadius, y - mDetectPointNormalRadius, null);
            }
        }

        if(mActiviePointIndex != -1){
            canvas.drawBitmap(mDetectPointCheck, mDetectPoints[mActiviePointIndex].viewpt.x - mDetectPointCheckRadius,
                    mDetectPoints[mActiviePointIndex].viewpt.y - mDetectPointCheckRadius, null);
        }
    }

    /**
     * Only runs in STATE_NONE, so it lays the image out once; later relayouts go through
     * resetFaceBitmap.
     */
    private void initFaceView(){
        if(mState == STATE_NONE && mFaceBitmap != null){
            mFaceBitmapWidth = mFaceBitmap.getWidth();
            mFaceBitmapHeight = mFaceBitmap.getHeight();

            mViewWidth = getWidth();
            mViewHeight = getHeight();

            // These use getWidth/getHeight directly, so a view not yet measured gets a scale of 0.
            mFitInScale = fitView(mFaceBitmap, true);
            mFitOutScale = fitView(mFaceBitmap, false);

            if(mNeedFitInImage)
                mFaceScale = mFitInScale;
            else
                mFaceScale = mFitOutScale;
            // With landmarks, the face box sets the zoom. For example, a 1000x2000 view and a
            // 300x400 face box give min(3.33, 5) * 0.67 = 2.23. That is kept as long as it is not
            // below fit-out.
            if(mDetectPointsPrepared){
                updataAllDetectPointsViewCoord();

                mFaceScale = this.getFitScaleWithRect(mFacePartFace);         //按脸部适配，但不能小于fitOut
                if(mFaceScale < mFitOutScale)
                    mFaceScale = mFitOutScale;

                //保证图片中心和屏幕中心重叠
                mFaceRect.left = mViewWidth / 2 - mFaceBitmapWidth / 2 * mFaceScale;
                mFaceRect.top = mViewHeight / 2 - mFaceBitmapHeight / 2 * mFaceScale;
                mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale;
                mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;
                
                //偏移矫正，创建时脸部按脸大小初始化的fitin位置（有可能界外）
                float faceCenterViewX = transCoordOriImageToViewX(mFacePartFace.centerX());
                float faceCenterViewY = transCoordOriImageToViewY(mFacePartFace.centerY());
                float[] realXY = new float[2];
                // Shifts the centred image so the face centre moves toward the view centre. On an
                // axis where the scaled image exceeds the view, the shift is clamped so no empty
                // band appears at an edge; on a narrower axis the image stays centred.
                getRealPanDistance(mFaceRect, mFaceScale, faceCenterViewX, faceCenterViewY, mViewWidth / 2.0f, mViewHeight / 2.0f, realXY);
                mFaceRect.left += realXY[0];
                mFaceRect.top += realXY[1];
                mFaceRect.right += realXY[0];
                mFaceRect.bottom += realXY[1];
            }
            else{
                //保证图片中心和屏幕中心重叠
                mFaceRect.left = mViewWidth / 2 - mFaceBitmapWidth / 2 * mFaceScale;
                mFaceRect.top = mViewHeight / 2 - mFaceBitmapHeight / 2 * mFaceScale;
                mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale;
                mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;
            }

            if(mShowMagnifier){

            }

            // Gestures that require STATE_INIT start working from here.
            mState = STATE_INIT;
        }
    }

    public void onShowPress(float x, float y){

    }

    /**
     * type 0 is press, 1 is move and any other value is release. Returns false only when gestures
     * or the magnifier are disabled or there is no bitmap, and true otherwise, even if nothing
     * changed.
     */
    public boolean onDrag(int type, float x, float y){
        if(!mEnableGestureDetector)
            return false;
        if(!mShowMagnifier || mFaceBitmap == null)
            return false;
        if(type == 0){
            // Markers must be visible, which implies mDetectPoints exists. The press picks the
            // nearest marker at any distance, since getActivePointIndex always returns an index.
            if(mState == STATE_INIT && mDrawAllDetectPoints){

                float viewx = transCoordScreenToViewX(x);
                float viewy = transCoordScreenToViewY(y);
                mActiviePointIndex = getActivePointIndex(viewx, viewy);
                if(mActiviePointIndex != -1){
                    if(mPointSelectListener != null)
                        mPointSelectListener.onPointSelected(mActiviePointIndex);
                    mDragActiviePointStartX = mDetectPoints[mActiviePointIndex].viewpt.x;
                    mDragActiviePointStartY = mDetectPoints[mActiviePointIndex].viewpt.y;
                    mMagnifierBitmap = makeMagnifierBitmap(mDragActiviePointStartX, mDragActiviePointStartY, mFaceBitmap);

                    // The magnifier square is 2r wide and centred horizontally on the point, with
                    // its bottom edge 0.3r above it. For r = 100 and point y = 500, the top is 270
                    // and the bottom 470.
                    mMagnifierRect.left = (int)(mDragActiviePointStartX - mMagnifierRadius);
                    mMagnifierRect.right = (int)(mDragActiviePointStartX + mMagnifierRadius);
                    mMagnifierRect.top = (int)(mDragActiviePointStartY - mMagnifierRadius * 2 - mMagnifierRadius * 0.3);
                    mMagnifierRect.bottom = (int)(mDragActiviePointStartY - mMagnifierRadius*0.3);

                    mDrawMagnifier = true;
                    if(mFirstTouchPoint){
                        if(mPointSelectListener != null)
                            mPointSelectListener.onFirstTouchPoint();
                        mFirstTouchPoint = false;
                    }
                    mState = STATE_ADJUST;
                    invalidate();

                    mPreX = viewx;
                    mPreY = viewy;
                    mStartX = viewx;
                    mStartY = viewy;

                }
            }

        }else if(1 == type){
            if(mState == STATE_ADJUST){
                float viewx = transCoordScreenToViewX(x);
                float viewy = transCoordScreenToViewY(y);
                mCurX = viewx;
                mCurY = viewy;

                //同时移动点和放大镜
                mDragActiviePointStartX += mCurX - mPreX;
                mDragActiviePointStartY += mCurY - mPreY;

                mMagnifierBitmap = makeMagnifierBitmap(mDragActiviePointStartX, mDragActiviePointStartY, mFaceBitmap);

                mMagnifierRect.left = (int)(mDragActiviePointStartX - mMagnifierRadius);
                mMagnifierRect.right = (int)(mDragActiviePointStartX + mMagnifierRadius);
                mMagnifierRect.top = (int)(mDragActiviePointStartY - mMagnifierRadius * 2 - mMagnifierRadius * 0.3);
                mMagnifierRect.bottom = (int)(mDragActiviePointStartY - mMagnifierRadius*0.3);

                mDrawMagnifier = true;
                if(mFirstTouchPoint){
                    if(mPointSelectListener != null)
                        mPointSelectListener.onFirstTouchPoint();
                    mFirstTouchPoint = false;
                }

                //更新当前检测点坐标
                updataDetectPointOriCoord(mActiviePointIndex, mDragActiviePointStartX, mDragActiviePointStartY);
                updataAllDetectPointsViewCoord();
                invalidate();

                mPreX = viewx;
                mPreY = viewy;
            }

        }else{
            if(mState == STATE_ADJUST){
                float viewx = transCoordScreenToViewX(x);
                float viewy = transCoordScreenToViewY(y);

                // Ends the drag and returns to STATE_INIT before the listener messages go out.
                mDrawMagnifier = false;
                mState = STATE_INIT;
                updataAllDetectPointsViewCoord();
                mActiviePointIndex = -1;
                if(mPointSelectListener != null){
                    // mCurX/mCurY hold the last move position, so a release with a move different
                    // from the press counts as a change. The part boxes are then rebuilt from the
                    // moved points.
                    if(mCurX - mStartX != 0 || mCurY - mStartY != 0){
                        //形成相对位置的PART标示
                        calcAllPartsRects();
                        // Posted through the handler with a 100 ms delay, so the listener runs
                        // after this gesture call has returned.
                        mHandler.sendEmptyMessageDelayed(4, 100);
                    }
                    mHandler.sendEmptyMessageDelayed(5, 100);
                }
                invalidate();
            }
        }
        return true;
    }

    public boolean onScrollStart(float startx, float starty, float lastx, float lasty, float distanceX, float distanceY){
        if(!mEnableGestureDetector)
            return false;
        // A pan begins only from STATE_INIT; in any other state the scroll is accepted but
        // ignored.
        if(mState == STATE_INIT){
            mState = STATE_PAN;
            mEnableScrollX = true;
            mEnableScrollY = true;
            if(mFaceRect.width() <= mViewWidth)
                mEnableScrollX = false;
            if(mFaceRect.height() <= mViewHeight)
                mEnableScrollY = false;
        }
        return true;
    }

    public boolean onScroll(float startx, float starty, float lastx, float lasty, float distanceX, float distanceY){
        if(!mEnableGestureDetector)
            return false;
        // At exactly fit-in scale the image is not panned unless mMoveFree is set.
        if(!mMoveFree && mFaceScale == mFitInScale)
            return false;
        if(mState == STATE_PAN){
            // The distances are previous minus current positions, hence the subtraction. right and
            // bottom are rebuilt from the scaled size to keep the width invariant. Disabled axes
            // still move here and are re-centred when the pan settles.
            mFaceRect.left -= distanceX;
            mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale ;
            mFaceRect.top -= distanceY;
            mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;
            updataAllDetectPointsViewCoord();
            invalidate();
        }
        return true;
    }

    /**
     * Must come after onFling for the same gesture. A fling that starts an animation leaves
     * STATE_PAN, so this call is skipped. A fling with no travel returns to STATE_PAN, so this
     * call then settles the image.
     */
    public void onScrollEnd(float startx, float starty, float lastx, float lasty, float distanceX, float distanceY){
        if(!mEnableGestureDetector)
            return ;
        if(mState == STATE_PAN){
            mDstRect = getDstRect(mFaceRect);
            mAnimationDeltaX = mDstRect.left - mFaceRect.left;
            mAnimationDeltaY = mDstRect.top - mFaceRect.top;

            if(mAnimationDeltaX == 0.0f && mAnimationDeltaY == 0.0f){
                mState = STATE_INIT;
            }
            else
            {
                mState = STATE_ANIMATION;
                // For example, a correction of (-120, 160) is 200 px long and lasts 100 ms.
                double distance = Math.sqrt(mAnimationDeltaX * mAnimationDeltaX + mAnimationDeltaY * mAnimationDeltaY);
                mAnimationDuration = (long)(distance / mAnimationVelocity);

                //一步一步移动，而不是直接移到设定的位置
                sendMessageToHandler(1);//开始动画
            }
        }
    }

    public boolean onFling(float velocityX, float velocityY){
        if(!mEnableGestureDetector)
            return false;

        // Only acts during a pan. It always returns false, whatever happens.
        if(mState == STATE_PAN){
            mState = STATE_FLING;

            boolean broad = true;
            boolean high = true;
            boolean toRight;
            boolean toBottom;
            if(velocityX > 0)               //右飞
                toRight = true;
            else                            //左飞
                toRight = false;
            if(velocityY > 0)   //下飞
                toBottom = true;
            else toBottom = false;

            if(Math.abs(velocityX) < MIN_FLING_VELOCITY || !mEnableScrollX)
                broad = false;
            if(Math.abs(velocityY) < MIN_FLING_VELOCITY || !mEnableScrollY)
                high = false;

            // Only flings faster than MAX move an axis, by a fixed 600 px, clipped so the image
            // edge stops at the view edge. With left = -250 and a rightward fling, 600 would leave
            // a gap, so the travel becomes 250.
            if(broad == true && Math.abs(velocityX) >MAX_FLING_VELOCITY){
                if(toRight){//右飞
                    mAnimationFlingDeltaX =  MAX_FLING_VELOCITY / 5;
                    if(mFaceRect.left + mAnimationFlingDeltaX > 0){
                        mAnimationFlingDeltaX = (0 - mFaceRect.left);
                    }
                }else{
                    mAnimationFlingDeltaX = -MAX_FLING_VELOCITY / 5;
                    if(mFaceRect.right + mAnimationFlingDeltaX < mViewWidth){
                        mAnimationFlingDeltaX = (mViewWidth - mFaceRect.right);
                    }
                }
            }
            // The vertical limits use the padding, so the top edge stops at mTopPadding and the
            // bottom edge at the view height minus mBottomPadding.
            if(high == true && Math.abs(velocityY) > MAX_FLING_VELOCITY){
                if(toBottom){//下飞
                    mAnimationFlingDeltaY = MAX_FLING_VELOCITY / 5;
                    if(mFaceRect.top + mAnimationFlingDeltaY > mTopPadding){
                        mAnimationFlingDeltaY = 0 - mFaceRect.top + mTopPadding;
                    }
                }else{
                    mAnimationFlingDeltaY = -MAX_FLING_VELOCITY / 5;
                    if(mFaceRect.bottom + mAnimationFlingDeltaY < mViewHeight - mBottomPadding){
                        mAnimationFlingDeltaY = mViewHeight - mFaceRect.bottom - mBottomPadding;
                    }
                }
            }

            if(mAnimationFlingDeltaX == 0.0f && mAnimationFlingDeltaY == 0.0f){
                mState = STATE_PAN;
            }else{
                mState = STATE_ANIMATION;

                double distance = Math.sqrt(mAnimationFlingDeltaX * mAnimationFlingDeltaX + mAnimationFlingDeltaY * mAnimationFlingDeltaY);
                // Flings run at twice the pan speed, so 600 px takes 150 ms.
                mAnimationDuration = (long)(distance / (mAnimationVelocity * 2.0f));//注意fling速度更快
                // The last fling frame chains into a pan-settle if the image still leaves a gap.
                sendMessageToHandler(2);//开始动画
            }
        }
        return false;
    }

    /**
     * Forwards every click to the listener and always returns false.
     */
    public boolean onClick(float x, float y){
        if(!mEnableGestureDetector)
            return false;
        if(mSingleClickListener != null)
            mSingleClickListener.onClick();
        return false;
    }

    /**
     * Also allowed during an animation. View coordinates are refreshed before the first draw of
     * the markers.
     */
    public void showAllDetectPoints(){
        if((mState == STATE_INIT || mState == STATE_ANIMATION) && mDetectPointsPrepared && !mDrawAllDetectPoints){
            mDrawAllDetectPoints = true;
            updataAllDetectPointsViewCoord();
            invalidate();
        }
    }

    public void hideAllDetectPoints(){
        if((mState == STATE_INIT || mState == STATE_ANIMATION) && mDetectPointsPrepared && mDrawAllDetectPoints){
            mDrawAllDetectPoints = false;
            invalidate();
        }
    }

    public boolean isShowAllDetectPoints(){
        return mDrawAllDetectPoints;
    }

    public boolean onClickUp(float x, float y){
        if(!mEnableGestureDetector)
            return false;
        return false;
    }

    /**
     * With the magnifier on, at or below fit-in it zooms to the face box (at least fit-out) and
     * brings the face centre to the view centre; otherwise it returns to fit-in. With it off, it
     * toggles between fit-out and fit-in and keeps the tapped point in place.
     */
    public boolean onDoubleClick(float x, float y){
        if(!mEnableGestureDetector)
            return false;
        if(mState == STATE_INIT){
            float dstscale;
            if(mShowMagnifier){
                if(mFaceScale <= mFitInScale){
                    dstscale = getFitScaleWithRect(mFacePartFace);
                    if(dstscale < mFitOutScale)
                        dstscale = mFitOutScale;
                    x = transCoordOriImageToViewX(mFacePartFace.centerX());
                    y = transCoordOriImageToViewY(mFacePartFace.centerY());
                }
                else {
                    dstscale = mFitInScale;
                }
                showPoint(x, y, mFaceScale, dstscale, mViewWidth / 2.0f, mViewHeight / 2.0f);
            }
            else {
                if(mFaceScale <= mFitInScale){
                    dstscale = mFitOutScale;
                }else{
                    dstscale = mFitInScale;
                }
                showPoint(x, y, mFaceScale, dstscale, x, y);
            }
        }
        return false;
    }

    /**
     * There is no state check, so this applies in any state. scale is an incremental factor. The
     * midpoint keeps its relative place in the image: with left 0, width 1000 and midpoint x 250
     * (relative 0.25), a factor of 1.2 gives a width of 1200 and left = 250 - 300 = -50. Nothing
     * is clamped until the pinch ends.
     */
    public boolean onMultiTouchMove(int x0, int y0, int x1, int y1, float scale, double angle){
        if(!mEnableGestureDetector)
            return false;
        mFaceScale *= scale;

        float midx = (x0 + x1) / 2.0f;
        float midy = (y0 + y1) / 2.0f;

        float oldW = mFaceRect.width();
        float oldH = mFaceRect.height();
        float newW = mFaceBitmapWidth * mFaceScale;
        float newH = mFaceBitmapHeight * mFaceScale;

        float relativeX = (midx - mFaceRect.left) / oldW;
        float relativeY = (midy - mFaceRect.top) / oldH;
        mFaceRect.left = midx - relativeX * newW;
        mFaceRect.top = midy - relativeY * newH;
        mFaceRect.right = mFaceRect.left + newW;
        mFaceRect.bottom = mFaceRect.top + newH;
        updataAllDetectPointsViewCoord();
        invalidate();

        return true;
    }

    public boolean onMultiTouchBegin(int x0, int y0, int x1, int y1){
        if(!mEnableGestureDetector)
            return false;
        if(mState == STATE_INIT)
            mState = STATE_ZOOM;
        return true;
    }

    /**
     * Clamps the scale into [fit-in, mMaxScale] and always animates. Even an unchanged scale runs
     * showPoint so that getRealPanDistance closes edge gaps.
     */
    public boolean onMultiTouchEnd(int x0, int y0, int x1, int y1){
        if(!mEnableGestureDetector)
            return false;

        float x = (x0 + x1) / 2.0f;
        float y = (y0 + y1) / 2.0f;

        float dstscale;
        if(mFaceScale > mMaxScale)
            dstscale = mMaxScale;
        else if(mFaceScale < mFitInScale)
            dstscale = mFitInScale;
        else
            dstscale = mFaceScale;

        showPoint(x, y, mFaceScale, dstscale, x, y);

        return true;
    }

    /**
     * Fit-in takes the smaller of the two axis ratios so the bitmap fits inside the view; fit-out
     * takes the larger so it covers the view.
     */
    private float fitView(Bitmap bitmap, boolean isfitin){
        float imagewidth = bitmap.getWidth();
        float imageheight = bitmap.getHeight();

        float viewwidth = getWidth();
        float viewheight = getHeight();
        float scale;
        if(isfitin){
            if(viewwidth / imagewidth < viewheight / imageheight)
                scale = viewwidth / imagewidth;
            else
                scale = viewheight / imageheight;
        }
        else{
            if(viewwidth / imagewidth > viewheight / imageheight)
                scale = viewwidth / imagewidth;
            else
                scale = viewheight / imageheight;
        }

        return scale;
    }

    private boolean pointInFace(float x, float y){
        // Edges count as inside.
        if(x >= mFaceRect.left && x <= mFaceRect.right && y >= mFaceRect.top && y <= mFaceRect.bottom){
            return true;
        }
        return false;
    }

    void playPanFinishAnimation(){
        // Frames use uptime, so the animation is not affected by changes to the wall clock.
        long curTime = SystemClock.uptimeMillis();
        if (mAnimationStartTime == 0) {
            mAnimationStartTime = curTime;
        }
        long deltaT = curTime - mAnimationStartTime;
        if (deltaT < mAnimationDuration) {
            // For example, with ratio 0.5 the eased value is 1 - 0.125 = 0.875. A 100 px delta is
            // then 87.5 px applied in total, and only the difference from the last frame is added.
            float ratio = (float) deltaT / mAnimationDuration;
            float easeInterplatorRatio = getInterpolation(ratio);
            mFaceRect.left += mAnimationDeltaX * easeInterplatorRatio - mAnimationLastDeltaX;
            mFaceRect.top += mAnimationDeltaY * easeInterplatorRatio - mAnimationLastDeltaY;
            mFaceRect.right += mAnimationDeltaX * easeInterplatorRatio - mAnimationLastDeltaX;
            mFaceRect.bottom += mAnimationDeltaY * easeInterplatorRatio - mAnimationLastDeltaY;

            mAnimationLastDeltaX = mAnimationDeltaX * easeInterplatorRatio;
            mAnimationLastDeltaY = mAnimationDeltaY * easeInterplatorRatio;

            updataAllDetectPointsViewCoord();
            invalidate();
            // Posts the next frame at once, so the frame rate follows the message queue.
            sendMessageToHandler(1);
        } else {
            // The last frame snaps to mDstRect so rounding in the increments leaves no drift.
            mFaceRect.left = mDstRect.left;
            mFaceRect.right = mDstRect.right;
            mFaceRect.top = mDstRect.top;
            mFaceRect.bottom = mDstRect.bottom;
            mAnimationStartTime = 0;
            mAnimationLastDeltaX = 0.0f;
            mAnimationLastDeltaY = 0.0f;
            mAnimationDeltaX = 0.0f;
            mAnimationDeltaY = 0.0f;
            mState = STATE_INIT;
            updataAllDetectPointsViewCoord();
            invalidate();
        }
    }

    void playFlingAnimation(){
        long curTime = SystemClock.uptimeMillis();
        if (mAnimationStartTime == 0) {
            mAnimationStartTime = curTime;
        }
        long deltaT = curTime - mAnimationStartTime;

        if (deltaT < mAnimationDuration) {
            float ratio = (float) deltaT / mAnimationDuration;
            float easeInterplatorRatio = getInterpolation(ratio);
            mFaceRect.left += mAnimationFlingDeltaX * easeInterplatorRatio - mAnimationLastDeltaX;
            mFaceRect.top += mAnimationFlingDeltaY * easeInterplatorRatio - mAnimationLastDeltaY;
            mFaceRect.right += mAnimationFlingDeltaX * easeInterplatorRatio - mAnimationLastDeltaX;
            mFaceRect.bottom += mAnimationFlingDeltaY * easeInterplatorRatio - mAnimationLastDeltaY;

            mAnimationLastDeltaX = mAnimationFlingDeltaX * easeInterplatorRatio;
            mAnimationLastDeltaY = mAnimationFlingDeltaY * easeInterplatorRatio;

            updataAllDetectPointsViewCoord();
            invalidate();
            sendMessageToHandler(2);
        } else {
            // Applies whatever part of the fling travel has not yet been applied, then checks the
            // result against getDstRect. A remaining gap starts a pan-settle (message 1), and
            // otherwise the view returns to STATE_INIT.
            mFaceRect.left += mAnimationFlingDeltaX - mAnimationLastDeltaX;
            mFaceRect.top += mAnimationFlingDeltaY - mAnimationLastDeltaY;
            mFaceRect.right += mAnimationFlingDeltaX - mAnimationLastDeltaX;
            mFaceRect.bottom += mAnimationFlingDeltaY - mAnimationLastDeltaY;

            mAnimationStartTime = 0;
            mAnimationLastDeltaX = 0.0f;
            mAnimationLastDeltaY = 0.0f;
            mAnimationFlingDeltaX = 0.0f;
            mAnimationFlingDeltaY = 0.0f;

            mDstRect = getDstRect(mFaceRect);
            mAnimationDeltaX = mDstRect.left - mFaceRect.left;
            mAnimationDeltaY = mDstRect.top - mFaceRect.top;

            if(mAnimationDeltaX == 0.0f && mAnimationDeltaY == 0.0f){
                mState = STATE_INIT;
            }
            else
            {
                mState = STATE_ANIMATION;
                double distance = Math.sqrt(mAnimationDeltaX * mAnimationDeltaX + mAnimationDeltaY * mAnimationDeltaY);
                mAnimationDuration = (long)(distance / mAnimationVelocity);
                sendMessageToHandler(1);
            }

            updataAllDetectPointsViewCoord();
            invalidate();
        }
    }

    void playScaleAnimation(){
        long curTime = SystemClock.uptimeMillis();
        if (mAnimationStartTime == 0) {
            mAnimationStartTime = curTime;
        }
        long deltaT = curTime - mAnimationStartTime;

        if (deltaT < mAnimationDuration) {
            float ratio = (float) deltaT / mAnimationDuration;
            float easeInterplatorRatio = getInterpolation(ratio);

            // The scale moves along the same eased curve as the translation.
            mFaceScale = mAnimationStartScale + mAnimationDeltaScale * easeInterplatorRatio;

            float oldW = mFaceRect.width();
            float oldH = mFaceRect.height();
            float newW = mFaceBitmapWidth * mFaceScale;
            float newH = mFaceBitmapHeight * mFaceScale;
            // The anchor's current screen position is the original anchor plus the pan applied so
            // far. Its relative place in the image is kept while the rect is resized and moved by
            // the current eased pan.
            float relativeX = (mAnimationScaleCenterX + mAnimationLastDeltaX - mFaceRect.left) / oldW;
            float relativeY = (mAnimationScaleCenterY + mAnimationLastDeltaY - mFaceRect.top) / oldH;
            mFaceRect.left = mAnimationScaleCenterX - relativeX * newW + mAnimationDeltaX * easeInterplatorRatio;
            mFaceRect.top = mAnimationScaleCenterY - relativeY * newH + mAnimationDeltaY * easeInterplatorRatio;
            mFaceRect.right = mFaceRect.left + newW;
            mFaceRect.bottom = mFaceRect.top + newH;

            mAnimationLastDeltaX = mAnimationDeltaX * easeInterplatorRatio;
            mAnimationLastDeltaY = mAnimationDeltaY * easeInterplatorRatio;

            updataAllDetectPointsViewCoord();
            invalidate();
            sendMessageToHandler(3);
        } else {
            // The last frame uses the exact target scale and full pan so the result does not
            // depend on the timing of the last frame.
            mFaceScale = mAnimationDstScale;

            float oldW = mFaceRect.width();
            float oldH = mFaceRect.height();
            float newW = mFaceBitmapWidth * mFaceScale;
            float newH = mFaceBitmapHeight * mFaceScale;
            float relativeX = (mAnimationScaleCenterX + mAnimationLastDeltaX - mFaceRect.left) / oldW;
            float relativeY = (mAnimationScaleCenterY + mAnimationLastDeltaY - mFaceRect.top) / oldH;
            mFaceRect.left = mAnimationScaleCenterX - relativeX * newW + mAnimationDeltaX;
            mFaceRect.top = mAnimationScaleCenterY - relativeY * newH + mAnimationDeltaY;
            mFaceRect.right = mFaceRect.left + newW;
            mFaceRect.bottom = mFaceRect.top + newH;

            mAnimationStartTime = 0;
            mAnimationLastDeltaX = 0.0f;
            mAnimationLastDeltaY = 0.0f;

            mAnimationDeltaX = 0.0f;
            mAnimationDeltaY = 0.0f;

            mState = STATE_INIT;
            updataAllDetectPointsViewCoord();
            invalidate();
        }
    }

    //减速插值
    float getInterpolation(float input) {
        // A cubic ease-out, 1 - (1 - t)^3, clamped to [0, 1]; t = 0.5 gives 0.875.
        float result;
        result = (float) (1.0f - Math.pow((1.0f - input), 3));
        if(result < 0.0f)
            result = 0.0f;
        if(result > 1.0f)
            result = 1.0f;
        return result;
    }

    private RectF getDstRect(RectF inRect) {
        RectF resultRect = new RectF();
        float left = inRect.left;
        float right = inRect.right;
        float top = inRect.top;
        float bottom = inRect.bottom;

        resultRect.left = inRect.left;
        resultRect.right = inRect.right;
        resultRect.top = inRect.top;
        resultRect.bottom = inRect.bottom;

        // Left and top gaps are closed first, then right and bottom gaps, so for an image smaller
        // than the view the right and bottom checks decide. On disabled axes the image is centred
        // instead, for example a width of 800 in a 1000 view gives left 100 and right 900.
        if(left > 0){
            resultRect.left = 0;
            resultRect.right = inRect.width();
        }
        if(top > mTopPadding){
            resultRect.top = mTopPadding;
            resultRect.bottom = inRect.height() + mTopPadding;
        }
        if(right < mViewWidth){
            resultRect.right = mViewWidth;
            resultRect.left = resultRect.right - inRect.width();
        }
        if(bottom < mViewHeight - mBottomPadding){
            resultRect.bottom = mViewHeight - mBottomPadding;
            resultRect.top = resultRect.bottom - inRect.height();
        }
        if(!mEnableScrollX){
            resultRect.left = (mViewWidth - inRect.width()) / 2.0f;
            resultRect.right = (mViewWidth + inRect.width()) / 2.0f;
        }
        // mMoveFree keeps the vertical position free of centring.
        if(!mEnableScrollY && !mMoveFree){
            resultRect.top = (mViewHeight - inRect.height()) / 2.0f;
            resultRect.bottom = (mViewHeight + inRect.height()) / 2.0f;
        }
        return resultRect;
    }

    private void createHandler(){
        if(mHandler == null)
            mHandler = new MyHandler(this);
    }

    /**
     * Codes 1 to 3 advance one frame of pan-settle, fling or scale. Codes 4 and 5 call the
     * listener, and are only posted while a listener is set.
     */
    private void handleMessage(Message msg){
        switch(msg.what){
            case 1: //MSG_TYPE_PAN_FINISH_ANIMATION
                playPanFinishAnimation();
                break;
            case 2: //MSG_TYPE_FLING_ANIMATION
                playFlingAnimation();
                break;
            case 3: //MSG_TYPE_SCALE_ANIMATION
                playScaleAnimation();
                break;
            case 4: //通知检测点位置
                mPointSelectListener.onPointUnSelected(getDetectPoint());
                break;
            case 5: //收缩点
                mPointSelectListener.onThumbRecover();
                break;
        }
    }

    /**
     * Clears pending frames of all three animations so only one animation runs at a time. Messages
     * 4 and 5 are left queued. Does nothing while the handler is null.
     */
    private void sendMessageToHandler(int mode){
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
            Message msg = mHandler.obtainMessage(mode);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Takes a square of r view pixels centred on the point (r/2 each way), converted to image
     * pixels by dividing by the scale, and draws it into a 2r x 2r bitmap. That is twice the
     * on-screen zoom; for r = 100 the 100 px area fills 200 px.
     */
    private Bitmap makeMagnifierBitmap(float viewx, float viewy, Bitmap faceBackground){
        float orix = transCoordViewToOriImageX(viewx);
        float oriy = transCoordViewToOriImageY(viewy);
        float radius = (float)mMagnifierRadius / 2.0f;
        int src_left = (int)(orix - radius / mFaceScale);
        int src_top = (int)(oriy - radius / mFaceScale);
        int src_right = (int)(orix + radius / mFaceScale);
        int src_bottom = (int)(oriy + radius / mFaceScale);
        Rect src = new Rect(src_left, src_top, src_right, src_bottom);

        // RGB_565 has no alpha. The circular mask is applied later in onDraw by
        // getRoundedCornerBitmap.
        Bitmap result = Bitmap.createBitmap(mMagnifierSrcRect.width(), mMagnifierSrcRect.height(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);

        //绘制放大镜的图像
        canvas.drawBitmap(faceBackground, src, mMagnifierSrcRect, null);

        //绘制放大镜内包含的其他点
        Rect other = new Rect();
        double distance;
        float factor = (float)mMagnifierRadius / radius;
        float cx;
        float cy;
        // Other markers within r/2 view pixels are redrawn at twice their offset from the
        // magnifier centre. Markers in the square's corners lie outside that circle and are not
        // drawn.
        for(int i = 0; i < mDetectPoints.length; i++){
            if(i != mActiviePointIndex){
                distance = calcDistance(viewx, viewy, mDetectPoints[i].viewpt.x, mDetectPoints[i].viewpt.y);
                if(distance <= radius){//point is in magnifier
                    cx = mMagnifierRadius + (mDetectPoints[i].viewpt.x - viewx) * factor;
                    cy = mMagnifierRadius + (mDetectPoints[i].viewpt.y - viewy) * factor;
                    other.left = (int)(cx - mDetectPointNormalRadius);
                    other.right = (int)(cx + mDetectPointNormalRadius);
                    other.top = (int)(cy - mDetectPointNormalRadius);
                    other.bottom = (int)(cy + mDetectPointNormalRadius);
                    canvas.drawBitmap(mDetectPointNormal, null, other, null);
                }
            }
        }

        //绘制当前点
        Rect detectRect = new Rect();
        // The active marker is always drawn at the centre, which is the magnified point.
        detectRect.left = (int)(mMagnifierRadius - mDetectPointCheckRadius);
        detectRect.right = (int)(mMagnifierRadius + mDetectPointCheckRadius);
        detectRect.top = (int)(mMagnifierRadius - mDetectPointCheckRadius);
        detectRect.bottom = (int)(mMagnifierRadius + mDetectPointCheckRadius);

        canvas.drawBitmap(mDetectPointCheck, null, detectRect, null);

        return result;
    }

    /**
     * Nearest marker by Euclidean distance; ties keep the lower index. Needs at least one point.
     */
    private int getActivePointIndex(float viewx, float viewy){
        int result = 0;
        double minDistance = calcDistance(viewx, viewy, mDetectPoints[0].viewpt.x, mDetectPoints[0].viewpt.y);
        double distance;
        for(int i = 1; i < mDetectPoints.length; i++){
            distance = calcDistance(viewx, viewy, mDetectPoints[i].viewpt.x, mDetectPoints[i].viewpt.y);
            if(distance < minDistance){
                minDistance = distance;
                result = i;
            }
        }
        return result;
    }

    private double calcDistance(float startx, float starty, float endx, float endy){
        double result = 0;
        result = Math.sqrt((endx - startx) * (endx - startx) + (endy - starty) * (endy - starty));
        return result;
    }

    //坐标转换，屏幕坐标限制在图片范围内
    private float transCoordScreenToViewX(float x){
        // Keeps the point 2 px inside the image: with rect left 100 and a local x of 50, the
        // result is 102.
        float tempx = x - mViewLeft;
        if(tempx < mFaceRect.left + 2.0f)
            return mFaceRect.left + 2.0f;
        else if(tempx > mFaceRect.right - 2.0f)
            return mFaceRect.right - 2.0f;
        return tempx;
    }

    private float transCoordScreenToViewY(float y){
        float tempy = y - mViewTop;
        if(tempy < mFaceRect.top + 2.0f)
            return mFaceRect.top + 2.0f;
        else if(tempy > mFaceRect.bottom - 2.0f)
            return mFaceRect.bottom - 2.0f;
        return tempy;
    }

    /**
     * Exact inverse of the image-to-view mapping, without clamping.
     */
    private float transCoordViewToOriImageX(float x){
        return (x - mFaceRect.left) / mFaceScale;
    }

    private float transCoordViewToOriImageY(float y){
        return (y - mFaceRect.top) / mFaceScale;
    }

    private float transCoordOriImageToViewX(float x){
        // Also clamps 2 px inside mFaceRect, so points on the image border are shown slightly
        // inside it.
        float tempx = x * mFaceScale + mFaceRect.left;
        if(tempx < mFaceRect.left + 2.0f)
            tempx = mFaceRect.left + 2.0f;
        else if(tempx > mFaceRect.right - 2.0f)
            tempx = mFaceRect.right - 2.0f;
        return tempx;
    }

    private float transCoordOriImageToViewY(float y){
        float tempy = y * mFaceScale + mFaceRect.top;
        if(tempy < mFaceRect.top + 2.0f)
            tempy = mFaceRect.top + 2.0f;
        else if(tempy > mFaceRect.bottom - 2.0f)
            tempy = mFaceRect.bottom - 2.0f;
        return tempy;
    }

    private void updataDetectPointViewCoord(int nIndex){
        // Only the upper index bound is checked.
        if(mDetectPointsPrepared && nIndex < mDetectPoints.length){
            mDetectPoints[nIndex].viewpt.x = transCoordOriImageToViewX(mDetectPoints[nIndex].srcpt.x);
            mDetectPoints[nIndex].viewpt.y = transCoordOriImageToViewY(mDetectPoints[nIndex].srcpt.y);
        }
    }

    private void updataAllDetectPointsViewCoord(){
        if(mDetectPointsPrepared){
            for(int i =0; i < mDetectPoints.length; i++){
                updataDetectPointViewCoord(i);
            }
        }
    }

    /**
     * Turns the dragged marker's view position into image pixels. Together with the clamps, a
     * dragged point stays within the image.
     */
    private void updataDetectPointOriCoord(int nIndex, float viewx, float viewy){
        if(mDetectPointsPrepared && nIndex < mDetectPoints.length){
            mDetectPoints[nIndex].srcpt.x = transCoordViewToOriImageX(viewx);
            mDetectPoints[nIndex].srcpt.y = transCoordViewToOriImageY(viewy);
        }
    }

    /**
     * Minima are taken per axis independently over the inclusive range, so the corner need not be
     * a real point. getMax works the same way with maxima.
     */
    private PointF getMin(int nStartIndex, int nEndIndex, DetectPoint[] points){
        float minx =  points[nStartIndex].srcpt.x;
        float miny =  points[nStartIndex].srcpt.y;
        PointF point = new PointF();
        for(int i = nStartIndex + 1; i <= nEndIndex; i++){
            if(points[i].srcpt.x < minx)
                minx = points[i].srcpt.x;
            if(points[i].srcpt.y < miny)
                miny = points[i].srcpt.y;
        }
        point.x = minx;
        point.y = miny;
        return point;
    }

    private PointF getMax(int nStartIndex, int nEndIndex, DetectPoint[] points){
        float maxx =  points[nStartIndex].srcpt.x;
        float maxy =  points[nStartIndex].srcpt.y;
        PointF point = new PointF();
        for(int i = nStartIndex + 1; i <= nEndIndex; i++){
            if(points[i].srcpt.x > maxx)
                maxx = points[i].srcpt.x;
            if(points[i].srcpt.y > maxy)
                maxy = points[i].srcpt.y;
        }
        point.x = maxx;
        point.y = maxy;
        return point;
    }

    public void showFacePart(int nPart){
        showFacePart(nPart, false);
    }

    /**
     * A running animation is dropped and its offsets reset, so the new zoom starts from the
     * current rect. sendMessageToHandler in showPoint then clears any remaining frames.
     */
    public void showFacePart(int nPart, boolean bFace){
        if(mState == STATE_ANIMATION){
            if(null != mHandler){
                mHandler.removeMessages(3);
            }

            mAnimationLastDeltaX = 0;
            mAnimationLastDeltaY = 0;
            mAnimationStartTime = 0;

            mAnimationDeltaX = 0;
            mAnimationDeltaY = 0;

            mState = STATE_INIT;
        }

        if(mState == STATE_INIT){
            float x = 0.0f;
            float y = 0.0f;
            float dstscale = 0.0f;
            switch (nPart){
                case FACE_PART_FACE:
                    x = transCoordOriImageToViewX(mFacePartFace.centerX());
                    y = transCoordOriImageToViewY(mFacePartFace.centerY());
                    // bFace fits the face box at 0.8 instead of 0.67, so the face fills more of
                    // the view.
                    if(bFace){
                        dstscale = getFitScaleWithRect2(mFacePartFace);
                    }else{
                        dstscale = getFitScaleWithRect(mFacePartFace);
                    }

                    break;
                case FACE_PART_LEFT_EYE:
                    x = transCoordOriImageToViewX(mFacePartLeftEye.centerX());
                    y = transCoordOriImageToViewY(mFacePartLeftEye.centerY());
                    dstscale = getFitScaleWithRect(mFacePartLeftEye);
                    break;
                case FACE_PART_RIGHT_EYE:
                    x = transCoordOriImageToViewX(mFacePartRightEye.centerX());
                    y = transCoordOriImageToViewY(mFacePartRightEye.centerY());
                    dstscale = getFitScaleWithRect(mFacePartRightEye);
                    break;
                case FACE_PART_NOSE:
                    x = transCoordOriImageToViewX(mFacePartNose.centerX());
                    y = transCoordOriImageToViewY(mFacePartNose.centerY());
                    dstscale = getFitScaleWithRect(mFacePartNose);
                    break;
                case FACE_PART_MOUTH:
                    x = transCoordOriImageToViewX(mFacePartMouth.centerX());
                    y = transCoordOriImageToViewY(mFacePartMouth.centerY());
                    dstscale = getFitScaleWithRect(mFacePartMouth);
                    break;
            }
            showPoint(x, y, mFaceScale, dstscale, mViewWidth / 2.0f, mViewHeight / 2.0f);
        }
    }

    public void showRectToFitView(RectF viewRect){
        if(mState == STATE_INIT){
            // The rect comes in image pixels and is converted, with clamping, to view coordinates.
            // Its centre becomes the zoom anchor, moved to the view centre.
            viewRect = changeSrcRectToViewRect(viewRect);
            float x = (viewRect.left + viewRect.right) / 2.0f;
            float y = (viewRect.top + viewRect.bottom) / 2.0f;
            float dstscale = getFitScaleWithRect(viewRect);
            showPoint(x, y, mFaceScale, dstscale, mViewWidth / 2.0f, mViewHeight / 2.0f);
        }
    }

    /**
     * The view point (x, y) is carried to (dstx, dsty) while the scale animates. The pan is
     * computed once, for the final scale, and spread over the frames.
     */
    private void showPoint(float x, float y, float startscale, float dstscale, float dstx, float dsty){
        mAnimationScaleCenterX = x;
        mAnimationScaleCenterY = y;
        mAnimationStartScale = startscale;
        mAnimationDstScale = dstscale;

        //得到当前的偏移矫正
        float[] realXY = new float[2];
        getRealPanDistance(mFaceRect, mAnimationDstScale, mAnimationScaleCenterX, mAnimationScaleCenterY, dstx, dsty, realXY);
        mAnimationDeltaX = realXY[0];
        mAnimationDeltaY = realXY[1];
        mAnimationDeltaScale = mAnimationDstScale - mAnimationStartScale;

        // Duration is 100 ms per unit of scale change, at least 200 ms. Going from 1 to 6 takes
        // 500 ms; zooming out gives a negative value, so it takes 200 ms.
        mAnimationDuration = (long)(mAnimationDeltaScale * 100.0f);
        if(mAnimationDuration < 200)
            mAnimationDuration = 200;

        mState = STATE_ANIMATION;
        sendMessageToHandler(3);
    }

    /**
     * Builds the rect at the new scale with the anchor fixed, then moves the anchor toward (newx,
     * newy) on each axis. On an axis where the rect covers the view, the shift is clamped to leave
     * no gap; otherwise it centres. For example, left -200, width 1600, oldx 700 and newx 500 give
     * a shift of -200. Padding is not considered. realxy needs at least two entries.
     */
    private void getRealPanDistance(RectF oldrect, float scale, float oldx, float oldy, float newx, float newy, float[] realxy){
        float oldW = oldrect.width();
        float oldH = oldrect.height();
        float newW = mFaceBitmapWidth * scale;
        float newH = mFaceBitmapHeight * scale;
        float relativeX = (oldx - oldrect.left) / oldW;
        float relativeY = (oldy - oldrect.top) / oldH;

        RectF newrect = new RectF();
        newrect.left = oldx - relativeX * newW;
        newrect.top = oldy - relativeY * newH;
        newrect.right = newrect.left + newW;
        newrect.bottom = newrect.top + newH;

        //计算执行动画初始位置
        realxy[0] = 0.0f;
        realxy[1] = 0.0f;
        if(newrect.width() >= mViewWidth){
            realxy[0] = newx - oldx;      //x方向可移动
            //判断是否越界
            if(newrect.left + realxy[0] > 0)
                realxy[0] = -newrect.left;//此时newrect.left + realxy[0] = 0
            else if(newrect.right + realxy[0] < mViewWidth)
                realxy[0] = mViewWidth - newrect.right; //此时newrect.right + realxy[0] == mViewWidth;
        }
        else{
            realxy[0] = mViewWidth / 2.0f - newrect.centerX();    //x方向不可移动居中展示
        }

        if(newrect.height() >= mViewHeight){
            realxy[1] = newy - oldy;
            if(newrect.top + realxy[1] > 0)
                realxy[1] = -newrect.top; //此时newrect.top + realxy[1] == 0
            else if(newrect.bottom + realxy[1] < mViewHeight)
                realxy[1] = mViewHeight - newrect.bottom; //此时newrect.bottom + realxy[1] == mViewHeight;
        }
        else{
            realxy[1] = mViewHeight / 2.0f - newrect.centerY();
        }
    }

    private void initMagnifier(){
        mMagnifierPaint = new Paint();
        mMagnifierPaint.setAntiAlias(true); // 无锯齿
        int color = 0xFF008000;
        mMagnifierPaint.setColor(color);
        mMagnifierPaint.setStyle(Paint.Style.STROKE);
        // Sized from mMagnifierRadius at call time, so the radius must be set first.
        mMagnifierSrcRect = new Rect(0, 0, mMagnifierRadius * 2, mMagnifierRadius * 2);
        mMagnifierRect = new Rect();
    }

    private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps the area outside the circle transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);//创建一个同等大小透明的bitmap画布
        Canvas canvas = new Canvas(output);//将output转换成canvas画布，后边的工作都是在画布上进行
        int color = 0xFF424242; //画圆画笔的颜色，最后是画在bitmap上的
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);   //设置画笔的锯齿效果
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int centerx = bitmap.getWidth() / 2;
        int centery = bitmap.getHeight() / 2;
        //按圆形路径裁剪画布
        float roundPx = bitmap.getWidth() / 2 - 8;
        Path path = new Path();
        path.reset();
        path.addCircle(centerx, centery, roundPx, Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, rect, rect, paint); //将正方形的bitmap以rect的尺寸画在裁剪后的画布上
        return output;
    }

    /**
     * The smaller axis ratio makes the image-pixel rect fit the view on both axes. The 0.67 factor
     * makes it fill about two thirds, and the result is capped at mMaxScale. For example, a 100x50
     * rect in a 1000x2000 view gives 10 * 0.67 = 6.7, capped to 6.0. A zero-size rect gives
     * Infinity, which the cap also turns into mMaxScale.
     */
    private float getFitScaleWithRect(RectF rect){
        float dstscale;
        if(mViewWidth / rect.width() < mViewHeight / rect.height())
            dstscale = mViewWidth / rect.width();
        else
            dstscale = mViewHeight / rect.height();

        dstscale *= 0.67f; //默认图片占脸部的2/3

        if(mMaxScale < dstscale)
            dstscale = mMaxScale;

        return dstscale;
    }

    private float getFitScaleWithRect2(RectF rect){
        float dstscale;
        if(mViewWidth / rect.width() < mViewHeight / rect.height())
            dstscale = mViewWidth / rect.width();
        else
            dstscale = mViewHeight / rect.height();
        dstscale *= 0.8f;
        if(mMaxScale < dstscale)
            dstscale = mMaxScale;
        return dstscale;
    }

    private RectF changeSrcRectToViewRect(RectF rect){
        RectF rectTmp = new RectF();
        rectTmp.left = transCoordOriImageToViewX(rect.left);
        rectTmp.right = transCoordOriImageToViewX(rect.right);
        rectTmp.top = transCoordOriImageToViewY(rect.top);
        rectTmp.bottom = transCoordOriImageToViewY(rect.bottom);

        return rectTmp;
    }

    /**
     * The face box spans every landmark from index 0 to 17. The other boxes use the same index
     * ranges that setDecetePoint assigns to each part.
     */
    private void calcAllPartsRects(){
        PointF point = new PointF();

        point.set(getMin(0, 17, mDetectPoints));
        mFacePartFace.left = point.x;
        mFacePartFace.top = point.y;
        point.set(getMax(0, 17, mDetectPoints));
        mFacePartFace.right = point.x;
        mFacePartFace.bottom = point.y;

        point.set(getMin(2, 5, mDetectPoints));
        mFacePartLeftEye.left = point.x;
        mFacePartLeftEye.top = point.y;
        point.set(getMax(2, 5, mDetectPoints));
        mFacePartLeftEye.right = point.x;
        mFacePartLeftEye.bottom = point.y;

        point.set(getMin(6, 9, mDetectPoints));
        mFacePartRightEye.left = point.x;
        mFacePartRightEye.top = point.y;
        point.set(getMax(6, 9, mDetectPoints));
        mFacePartRightEye.right = point.x;
        mFacePartRightEye.bottom = point.y;

        point.set(getMin(10, 11, mDetectPoints));
        mFacePartNose.left = point.x;
        mFacePartNose.top = point.y;
        point.set(getMax(10, 11, mDetectPoints));
        mFacePartNose.right = point.x;
        mFacePartNose.bottom = point.y;

        point.set(getMin(12, 17, mDetectPoints));
        mFacePartMouth.left= point.x;
        mFacePartMouth.top= point.y;
        point.set(getMax(12, 17, mDetectPoints));
        mFacePartMouth.right= point.x;
        mFacePartMouth.bottom = point.y;
    }

    public boolean isEnableGestureDetector(){
        return mEnableGestureDetector;
    }

    public void setEnableGestureDetector(boolean enable){
        mEnableGestureDetector = enable;
    }

    public void setFaceBackground(int color){
        //暂时无用
    }

    /**
     * Read only by initFaceView and resetFaceBitmap, and overridden there whenever landmarks are
     * prepared.
     */
    public void setNeedFitInImage(boolean need){
        mNeedFitInImage = need;
    }

    /**
     * When false, onDrag returns false and a double-tap toggles fit-out and fit-in around the
     * tapped point.
     */
    public void setShowMagnifier(boolean show){
        mShowMagnifier = show;
    }

    /**
     * Recomputes the layout at once from the current size without changing mState. Unlike
     * initFaceView, the face-box scale is not raised to fit-out here. A null bitmap is stored,
     * nothing is laid out, and onDraw then skips the face.
     */
    public void resetFaceBitmap(Bitmap bitmap){
        mFaceBitmap = bitmap;
        if(mFaceBitmap != null){
            mFaceBitmapWidth = mFaceBitmap.getWidth();
            mFaceBitmapHeight = mFaceBitmap.getHeight();

            mViewWidth = getWidth();
            mViewHeight = getHeight();

            mFitInScale = fitView(mFaceBitmap, true);
            mFitOutScale = fitView(mFaceBitmap, false);

            if(mNeedFitInImage)
                mFaceScale = mFitInScale;
            else
                mFaceScale = mFitOutScale;
            if(mDetectPointsPrepared){
                updataAllDetectPointsViewCoord();

                mFaceScale = this.getFitScaleWithRect(mFacePartFace);         //按脸部适配
                mFaceRect.left = mViewWidth / 2 - mFaceBitmapWidth / 2 * mFaceScale;
                mFaceRect.top = mViewHeight / 2 - mFaceBitmapHeight / 2 * mFaceScale;
                mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale;
                mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;

                float faceCenterViewX = transCoordOriImageToViewX(mFacePartFace.centerX());
                float faceCenterViewY = transCoordOriImageToViewY(mFacePartFace.centerY());
                float[] realXY = new float[2];
                getRealPanDistance(mFaceRect, mFaceScale, faceCenterViewX, faceCenterViewY, mViewWidth / 2.0f, mViewHeight / 2.0f, realXY);
                mFaceRect.left += realXY[0];
                mFaceRect.top += realXY[1];
                mFaceRect.right += realXY[0];
                mFaceRect.bottom += realXY[1];
            }
            else{
                mFaceRect.left = mViewWidth / 2 - mFaceBitmapWidth / 2 * mFaceScale;
                mFaceRect.top = mViewHeight / 2 - mFaceBitmapHeight / 2 * mFaceScale;
                mFaceRect.right = mFaceRect.left + mFaceBitmapWidth * mFaceScale;
                mFaceRect.bottom = mFaceRect.top + mFaceBitmapHeight * mFaceScale;
            }

            if(mShowMagnifier){

            }
        }
        invalidate();
    }
}
