/*
 * Draws a pull-to-refresh header: a parabola across the bounds whose middle drops as the parent is
 * pulled, with an image and a label under its apex. The host supplies scroll through
 * setParentScrollY and drives the state with postRefresh, refreshing and reset. onDraw reads those
 * fields to show the pull image, the release image, or a cycle of seven animation frames. Each
 * draw in the refreshing state advances a counter, so the animation moves only as often as the
 * drawable is redrawn.
 */
package com.raldavik.fancydrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹簧效果 Drawable
 */
public class SpringDrawable extends FancyDrawable {

	// 刷新动画相关状态
	private static final int STATUS_REFRESH_PRE = 0;
	/**
	 * The states are consecutive ints so onDraw can switch on them.
	 */
	private static final int STATUS_REFRESH_POST = STATUS_REFRESH_PRE + 1;
	private static final int STATUS_REFRESHING = STATUS_REFRESH_POST + 1;

	private Paint curvePaint; // 画工具
	private Path curvePath; // 曲线路径
	private int defaultParentScrollY; // 默认起始的ScrollY
	private Drawable refreshingPost; // "释放"刷新大图
	private Drawable refreshingPre; // "下拉"刷新大图
	private Rect refreshBound;
	private int status; // 动画刷新状态
	private int parentScrollY;
	private View parent;

	private int textSize;
	private Paint paintText;

	private int startX;
	private int startY;
	private int controlX;
	private int controlY;
	private int endX;
	private int endY;
	
	/**
	 * index picks the frame and indexCount counts draws; index advances once per four draws.
	 */
	int index = 0;//默认帧索引
	int frameNumber = 0;//总帧数
	int indexCount = 0;
	private List<Drawable> refreshings = new ArrayList<Drawable>();
	private static final int DEFAULT_PADDING_BOTTOM = 60; //距离底部高度
	private static final int DEFAULT_PADDING_TOP = 50;


	public SpringDrawable(Context context) {
		Resources re = context.getResources();
		refreshingPre = re.getDrawable(R.drawable.refreshing_pre);
		refreshingPost = re.getDrawable(R.drawable.refreshing_post);
		textSize = re.getDimensionPixelSize(R.dimen.text_size);
		refreshings.add(re.getDrawable(R.drawable.anim_1));
		refreshings.add(re.getDrawable(R.drawable.anim_2));
		refreshings.add(re.getDrawable(R.drawable.anim_3));
		refreshings.add(re.getDrawable(R.drawable.anim_4));
		refreshings.add(re.getDrawable(R.drawable.anim_5));
		refreshings.add(re.getDrawable(R.drawable.anim_6));
		refreshings.add(re.getDrawable(R.drawable.anim_7));
		frameNumber = refreshings.size();
		status = STATUS_REFRESH_PRE;

		curvePaint = new Paint();
		curvePaint.setColor(Color.DKGRAY);
		curvePaint.setAntiAlias(true);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setStrokeWidth(3);

		paintText = new Paint();
		paintText.setColor(Color.DKGRAY);
		paintText.setAntiAlias(true);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setStrokeWidth(1);
		paintText.setTextSize(textSize);

		curvePath = new Path();
		refreshBound = new Rect();
	}

	public void setParent(View v) {
		this.parent = v;
	}

	public void setDefaultParentScrollY(int defaultY) {
		defaultParentScrollY = defaultY;
	}

	private void updateParentScroll() {
		if (parent != null && parent.getParent() != null) {
			View v = (View) parent.getParent();
			parentScrollY = v.getScrollY();
		}
	}
	
	

