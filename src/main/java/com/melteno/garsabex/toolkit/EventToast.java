/*
 * Shows a brief tooltip bubble with a pointer triangle above a view, inside a full-screen
 * transparent layout added to the activity's decor view. showTips builds and places the views, and
 * a handler then fades the layout out after 1500 ms over 500 ms and detaches it 500 ms later. Only
 * one tip exists at a time, because each call first cancels pending messages and removes the last
 * layout.
 */
package com.melteno.garsabex.toolkit;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

public class EventToast {

    private static final int HIDE = 1;
    private static final int REMOVE = 2;

    /**
     * Created in the constructor, so it binds to the Looper of the constructing thread, which must
     * have one (normally the main thread).
     */
    private ToastHandler mHandler;

    private Context mContext;
    private ViewGroup rootView;
    private boolean isAdd;
    private RelativeLayout animLayout;
    private int maxWidth;

    public EventToast(Context context) {

        this.mContext = context;
        mHandler = new ToastHandler();
        init();
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }


    private void init() {
        // The context must be an Activity, since any other context fails this cast. maxWidth holds
        // the screen width used to keep the bubble on screen.
        Activity activity = (Activity) mContext;
        rootView = (ViewGroup) activity.getWindow().getDecorView();
        maxWidth = Utilities.getScreenWidthPixels(mContext);
    }


    /**
     * 展示Tips信息
     * 在固定位置的Tips，X Y 轴自定义
     *
     * @param anchor 固定Tips在anchor
     * @param msg    Tips的信息
     */
    public void showTips(View anchor, String msg) {
        TextView tipsTv = new TextView(mContext);

        tipsTv.setGravity(Gravity.CENTER);
        tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipsTv.setSingleLine(true);
        tipsTv.setTextColor(mContext.getResources().getColor(android.R.color.black));
        tipsTv.setBackgroundResource(R.drawable.yellow_tips_bg);
        tipsTv.setText(msg);

        ImageView triangle = new ImageView(mContext);
        triangle.setImageResource(R.drawable.yellow_triangle_logo);
        triangle.setLayoutParams(new ViewGroup.LayoutParams(Utilities.dip2px(mContext, 15), Utilities.dip2px(mContext, 15)));

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // Width is estimated at 12 dp per character, not measured. Example: an anchor at window x
        // 100 px and 200 px wide with a 300 px bubble gives offsetX -50 and x 50. The right edge
        // at 350 exceeds a 320 px screen by 30, so x becomes 20.
        int selfWidth = Utilities.dip2px(mContext, msg.length() * 12);

        int offsetX = (anchor.getWidth() - selfWidth) / 2;
        int x = location[0] + offsetX;
        int exWidth = x + selfWidth;
        if (exWidth > maxWidth) {
            x -= (exWidth - maxWidth);
        }
        // The bubble sits 32 dp above the anchor's top. The triangle is placed 6 dp left of the
        // anchor's midpoint and 15 dp below the bubble's top.
        int offsetY = location[1] - Utilities.dip2px(anchor.getContext(), 32);

        // Clearing first stops a stale HIDE or REMOVE from an earlier tip from fading or detaching
        // the new layout.
        mHandler.removeCallbacksAndMessages(null);
        remove();
        animLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        animLayout.addView(tipsTv, getViewParams(x, offsetY));
        animLayout.addView(triangle, getViewParams(location[0] + anchor.getWidth() / 2 - Utilities.dip2px(mContext, 6), offsetY + Utilities.dip2px(mContext, 15)));

        rootView.addView(animLayout);
        isAdd = true;
        mHandler.sendEmptyMessageDelayed(HIDE, 1500);
    }


    private ViewGroup.LayoutParams getViewParams(int x, int y) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utilities.dip2px(mContext, 30));
        lp.leftMargin = x;
        lp.topMargin = y;

        return lp;
    }


    private void hide() {
        // remove clears isAdd, so a HIDE arriving after removal does nothing.
        if (isAdd) {
            ObjectAnimator.ofFloat(animLayout, "alpha", 1f, 0f).setDuration(500).start();
            mHandler.sendEmptyMessageDelayed(REMOVE, 500);
        }
    }


    private void remove() {
        if (isAdd) {
            rootView.removeView(animLayout);
        }
        isAdd = false;
    }


    private class ToastHandler extends Handler {

        private ToastHandler() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE:
                    hide();
                    break;
                case REMOVE:
                    remove();
                    break;
            }

        }
    }
}
