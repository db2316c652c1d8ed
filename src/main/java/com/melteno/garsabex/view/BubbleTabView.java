/*
 * Shows one selectable item whose own index is compared with a shared selected index. When they
 * match, the icon gets the selected drawable and the label the selected color, and an icon
 * animation can play; otherwise the unselected style is applied. The icon, label and badge views
 * are found among the children as they are added. Styles and the index come from XML attributes.
 * The badge shows while the counts stored per key add up to more than zero, and it is recomputed
 * on every count change.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.HashMap;
import java.util.Set;

public class BubbleTabView extends RelativeLayout {
    private ImageView tabIcon;
    private TextView tabText;
    private RelativeLayout tabPoint;
    /**
     * Own position to match against the selected index; it is -1 when the attribute is absent, so
     * it never matches a non-negative selection.
     */
    private int index;

    private Drawable selectedTabDrawable;
    private Drawable unSelectedTabDrawable;
    private int selectedTextColor;
    private int unSelectedTextColor;
    /**
     * Last index passed to onSelected, starting at 0; reapplied without animation on every attach.
     */
    private int selectedIndex;
    private AnimationSet mHomeAnimationSet;
    private Context mContext;
    public static final String UPDATEAPP = "UPDATEAPP";
    /**
     * Badge counts per key; only UPDATEAPP is ever stored.
     */
    private HashMap<String, Integer> tabPointNums = new HashMap<String, Integer>();


    /**
     * Unlike the other constructors, this one reads no attributes and builds no animation set, so
     * index stays 0 and the drawables stay null.
     */
    public BubbleTabView(Context context) {
        super(context);
        // Boolean.FALSE unboxes to false, so the print never runs; the block only places a
        // reference to AntilazyLoad here. The same block recurs below.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public BubbleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAttribute(context, attrs);
        setupView(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public BubbleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttribute(context, attrs);
        setupView(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void setupAttribute(Context context, AttributeSet attrs) {
        // Values are read by position in the styleable array: 0 index, 1 and 2 the selected and
        // unselected drawables, 3 and 4 the text colors, which default to white.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleTabView);
        selectedTabDrawable = typedArray.getDrawable(1);
        unSelectedTabDrawable = typedArray.getDrawable(2);
        selectedTextColor = typedArray.getColor(3, Color.WHITE);
        unSelectedTextColor = typedArray.getColor(4, Color.WHITE);
        index = typedArray.getInteger(0, -1);
        typedArray.recycle();
    }

    private void setupView(Context context) {
        mContext = context;
        // initAnimation loads resources through mContext, so the assignment must come first.
        initAnimation();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before any onSelected call the stored index is 0, so only the item with index 0 shows as
        // selected.
        onSelected(selectedIndex, false);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                tabIcon = (ImageView) view;
            } else if (view instanceof TextView) {
                tabText = (TextView) view;
            } else if (view instanceof RelativeLayout) {
                tabPoint = (RelativeLayout) view;
            }
        }
    }

    public void onSelected(int index, boolean animation) {
        // Stored even when it is another item's index, so a later attach restores the right style.
        selectedIndex = index;
        if (index == getIndex()) {
            if (tabIcon != null) {
                tabIcon.setImageDrawable(selectedTabDrawable);
                if (animation) {
                    tabIcon.startAnimation(mHomeAnimationSet);
                }
            }
            if (tabText != null) {
                tabText.setTextColor(selectedTextColor);
            }
        } else {
            if (tabIcon != null) {
                tabIcon.setImageDrawable(unSelectedTabDrawable);
            }
            if (tabText != null) {
                tabText.setTextColor(unSelectedTextColor);
            }
        }
    }

    public void onSelected(int index) {
        onSelected(index, true);
    }

    /**
     * A parabola that is 0 at both ends and 1 at the midpoint: input 0.25 gives -4 × 0.0625 + 1 =
     * 0.75, so a scale driven by it returns to its start.
     */
    Interpolator interpolator = new Interpolator() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public float getInterpolation(float input) {
            float result = -4 * (input  - 0.5f) * (input  - 0.5f) + 1;
            return result;
        }
    };

    private void initAnimation() {
        Animation rotateAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.home_icon_rotate);
        Animation scaleAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.home_icon_scale);
        // Rotation starts at once, the first scale after 300 ms and the second after 800 ms.
        scaleAnimation.setStartOffset(300);
        scaleAnimation.setInterpolator(interpolator);
        Animation scaleAnimation1 = AnimationUtils
                .loadAnimation(mContext, R.anim.home_icon_scale1);
        scaleAnimation1.setStartOffset(800);
        scaleAnimation1.setInterpolator(interpolator);
        // Passing false lets each child keep its own interpolator.
        mHomeAnimationSet = new AnimationSet(false);
        mHomeAnimationSet.addAnimation(rotateAnimation);
        mHomeAnimationSet.addAnimation(scaleAnimation);
        mHomeAnimationSet.addAnimation(scaleAnimation1);
    }

    public void setRedPoint(String which, int num) {
        // Other keys leave the map unchanged, but the badge is still refreshed; a null key throws
        // NullPointerException in the string switch.
        switch (which) {
            case UPDATEAPP:
                tabPointNums.put(which, num);
                break;
        }
        updateRedPointView();
    }

    public void setItemRedPointGone(String which) {
        switch (which) {
            case UPDATEAPP:
                tabPointNums.put(which, 0);
                break;
        }
        updateRedPointView();
    }

    private void updateRedPointView() {
        int num = 0;
        Set<String> keySet = tabPointNums.keySet();
        // Counts are summed, so a negative count can cancel a positive one.
        for(String key : keySet) {
            num += tabPointNums.get(key);
        }
        if (num > 0) {
            // Without a RelativeLayout child the counts are still kept and take effect on the next
            // call.
            if (tabPoint != null) {
                tabPoint.setVisibility(VISIBLE);
            }
        } else {
            if (tabPoint != null) {
                tabPoint.setVisibility(GONE);
            }
        }
    }
}