	@Override
	public void onDraw(Canvas canvas) {
		int width = getBounds().width();
		int height = getBounds().height();
		// Nothing is drawn once the scroll rises above the default value.
		if (parentScrollY <= defaultParentScrollY) {
			startX = 0;
			startY = 0;
			endX = width;
			endY = 0;
			controlX = width / 2;
			// With scroll -100 this gives 40, so the apex sits 40 px from the curve's ends.
			controlY = Math.abs(parentScrollY)  -DEFAULT_PADDING_BOTTOM;
			curvePath.reset();
			// Curve points are shifted by height plus scroll. For a negative scroll s the apex
			// lands at height + (|s| - 60) + s = height - 60, the same line as the image bottom,
			// however far the view is pulled.
			curvePath.moveTo(startX, height + startY + parentScrollY);
			
			// Steps of half a pixel from 0 to width keep the line smooth; the y value is truncated
			// to int first.
			for (float i = startX; i < endX + 0.5f; i += 0.5f) {
				float x = i;
				float y = (int) getY(x, startX, startY, controlX, controlY, endX, endY);
				y = height + y + parentScrollY;
				curvePath.lineTo(x, y);
			}
			

			canvas.drawPath(curvePath, curvePaint);

			int pSpringDrawableMargin = 0;
			int pSpringDrawableWidth = refreshingPre
					.getIntrinsicWidth();
			int pSpringDrawableHeight = refreshingPre
					.getIntrinsicHeight();

			// Centres the image on the apex horizontally and sets its bottom 60 px above the
			// bounds' bottom.
			int l = (controlX - pSpringDrawableWidth / 2);
			int r = (controlX + pSpringDrawableWidth / 2);
			int t = height - (pSpringDrawableHeight + pSpringDrawableMargin) - DEFAULT_PADDING_BOTTOM;
			int b = (height - pSpringDrawableMargin)  - DEFAULT_PADDING_BOTTOM;
			refreshBound.set(l, t, r, b);

			String text = null;
			switch (status) {
			case STATUS_REFRESH_PRE:
				refreshingPre
						.setBounds(refreshBound);
				refreshingPre.draw(canvas);
				text = "下拉刷新";
				break;
			case STATUS_REFRESH_POST:
				refreshingPost
						.setBounds(refreshBound);
				refreshingPost.draw(canvas);
				text = "释放刷新";
				break;
			case STATUS_REFRESHING:
				text = "正在加载";
				// Modulo over the seven frames loops the animation, and reset returns index to the
				// first frame.
				Drawable refreashing = refreshings.get(index % frameNumber);
				refreashing.setBounds(refreshBound);
				refreashing.draw(canvas);
				indexCount++;
				if(indexCount % 4 == 0){
					index ++;
				}
				break;
			}
			// The label is centred on controlX with its baseline 16 px above the bottom.
			int fontWidth = (int) paintText.measureText(text);

			canvas.drawText(text, controlX - (fontWidth / 2),
					height - 16, paintText);

		}
	}

	/**
	 * Fits the parabola through (x2,y2), (x3,y3) and (x4,y4) and evaluates it at x1. With width
	 * 200 and controlY 40, a = -0.004, b = 0.8 and c = 0, giving 40 at x = 100. A zero width makes
	 * the denominators zero.
	 */
	private float getY(float x1, float x2, float y2, float x3, float y3,
			float x4, float y4) {
		float a = ((x3 - x4) * y2 + (x4 - x2) * y3 + (x2 - x3) * y4)
				/ (x2 * x2 * (x3 - x4) + x3 * x3 * (x4 - x2) + x4 * x4
						* (x2 - x3));
		float b = ((y2 - y3) / (x2 - x3)) - (x2 + x3) * a;
		float c = y2 - x2 * x2 * a - x2 * b;
		return a * x1 * x1 + b * x1 + c;
	}

	/**
	 * Only the vertical scroll is kept; x is ignored.
	 */
	public void setParentScrollY(int x, int y) {
		parentScrollY = y;
	}

	public void refreshing() {
		status = STATUS_REFRESHING;
	}
	
	public void postRefresh(){
		status = STATUS_REFRESH_POST;
	}
	
	/**
	 * Only index restarts; indexCount keeps counting, so the first frame change after a reset can
	 * come sooner than four draws.
	 */
	public void reset(){
		status = STATUS_REFRESH_PRE;
		index = 0;
	}

	/**
	 * 获取下拉刷新高度
	 */
	public int getRefreshingHeight() {
			// Image height plus the 60 px bottom and 50 px top paddings.
			return refreshingPre.getIntrinsicHeight()+DEFAULT_PADDING_BOTTOM + DEFAULT_PADDING_TOP;
	}

}
