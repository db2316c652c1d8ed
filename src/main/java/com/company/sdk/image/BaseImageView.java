/*
 * An ImageView that can pin its measured size to a box, derive one side from the drawable's aspect
 * ratio, and draw its bitmap as a circle or rounded rectangle through a cached BitmapShader.
 * Layout attributes are read in the attribute constructors and go through the same setters callers
 * use. setBoxDimen seeds the box, setImageDrawable turns it into mWidth and mHeight, and onMeasure
 * forces those as exact sizes. In circle or corner mode onDraw goes through customDraw, which
 * relies on setupCustomPaint to build the shader; the shader is cleared when the image changes, so
 * it is rebuilt from the new bitmap. Otherwise the base drawing runs, with an optional inset
 * border.
 */
package com.company.sdk.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.company.sdk.R;
import com.raldavik.cornerstone.utils.SLog;

import io.github.galvodex.droidfix.AntilazyLoad;

public class BaseImageView extends ImageView {
	protected Animation mAnim;
	protected int mDefaultImageId;
	protected int mErrorImageId;
	protected Paint mPaint;
	protected BitmapShader mBitmapShader;
	protected Matrix mMatrix;
	private String mLogtag;
	/**
	 * Requested box; a zero on one axis means that side is derived from the drawable in
	 * setImageDrawable.
	 */
	private int mImageboxWidth;
	private int mImageboxHeight;
	/**
	 * Size forced in onMeasure, only when both are nonzero.
	 */
	private int mWidth;
	private int mHeight;
	private boolean mShowAsCircle;
	/**
	 * Radius in bitmap pixels, because customDraw scales the canvas first; above zero, or with
	 * mShowAsCircle, onDraw takes the customDraw path.
	 */
	private float mRoundCorner = 0;
	protected RectF mRect;
	protected float mInnerShadowWidth = 0;
	protected int mInnerShadowColor = Color.parseColor("#eeeeee");
	private OnDimenChangeListener mOnDimenChangeListener;

