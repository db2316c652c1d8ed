/*
 * Draws a divider background and records a size that serves as its intrinsic size. The divider
 * drawable fills the bounds. When visible, one-pixel strips in the upper and lower colours edge
 * its top and bottom. When hidden, the upper colour covers the top half and the divider is drawn
 * over it.
 */
package com.melteno.garsabex.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DividerDrawable extends Drawable {
	/**
	 * draw reads all three without null checks. Call setDivider or setDividerColor, setUpperColor
	 * and setBlowColor before the first draw.
	 */
	private Drawable mDivider, mUpperColor, mBlowColor;
	private int mWidth, mHeight;
	/**
	 * Selects which draw path runs; setVisible flips it and requests a redraw.
	 */
	private boolean mVisible = true; 

	public DividerDrawable() {
		// Boolean.FALSE unboxes to false, so the print never runs and only the class reference
		// remains.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public void setDivider(Drawable divider) {
		if (divider == null) {
			throw new RuntimeException("DividerDrawable init exception, divider drawable is null");
		}
		mDivider = divider;
		int width = mDivider.getIntrinsicWidth(), height = mDivider.getIntrinsicHeight();
		// A drawable with no intrinsic width, such as a ColorDrawable, reports -1, so the
		// divider's current bounds width is used instead.
		mWidth = width > 0 ? width : mDivider.getBounds().width();
		mHeight = height > 0 ? height : mDivider.getBounds().height();
	}

	public void setDividerColor(int color) {
		mDivider = new ColorDrawable(color);
	}
	
	public void setUpperColor(int color) {
		mUpperColor = new ColorDrawable(color);
	}
	
	public void setBlowColor(int color) {
		mBlowColor = new ColorDrawable(color);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds(); 
		if (mVisible) {
			mDivider.setBounds(r.left, r.top, r.right, r.bottom);
			mDivider.draw(canvas);
			// The top strip is one pixel tall; for bounds top 10 it covers rows 10 to 11.
			mUpperColor.setBounds(r.left, r.top, r.right, r.top + 1);
			mUpperColor.draw(canvas);
			mBlowColor.setBounds(r.left, r.bottom - 1, r.right, r.bottom);
			mBlowColor.draw(canvas);
		} else {
			// This rectangle starts at 0,0 and ignores the bounds offset.
			mUpperColor.setBounds(0, 0, r.width(), r.height()/2);
			mUpperColor.draw(canvas);
			mDivider.setBounds(r);
			mDivider.draw(canvas);
		}
		
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public int getIntrinsicWidth() {
		// Falls back to the current bounds when no positive size is stored.
		return mWidth > 0 ? mWidth : getBounds().width();
    }
	
	@Override
	public int getIntrinsicHeight() {
		return mHeight > 0 ? mHeight : getBounds().height();
    }
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Every setBounds call overwrites the stored size, so the intrinsic size follows the
		// latest bounds.
		mWidth = right - left;
		mHeight = bottom - top;
	}
	
	public void setWidth(int width) {
		mWidth = width;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		invalidateSelf();
	}
}
