package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldavik.cornerstone.utils.Utilities;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 可以限制大小的Listview
 */
public class LimitListView extends ListView {
    public LimitListView(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public LimitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public LimitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Measured tall enough for all its rows (inside a list row the height is unspecified, which
     * would measure one row only); with more than 3 items the height is fixed at 240 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        if (getAdapter() != null && getAdapter().getCount() > 3) {
            int widthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, getLayoutParams().width);
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), Utilities.dip2px(getContext(), 240));
        }
    }
}