	public void setLogtag(String logtag) {
		mLogtag = logtag;
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseCustomAttrs(context, attrs);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseCustomAttrs(context, attrs);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public BaseImageView(Context context) {
		super(context);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public void setRadius(float f) {
		// Non-positive values are ignored; setRoundCorner stores any value and does not
		// invalidate.
		if (f > 0) {
			mRoundCorner = f;
			invalidate();
		}

	}

	public final Paint getPaint() {
		return mPaint;
	}

	public void setErrorImageId(int errorImageId) {
		mErrorImageId = errorImageId;
	}

	public void setDefaultImageId(int defaultImageId) {
		this.mDefaultImageId = defaultImageId;
		// Shows the image at once, so circle or corner settings must already be set for the bitmap
		// path to be chosen.
		showDefaultImage();
	}

	public void setBoxDimen(int boxWidth, int boxHeight) {
		if (mLogtag != null) {
			SLog.i(mLogtag, "setBoxDimen,boxWidth-->" + boxWidth
					+ ",boxHeight-->" + boxHeight);
		}
		mImageboxWidth = boxWidth;
		mImageboxHeight = boxHeight;
		// Seeds the forced size; a zero axis is filled in by the next setImageDrawable. No
		// relayout is requested here.
		mWidth = boxWidth;
		mHeight = boxHeight;

	}

	/**
	 * Order matters: setDefaultImageId shows the default image immediately, so showAsCircle and
	 * roundCorners are applied before it.
	 */
	private void parseCustomAttrs(Context context, AttributeSet attrs) {
		if (context != null && attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.BaseImageView);
			try {
				int errorImageId = array.getResourceId(
						R.styleable.BaseImageView_errorImage, 0);
				setErrorImageId(errorImageId);
				int animResId = array.getResourceId(
						R.styleable.BaseImageView_animResId, 0);
				setAnimId(animResId);
				boolean showAsCircle = array.getBoolean(
						R.styleable.BaseImageView_showAsCircle, false);
				setShowAsCircle(showAsCircle);
				float roundCorner = array.getDimension(
						R.styleable.BaseImageView_roundCorners, 0);
				setRoundCorner(roundCorner);
				int defaultImageId = array.getResourceId(
						R.styleable.BaseImageView_defaultImage, 0);
				setDefaultImageId(defaultImageId);
				float innerShadowWidth = array
						.getDimension(
								R.styleable.BaseImageView_innerShadowWidth, 0);
				setInnerShadowWidth(innerShadowWidth);
				int innerShadowColor = array
						.getColor(
								R.styleable.BaseImageView_innerShadowColor,
								mInnerShadowColor);
				setInnerShadowColor(innerShadowColor);
			} finally {
				// Recycled in finally so the TypedArray is released even if a setter throws.
				array.recycle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With either side zero the parent's specs pass through unchanged.
		if (mWidth != 0 && mHeight != 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth,
					MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Without a box, mWidth and mHeight keep their values.
		if (drawable != null && (mImageboxWidth != 0 || mImageboxHeight != 0)) {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			if (mLogtag != null) {
				SLog.i(mLogtag, "setImageDrawable,mImageboxWidth-->"
						+ mImageboxWidth + ",mImageboxHeight-->"
						+ mImageboxHeight + "w-->" + w + ",h-->" + h);
			}
			// Height is fixed and width follows the ratio: box height 200, drawable 300x150, gives
			// width 200*300/150 = 400.
			if (mImageboxWidth == 0 && h > 0) {
				mHeight = mImageboxHeight;
				mWidth = mHeight * w / h;
			} else if (mImageboxHeight == 0 && w > 0) {
				// Width is fixed and height follows: box width 200, drawable 400x100, gives height
				// 200*100/400 = 50.
				mWidth = mImageboxWidth;
				mHeight = mWidth * h / w;
			} else {
				// Also reached when the needed intrinsic size is not positive; one side may then
				// stay zero and onMeasure stops forcing.
				mWidth = mImageboxWidth;
				mHeight = mImageboxHeight;
			}
		} else {
			if (mLogtag != null) {
				SLog.i(mLogtag, "mImageboxWidth-->" + mImageboxWidth
						+ ",mImageboxHeight-->" + mImageboxHeight
						+ "drawable-->" + drawable);
			}
		}

		if (mRoundCorner > 0 || mShowAsCircle) {
			// Drops the shader built for the old bitmap so setupCustomPaint rebuilds it on the
			// next draw.
			if (drawable != getDrawable()) {
				mBitmapShader = null;
			}
		}
		// A null drawable falls back to the default resource when one is set.
		if (drawable == null && mDefaultImageId != 0) {
			super.setImageResource(mDefaultImageId);
		} else {
			super.setImageDrawable(drawable);
		}
		if (mLogtag != null) {
			SLog.i(mLogtag, "setImageDrawable,width-->" + mWidth + ",height-->"
					+ mHeight);
		}
		// Notified only once both derived sides are positive.
		if (mOnDimenChangeListener != null & mWidth > 0 & mHeight > 0) {
			mOnDimenChangeListener.onDimenChange(mWidth, mHeight);
		}

	}

	public void setInnerShadowWidth(float innerShadowWidth) {
		mInnerShadowWidth = innerShadowWidth;
	}

	public void setInnerShadowColor(int innerShadowColor) {
		mInnerShadowColor = innerShadowColor;
	}

	protected void onDraw(Canvas canvas) {
		if (getWidth() > 0 && getHeight() > 0) {
			if (mRoundCorner > 0 || mShowAsCircle) {
					customDraw(canvas);
			
			} else {
				super.onDraw(canvas);
				// In circle or corner mode no border is drawn.
				if (mInnerShadowWidth > 0) {
					// mPaint is shared with the shader path and is configured here only when null,
					// so later width or color setters don't change an existing paint.
					if (mPaint == null) {
						mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						mPaint.setStyle(Paint.Style.STROKE);// 设置空心
						mPaint.setStrokeWidth(mInnerShadowWidth);// 边框宽度
						mPaint.setColor(mInnerShadowColor);// 边框颜色
					}
					// The stroke is centred on the rectangle, so insetting by half keeps it
					// inside: width 4 insets by 2 and the stroke covers 0 to 4.
					float margin = mInnerShadowWidth / 2;
					canvas.drawRect(margin, margin, getWidth() - margin,
							getHeight() - margin, mPaint);
				}
			}
		}
	}

	/**
	 * Draws the bitmap through the shader paint, clipped to a circle or a
	 * rounded rectangle.
	 */
	protected void customDraw(Canvas canvas) {
		// Nothing is drawn when the shader can't be built.
		if (setupCustomPaint()) {
			int availableWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();
			int availableHeight = getHeight() - getPaddingTop()
					- getPaddingBottom();
			Bitmap bitmap = getBackupBitmap();
			if (bitmap != null) {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				if (mMatrix == null) {
					mMatrix = new Matrix();
				} else {
					mMatrix.reset();
				}
				// Aspect ratios are compared by cross-multiplying, with no division. Bitmap
				// 400x200 in a 100x100 area: 40000 > 20000, so scale = 100/200 = 0.5 and the drawn
				// width overflows.
				float scale;
				// Fit to height.
				if (bitmapWidth * availableHeight > bitmapHeight
						* availableWidth) {
					scale = (float) availableHeight / (float) bitmapHeight;
				}
				// Fit to width.
				else {
					scale = (float) availableWidth / (float) bitmapWidth;
				}

				mMatrix.setScale(scale, scale);
				int saveCount = canvas.getSaveCount();
				canvas.save();
				canvas.concat(mMatrix);
				// Applied after the scale, so padding is divided by it to land in screen pixels.
				canvas.translate(getPaddingLeft()/scale, getPaddingTop()/scale);   

				if (mShowAsCircle) {
					// Centre and radius are in bitmap pixels: in the example above, radius 100
					// appears as 50 on screen.
					canvas.drawCircle(bitmapWidth / 2f, bitmapHeight / 2f,
							(bitmapWidth > bitmapHeight ? bitmapHeight
									: bitmapWidth) / 2f, mPaint);
				} else {
					if (mRect == null) {
						mRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
					} else {
						mRect.set(0, 0, bitmapWidth, bitmapHeight);
					}
					// The radius is scaled too: 20 at scale 0.5 shows as 10.
					canvas.drawRoundRect(mRect, mRoundCorner, mRoundCorner,
							mPaint);
				}
				// Undoes the scale and translate so later drawing is unaffected.
				canvas.restoreToCount(saveCount);
			}
		}
	}

	private boolean setupCustomPaint() {
		boolean canvasOk = true;
		// Built once and reused until mBitmapShader is cleared.
		if (mBitmapShader == null) {
			Bitmap bitmap = getBackupBitmap();
			int availableWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();
			int availableHeight = getHeight() - getPaddingTop()
					- getPaddingBottom();
			// No bitmap, or padding that leaves no room, means no shader.
			if (bitmap == null || availableWidth <= 0 || availableHeight <= 0) {
				canvasOk = false;
			} else {
				mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				if (mPaint == null) {
					mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				}
				mPaint.setShader(mBitmapShader);
			}
		}
		return canvasOk;
	}

	protected Bitmap getBackupBitmap() {
		Bitmap bitmap = null;
		// Any other drawable type gives null, so circle or corner mode draws nothing for it.
		if (getDrawable() instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		}
		return bitmap;
	}

	public void setShowAsCircle(boolean showAsCircle) {
		this.mShowAsCircle = showAsCircle;
	}

	public void setRoundCorner(float roundCorner) {
		mRoundCorner = roundCorner;
	}

	public void setAnimId(int animId) {
		// Zero keeps the previous animation.
		if (animId != 0) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
			setAnim(anim);
		}
	}

	public void setAnim(Animation anim) {
		mAnim = anim;
	}

	public void onLoadFail(boolean isBackground) {
		if (mErrorImageId != 0) {
			if (isBackground) {
				setBackgroundResource(mErrorImageId);
			} else {
				// Cleared so the error image gets a fresh shader.
				mBitmapShader = null;
				setImageResource(mErrorImageId);
			}
		}
	}

	public void showDefaultImage() {
		if (mDefaultImageId != 0) {
			// Decoded to a bitmap so getBackupBitmap finds a BitmapDrawable for the shader path.
			if (mShowAsCircle || (mRoundCorner > 0)) {
				setImageBitmap(BitmapFactory.decodeResource(getResources(),
						mDefaultImageId));
			} else {
				setImageResource(mDefaultImageId);
			}
		} else {
			// With no default set, this clears the image.
			setImageDrawable(null);
		}
	}

	public void setOnDimenChangeListener(
			OnDimenChangeListener onDimenChangeListener) {
		this.mOnDimenChangeListener = onDimenChangeListener;
	}

	/**
	 * Receives the derived size after each setImageDrawable that yields positive sides.
	 */
	public static interface OnDimenChangeListener {
		public void onDimenChange(int width, int height);
	}
}
