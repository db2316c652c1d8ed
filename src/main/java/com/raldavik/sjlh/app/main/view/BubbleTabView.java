/*
 * A single tab that swaps its icon and text color between selected and unselected looks, can play
 * a rotate-and-bounce animation on selection, and shows a red dot while counted notices exist.
 * Default icons and the index come from XML attributes, and text colors come from skin resources.
 * refresh replaces these with remote image URLs, parsed colors and a label. Icon, text and dot
 * views are found as children are added, and the last selected position is remembered so the look
 * is reapplied when the view attaches to a window.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.controller.TabViewController;
import com.raldavik.sjlh.app.main.util.ImageLoaderHelper;

import java.util.HashMap;

public class BubbleTabView extends RelativeLayout implements ITabView {

    public static final String UPDATEAPP = "UPDATEAPP";
    private Drawable selectedTabDrawable;
    private Drawable unSelectedTabDrawable;
    private int selectedTextColor;
    private int unSelectedTextColor;
    private int index;
    private ImageView tabIcon;
    private TextView tabText;
    private RelativeLayout tabPoint;
    private Context mContext;
    private AnimationSet mHomeAnimationSet;
    /**
     * The last position passed to onSelected. It starts at 0, so before any selection the tab
     * whose index is 0 appears selected on attach.
     */
    private int selectedIndex;
    private String afterClickImgUrl, imgUrl, workflowName;
    private DisplayImageOptions unSelectedOption;
    private DisplayImageOptions selectedOption;
    /**
     * Count of pending notices per key. The red dot shows when their sum is above zero.
     */
    private HashMap<String, Integer> tabPointNums = new HashMap<>();


    /**
     * Maps progress t to -4(t-0.5)^2+1, giving 0 at t=0, 1 at t=0.5 and 0 again at t=1. A scale
     * animation using it therefore reaches its end value midway and returns to its start value.
     */
    Interpolator interpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 0.5f;
            return -4 * t * t + 1;
        }
    };

    public BubbleTabView(Context context) {
        super(context);
    }

    public BubbleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAttribute(context, attrs);
        setupView(context);
    }

    public BubbleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttribute(context, attrs);
        setupView(context);
    }

    /**
     * The index defaults to -1 when the attribute is missing, which matches no position. Display
     * options for remote icons are built from the matching default drawable.
     */
    private void setupAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleTabView);
        selectedTabDrawable = typedArray.getDrawable(R.styleable.BubbleTabView_bt_selectedIcon);
        unSelectedTabDrawable = typedArray.getDrawable(R.styleable.BubbleTabView_bt_unSelectedIcon);
        selectedTextColor  = context.getResources().getColor(R.color.skin_color_tab_select);
        unSelectedTextColor = context.getResources().getColor(R.color.skin_color_tab_unselect);
        index = typedArray.getInteger(R.styleable.BubbleTabView_bt_index, -1);
        typedArray.recycle();
        unSelectedOption = ImageLoaderHelper.getImageOptions(this.unSelectedTabDrawable);
        selectedOption = ImageLoaderHelper.getImageOptions(this.selectedTabDrawable);
    }

    private void setupView(Context context) {
        this.mContext = context;
        initAnimation();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Reapplies the remembered selection, without animation, whenever the tab is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onSelected(selectedIndex, false);
    }

    /**
     * Every added child triggers a rescan of all children. The last ImageView, TextView and
     * RelativeLayout found become the icon, label and dot container, so child order in the layout
     * decides which views are used.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                tabIcon = (ImageView) view;
            } else if (view instanceof TextView) {
                tabText = (TextView) view;
            } else if(view instanceof RelativeLayout){
                tabPoint = (RelativeLayout) view;
            }
        }
    }


    /**
     * Remote URLs take priority over the XML default drawables once set, and the label is replaced
     * only when a workflow name exists. The animation runs only for the newly selected tab and
     * only when enableAnim is true.
     */
    public void onSelected(int position,boolean enableAnim){
        selectedIndex = position;
        if (position == getIndex()) {
            if(tabIcon!=null) {
                if (TextUtils.isEmpty(afterClickImgUrl)) {
                    tabIcon.setImageDrawable(selectedTabDrawable);
                } else {
                    ImageLoader.getInstance().displayImage(afterClickImgUrl, tabIcon, selectedOption);
                }
                if (enableAnim) {
                    tabIcon.startAnimation(mHomeAnimationSet);
                }
            }
            if(tabText!=null){
                tabText.setTextColor(selectedTextColor);
                if (!TextUtils.isEmpty(workflowName)) {
                    tabText.setText(workflowName);
                }
            }
        } else {
            if(tabIcon!=null) {
                if (TextUtils.isEmpty(imgUrl)) {
                    tabIcon.setImageDrawable(unSelectedTabDrawable);
                } else {
                    ImageLoader.getInstance().displayImage(imgUrl, tabIcon, unSelectedOption);
                }
            }
            if(tabText!=null) {
                tabText.setTextColor(unSelectedTextColor);
                if (!TextUtils.isEmpty(workflowName)) {
                    tabText.setText(workflowName);
                }
            }
        }
    }

    public void onSelected(int position) {
        onSelected(position,true);
    }


    /**
     * AnimationSet(false) lets each child keep its own interpolator while all play together. The
     * rotation starts at once, the first scale after 300 ms and the second after 800 ms, both
     * scales using the bounce interpolator above.
     */
    private void initAnimation(){
        Animation rotateAnim = AnimationUtils.loadAnimation(mContext,R.anim.home_icon_rotate);
        Animation scaleAnim = AnimationUtils.loadAnimation(mContext,R.anim.home_icon_scale);
        scaleAnim.setStartOffset(300);
        scaleAnim.setInterpolator(interpolator);
        Animation scaleAnim1 = AnimationUtils.loadAnimation(mContext,R.anim.home_icon_scale1);
        scaleAnim1.setStartOffset(800);
        scaleAnim1.setInterpolator(interpolator);
        mHomeAnimationSet = new AnimationSet(false);
        mHomeAnimationSet.addAnimation(rotateAnim);
        mHomeAnimationSet.addAnimation(scaleAnim);
        mHomeAnimationSet.addAnimation(scaleAnim1);
    }

    /**
     * Only UPDATEAPP is recorded. Other keys change no count but still refresh the dot from the
     * existing totals.
     */
    public void setRedPoint(String key,int pointNum){
        switch (key) {
            case UPDATEAPP:
                tabPointNums.put(key,pointNum);
                break;
            default:
                break;
        }
        updateRedPointView();
    }

    /**
     * Zeroes the count rather than removing the key.
     */
    public void setItemRedPointGone(String key){
        switch (key) {
            case UPDATEAPP:
                tabPointNums.put(key,0);
                break;
            default:
                break;
        }
        updateRedPointView();
    }


    /**
     * For example, UPDATEAPP set to 2 gives a total of 2 and shows the dot; clearing it gives 0
     * and hides the dot. If no dot container was found, the counts are still kept.
     */
    private void updateRedPointView(){
        int total = 0;
        for(String key : tabPointNums.keySet()){
            int num = tabPointNums.get(key);
            total += num;
        }
        if(total>0){
            if(tabPoint!=null){
                tabPoint.setVisibility(VISIBLE);
            }
        } else {
            if(tabPoint!=null) {
                tabPoint.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the tab index instead of the view id assigned in the layout.
     */
    @Override
    public int getId() {
        return index;
    }

    /**
     * Stores the URLs and label so later onSelected calls reuse them, then redraws right away. A
     * color that fails to normalize or parse keeps its previous value.
     */
    @Override
    public void refresh(String imgUrl, String afkImgUrl,String fontColor,String clickFontColor, String workflowName) {
        this.imgUrl = imgUrl;
        this.afterClickImgUrl = afkImgUrl;
        this.workflowName = workflowName;

        String unSelectColor = getColorString(fontColor);
        if(unSelectColor!=null) {
            try {
                unSelectedTextColor = Color.parseColor(unSelectColor);
            } catch (IllegalArgumentException e) {
                // The current color is kept.
            }
        }
        String selectColor = getColorString(clickFontColor);
        if(selectColor!=null) {
            try {
                selectedTextColor = Color.parseColor(selectColor);
            } catch (IllegalArgumentException e) {
                // The current color is kept.
            }
        }
        // Draws the new URLs for the current selection state, and the label is set even when
        // workflowName is empty. tabIcon and tabText must already have been found among the
        // children.
        if (index == selectedIndex) {
            ImageLoader.getInstance().displayImage(afkImgUrl, tabIcon, selectedOption);
            tabText.setTextColor(selectedTextColor);
        } else {
            ImageLoader.getInstance().displayImage(imgUrl, tabIcon, unSelectedOption);
            tabText.setTextColor(unSelectedTextColor);
        }
        tabText.setText(workflowName);
    }

    public void removeFromController(){ TabViewController.getInstance().removeTabView(this);}

    /**
     * Accepts 6 to 9 characters. Lengths 6 and 8 are taken as bare hex digits and get a '#'
     * prefix, so "FF0000" becomes "#FF0000". Lengths 7 and 9 are returned as they are, so
     * "#FF0000" passes unchanged. Empty or out-of-range strings give null.
     */
    private String getColorString(String colorString) {
        if(TextUtils.isEmpty(colorString)||colorString.length()<6||colorString.length()>9){
            return null;
        }
        if(colorString.length()==6||colorString.length()==8){
            return "#"+colorString;
        }
        return colorString;
    }
}
