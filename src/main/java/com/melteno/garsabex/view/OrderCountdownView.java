/*
 * Shows a countdown as six single-digit text views, two each for hours, minutes and seconds.
 * setEndTime turns the end time into whole seconds left against the server clock. It then starts a
 * Runnable that formats, displays, decrements and reposts itself each second until zero. Attaching
 * to a window restarts from the stored end time, and detaching drops the pending tick.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.customnetwork.ServerTimeUtil;
import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

/**
 * 倒计时view
 *
 */
public class OrderCountdownView extends RelativeLayout{
    private long lastTime;
    private TextView h0;
    private TextView h1;
    private TextView m0;
    private TextView m1;
    private TextView s0;
    private TextView s1;
    private Context context;
    private Handler handler;
    private Runnable runnable;
    private long endTime;
    /**
     * Last text shown per digit, so updateTime calls setText only on changed digits. These start
     * null, so the first tick writes all six.
     */
    String rembhs0;
    String rembhs1;
    String rembms0;
    String rembms1;
    String rembss0;
    String rembss1;
    String hs0;
    String hs1;
    String ms0;
    String ms1;
    String ss0;
    String ss1;
    long h;
    long m;
    long s;
    public OrderCountdownView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    public OrderCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    public OrderCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    private  void init(Context context, AttributeSet attrs){
        View view = LayoutInflater.from(context).inflate(R.layout.view_order_countdown, this);
        h0 = (TextView) view.findViewById(R.id.countdown_0);
        h1 = (TextView) view.findViewById(R.id.countdown_1);
        m0 = (TextView) view.findViewById(R.id.countdown_2);
        m1 = (TextView) view.findViewById(R.id.countdown_3);
        s0 = (TextView) view.findViewById(R.id.countdown_4);
        s1 = (TextView) view.findViewById(R.id.countdown_5);
    }

    /**
     * 外部调用，设置结束时间
     */
    public void setEndTime(long endat){
        // Negative end times are ignored and leave any running count alone.
        if (endat < 0) {
            return;
        }

        endTime = endat;
        long timeInMill = ServerTimeUtil.getCurServerTimeFromLocal(context);
        if (handler == null) {
            // Created on first use and bound to the calling thread's Looper.
            handler = new Handler();
        }
        if (runnable == null) {
            initRunnable();
        }
        // Truncates toward zero. 3,725,400 ms left gives 3725 s, and -999 to 0 ms gives 0, so one
        // 00:00:00 tick still shows. Larger negative gaps post nothing.
        lastTime = (endat - timeInMill) / 1000;
        if (lastTime >= 0) {
            // Removing first keeps a second tick chain from running beside the old one.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * 初始化runnable
     */
    private void initRunnable(){
        runnable = new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                // 3725 s gives h=1, m=2, s=5, shown as 0 1 0 2 0 5. Only the last two hour digits
                // show, so 123 h appears as 23.
                h = lastTime / 3600;
                m = (lastTime % 3600) / 60;
                s = lastTime % 3600 % 60 % 60;
                hs0 = h / 10 % 10 + "";
                hs1 = h % 10 + "";
                ms0 = m / 10 + "";
                ms1 = m % 10 + "";
                ss0 = s / 10 + "";
                ss1 = s % 10 + "";
                updateTime();
                lastTime --;
                if (lastTime >= 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // handler exists only after setEndTime, so this recomputes the remaining seconds against
        // current server time.
        if (handler != null) {
            setEndTime(endTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void updateTime(){
        if (!TextUtils.equals(hs0, rembhs0)){
            h0.setText(hs0);
            rembhs0 = hs0;
        }
        if (!TextUtils.equals(hs1, rembhs1)){
            h1.setText(hs1);
            rembhs1 = hs1;
        }
        if (!TextUtils.equals(ms0, rembms0)){
            m0.setText(ms0);
            rembms0 = ms0;
        }
        if (!TextUtils.equals(ms1, rembms1)){
            m1.setText(ms1);
            rembms1 = ms1;
        }
        if (!TextUtils.equals(ss0, rembss0)){
            s0.setText(ss0);
            rembss0 = ss0;
        }
        if (!TextUtils.equals(ss1, rembss1)){
            s1.setText(ss1);
            rembss1 = ss1;
        }
    }
}
