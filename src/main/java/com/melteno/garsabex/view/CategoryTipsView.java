/*
 * Shows a message as a brief animated tip. The layout is inflated into this view, and showTips
 * sets the text and plays an alpha animation. That animation makes the view visible when it starts
 * and gone when it ends. The static isShow flag is shared by every instance, and this class only
 * ever sets it to true. After the first tip starts, showTips does nothing in any instance unless
 * other code clears the flag.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 分类页面上的提示控件
 *
 */
public class CategoryTipsView extends LinearLayout {
    private TextView category_tips_name;

    public static boolean isShow = false;

    public CategoryTipsView(Context context) {
        super(context);
        init(context, null);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public CategoryTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public CategoryTipsView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // With a non-null root, the layout is attached to this view and the call returns this
        // view, so the lookup searches the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.category_tips_view, this);
        category_tips_name = (TextView) view.findViewById(R.id.category_tips_name);
    }

    public void showTips(String msg) {
        // The flag is set only when the animation starts, so calls made before then all pass this
        // check, and the last text and animation win.
        if (!isShow) { // 第一次先显示出这个控件
            category_tips_name.setText(msg);
            Animation action = AnimationUtils.loadAnimation(getContext(), R.anim.category_tips_alpha);
            action.setAnimationListener(new Animation.AnimationListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(View.VISIBLE); // 显示控件
                    isShow = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view ends hidden but isShow stays true.
                    setVisibility(View.GONE); // 执行完动画就隐藏控件
                }
            });
            startAnimation(action);
        }

    }


}
