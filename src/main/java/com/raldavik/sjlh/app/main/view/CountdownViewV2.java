/*
 * Shows an hours, minutes and seconds countdown for a time window given as start and end strings.
 * The title and remaining time depend on where the server-derived current time falls: before start
 * it counts down to the start, inside the window to the end, and after the end the digits are
 * hidden. A Handler runnable ticks once a second from a local counter, and when that counter runs
 * out it calls setTime() again to move to the next phase. The timer is stopped on detach and
 * re-synced on attach.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.storage.KeyStorage;
import com.raldavik.sjlh.app.main.R;

import java.text.SimpleDateFormat;

public class CountdownViewV2 extends RelativeLayout {

    private Context context;
    private boolean isShowStart;
    private Handler handler;
    /**
     * Seconds left in the current phase. The runnable shows this value, then decrements it.
     */
    private long lastTime;
    /**
     * startTimeTill and endTimeTill hold epoch seconds parsed by setTime(String, String); until
     * that call both are zero.
     */
    private long startTimeTill;
    private long endTimeTill;
    long hours;
    long minutes;
    long seconds;
    private String mStartTimeDes;
    private String mEndTimeDes;

    private String mStartTime;
    private String mEndTime;
    private boolean isEndTimeShowing;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    String hourText;
    String minuteText;
    String secondText;
    private Runnable runnable;
    private TextView title;
    String hourTextAlt;
    String minuteTextAlt;
    String secondTextAlt;
    String rembhs0;
    String rembhs1;
    String rembms0;
    String rembms1;
    String rembss0;
    String rembss1;
    private TextView textContent;
    private View countDownLayout;

    public CountdownViewV2(Context context) {
        super(context);
        this.context = context;
        init(context,null);
    }

    public CountdownViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context,attrs);
    }

    public CountdownViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context,attrs);
    }

    private void init(Context ctx,AttributeSet attrs){
        View root = LayoutInflater.from(ctx).inflate(R.layout.view_countdown_v2,this);
        hourView = (TextView) root.findViewById(R.id.countdown_0);
        minuteView = (TextView) root.findViewById(R.id.countdown_1);
        secondView = (TextView) root.findViewById(R.id.countdown_2);
        title = (TextView)root.findViewById(R.id.title);
        countDownLayout = root.findViewById(R.id.count_down_layout);

    }

    public void setTime(String start,String end){
        // Parsed in the device's default time zone, so strings in another zone shift both bounds.
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        try {
            // Start and end are kept as epoch seconds. If parsing throws, the countdown is not
            // restarted and the previous start and end are both kept.
            long parsedStart = ft.parse(start).getTime() / 1000;
            long parsedEnd = ft.parse(end).getTime()  / 1000;
            startTimeTill = parsedStart;
            endTimeTill = parsedEnd;
            setTime();
        } catch (Exception e) {
            android.util.Log.w("CountdownViewV2", "setTime parse failed: " + start + " / " + end, e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-syncs only when setTime() has already run, since runnable is created there; this
        // catches up on time spent detached.
        super.onAttachedToWindow();
        if (runnable != null) {
            setTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks while detached; otherwise the Handler would keep posting to an
        // off-screen view.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDetachedFromWindow();
    }

    public void setTime(){
        // Divided by 1000 to match the seconds held in startTimeTill and endTimeTill. The clock is
        // read only here, so between phase changes or reattachments the display counts down from
        // this one reading.
        long nowTime = KeyStorage.getCurServerTimeFromLocal(context)/1000;
        if(nowTime < startTimeTill){
            lastTime = startTimeTill - nowTime;
            title.setText("即将开始");
        }else if(nowTime >= endTimeTill){
            lastTime = 0;
            title.setText("已结束");
        }else {
            title.setText("秒杀中");
            lastTime = endTimeTill - nowTime;
        }
        if(handler == null){
            // Created on the thread that first calls setTime(), so the ticks run on that thread's
            // Looper.
            handler = new Handler();
        }
        if(runnable == null){
            initRunnable();
        }
        // With no time left, the pending tick is removed and the digits are hidden, which ends the
        // cycle.
        if(lastTime > 0){
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,0);
            countDownLayout.setVisibility(VISIBLE);
        }else {
            handler.removeCallbacks(runnable);
            countDownLayout.setVisibility(GONE);
        }
    }

    private void initRunnable(){
        runnable = new Runnable() {
            @Override
            public void run() {
                // When lastTime has been counted down past zero, the phase has ended, so setTime()
                // re-reads the clock and either starts the next phase or hides the digits.
                if(lastTime < 0){
                    // 进行重新设置
                    setTime();
                    return;
                }
                // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01",
                // "02" and "05".
                hours = lastTime / 3600;
                minutes = (lastTime % 3600) / 60;
                seconds = ((lastTime % 3600) % 60) % 60;
                // Hours are capped at 99 so the hour field never shows more than two digits.
                if(hours >= 100){
                    hours = 99;
                }
                if (hours >= 100) {
                    hourText = "99";
                } else {
                    if (hours <= 9)
                        hourText = "0" + hours;
                    else
                        hourText = "" + hours;
                }
                if (minutes <= 9)
                    minuteText = "0" + minutes;
                else
                    minuteText = "" + minutes;
                if (seconds <= 9)
                    secondText = "0" + seconds;
                else
                    secondText = "" + seconds;
                updateTime();
                // Decrementing after display means 0 is shown for a full second before the next
                // tick sees -1.
                lastTime--;
                handler.postDelayed(runnable,1000);
            }
        };
    }

    /**
     * The last text written to each field is kept, so setText runs only on a change; the hour
     * field is rewritten about once an hour. The cached values start as null, so the first call
     * sets all three fields.
     */
    private void updateTime() {
        if (!TextUtils.equals(hourText,rembhs0)) {
            hourView.setText(hourText);
            rembhs0 = hourText;
        }


        if (!TextUtils.equals(minuteText,rembms0)) {
            minuteView.setText(minuteText);
            rembms0 = minuteText;
        }


        if (!TextUtils.equals(secondText,rembss0)) {
            secondView.setText(secondText);
            rembss0 = secondText;
        }
    }

    private void reSet(){

    }

    private void test(){

    }
}
