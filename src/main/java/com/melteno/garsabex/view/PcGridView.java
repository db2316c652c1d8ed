package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for the personal centre, which sits in a ScrollView: it takes the height of all its
 * rows instead of scrolling by itself.
 */
public class PcGridView extends GridView {

    public PcGridView(Context context) {
        super(context);
    }

    public PcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry (the top two bits hold the mode).
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
