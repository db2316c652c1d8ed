package com.melteno.garsabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melteno.garsabex.controller.TotopBtnController;

/**
 * The back-to-top button. It registers with TotopBtnController when made, so the controller can
 * hide it (for example when the home list is reloaded), until unregisterTotopBtnObserver.
 */
public class TotopBtnView extends ImageView implements TotopBtnController.TotopBtnObserver {

    public TotopBtnView(Context context) {
        super(context);
        TotopBtnController.getInstance().registerTotopBtnObserver(this);
    }

    public TotopBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TotopBtnController.getInstance().registerTotopBtnObserver(this);
    }

    public TotopBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TotopBtnController.getInstance().registerTotopBtnObserver(this);
    }

    @Override
    public void updateVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void unregisterTotopBtnObserver() {
        TotopBtnController.getInstance().unregisterTotopBtnObserver(this);
    }
}
