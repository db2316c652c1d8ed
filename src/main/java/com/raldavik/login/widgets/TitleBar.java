/*
 * Builds a title bar in code: init() adds a hidden, fixed-size image button pinned to the left and
 * a single-line title centred in the whole bar, and the two setters fill them in later.
 */
package com.raldavik.login.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Page title bar: a centred title and an optional button at the left edge.
 */
public class TitleBar extends RelativeLayout {

    private ImageView leftBtn;
    private TextView titleView;

    /**
     * Every constructor runs init(), so both children exist before any setter can be called.
     */
    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 48 dp converted to pixels; at density 2.0 the button is 96 by 96 pixels.
        int buttonSize = (int) (48 * getResources().getDisplayMetrics().density);
        leftBtn = new ImageView(getContext());
        leftBtn.setScaleType(ImageView.ScaleType.CENTER);
        // Stays hidden and takes no space until setLeftBtn() makes it visible.
        leftBtn.setVisibility(View.GONE);
        LayoutParams leftParams = new LayoutParams(buttonSize, buttonSize);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftBtn, leftParams);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xff333333);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the parent rather than beside the button, so showing the button does not
        // shift the title.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setLeftBtn(int drawableId, View.OnClickListener listener) {
        leftBtn.setImageResource(drawableId);
        leftBtn.setOnClickListener(listener);
        leftBtn.setVisibility(View.VISIBLE);
    }
}
