/*
 * Scroll view that lets its first child be dragged at a third of the finger's travel while the
 * scroll sits at the top or bottom, then snaps it back to its saved bounds on release.
 * CustomViewAction slots are driven by touches: slot 0 shows while moving and hides on release,
 * slot 1 does the reverse, and slot 2 shows on release only after real movement. Up and move
 * events read slots 0 to 2, so at least three entries must be added first.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class UserScrollView extends ScrollView {
	private View childView;
	private int previousY = 0;
	private int startY = 0;
	private int currentY = 0;
	private int deltaY = 0;
	private boolean hasMooved;
	private Rect topRect = new Rect();
	private List<CustomViewAction> customViewActions = new ArrayList<CustomViewAction>();
	public UserScrollView(Context context) {
		super(context);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	public UserScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	public UserScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	public void addAnim(CustomViewAction customViewAction){
		// null 也会加入，作为占位
		if (customViewAction!=null && customViewActions.contains(customViewAction)) {
			// A non-null action that is already in the list is not appended a second time.
			return;
		}
		customViewActions.add(customViewAction);
	}
	
	public void setAnim(int index,CustomViewAction customViewAction){
		if (customViewActions==null) {
			return;
		}
		if (customViewAction==null) {
			return;
		}
		// On an empty list the action is appended whatever the index; otherwise an index at or
		// past the end is ignored rather than growing the list.
		if(customViewActions.size()==0){
			customViewActions.add(customViewAction);
			return;
		}
		if (index<customViewActions.size()) {
			customViewActions.set(index, customViewAction);
		}
	}
	
	public void removeAnim(CustomViewAction customViewAction){
		if (customViewActions==null) {
			return;
		}
		if (customViewAction==null) {
			return;
		}
		if (!customViewActions.contains(customViewAction)) {
			return;
		}
		customViewActions.remove(customViewAction);
	}

	public void clearAnim(){
		if (customViewActions == null) {
			return;
		}
		customViewActions.clear();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			// The child is captured only after inflation, so a view built in code keeps childView
			// null and passes every touch straight to ScrollView.
			childView = getChildAt(0);
		}
	}

	public List<CustomViewAction> getCustomViewActions(){
		return customViewActions;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(childView == null) return super.dispatchTouchEvent(ev);
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getY();
			previousY = startY;
			break;
		case MotionEvent.ACTION_UP:
			if (!topRect.isEmpty()) {
				upDownMoveAnimation();
				childView.layout(topRect.left, topRect.top, topRect.right, topRect.bottom);
			}
			if (customViewActions.get(0) != null) {
				customViewActions.get(0).hideAnim();
			}
			if (customViewActions.get(1) != null) {
				customViewActions.get(1).showAnim();
			}
			if (customViewActions.get(2) != null && hasMooved) {
				customViewActions.get(2).showAnim();
			}
			startY = 0;
			currentY = 0;
			hasMooved = false;
			topRect.setEmpty();
			break;
		case MotionEvent.ACTION_MOVE:
			if (customViewActions.get(1) != null) {
				customViewActions.get(1).hideAnim();
			}
			if (customViewActions.get(0)!=null) {
				customViewActions.get(0).showAnim();
			}
			currentY = (int) ev.getY();
			// Positive when the finger moves up. Going from y 200 to 230 gives -30, and the child
			// then shifts down by 10 px; integer division means steps under 3 px do not move it.
			deltaY = previousY - currentY;
			previousY = currentY;
			if (Math.abs(deltaY) != 0) {
				hasMooved = true;
			}
			//既未到顶也未到底时不拖动子视图
			if(getScrollY() != 0 && childView.getMeasuredHeight() - getHeight() > getScrollY()) {
				break;
			} 
			//到顶或到底时拖动子视图
			if(topRect.isEmpty()){
				// Saved only on the first dragging move of a gesture, so release restores the
				// pre-drag bounds.
				topRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
			}
			childView.layout(childView.getLeft(), childView.getTop() - deltaY / 3, childView.getRight(), childView.getBottom() - deltaY / 3);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	private void upDownMoveAnimation() {
		// Animates over 100 ms at a steady rate, with Y values running from the child's dragged
		// top to its saved top; the layout call that follows puts the child back at its saved
		// bounds.
		TranslateAnimation animation = new TranslateAnimation(0, 0, childView.getTop(), topRect.top);
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		childView.setAnimation(animation);
	}
}
