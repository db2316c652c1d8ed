/*
 * Counts down in seconds to a time of day and shows the remainder as six digits, HH MM SS.
 * setStartTime counts to the start time while it is still ahead today. Otherwise setEndTime counts
 * to the end time, or to the next day's start once that has passed too. The current time comes
 * from ServerTimeUtil, and a Runnable posted on a Handler takes one second off the shared lastTime
 * per tick. When the count drops below zero, reSet runs both setters again and updates the
 * optional label. Detaching pauses the ticks, and attaching resumes them less the time away.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.customnetwork.ServerTimeUtil;
import com.melteno.garsabex.R;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 倒计时view
 *
 */
public class CountdownView extends RelativeLayout {
    private TextView hoursTensView;
    private TextView hoursOnesView;
    private TextView minutesTensView;
    private TextView minutesOnesView;
    private TextView secondsTensView;
    private TextView secondsOnesView;

    /**
     * Raw strings from the last setEndTime call, reused by reSet before any defaulting.
     */
    private String mStartTime;
    private String mEndTime;

    private Runnable runnable;

    private Handler handler;

    private TextView textContent;
    private String mStartTimeDes;
    private String mEndTimeDes;

    /**
     * Seconds left in the current count, shared by the runnable and the attach and detach
     * handlers.
     */
    private long lastTime;
    private boolean isEndTimeShowing;

    /**
     * True when setStartTime found the start still ahead; setEndTime does nothing while it is
     * true.
     */
    private boolean isShowStart;

    /**
     * Set on detach when a count was running, with pausedAt holding elapsedRealtime at that
     * moment.
     */
    private boolean isTickPaused;
    private long pausedAt;

    private Context context;

    public CountdownView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public CountdownView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public CountdownView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_countdown, this);
        hoursTensView = (TextView) view.findViewById(R.id.countdown_0);
        hoursOnesView = (TextView) view.findViewById(R.id.countdown_1);
        minutesTensView = (TextView) view.findViewById(R.id.countdown_2);
        minutesOnesView = (TextView) view.findViewById(R.id.countdown_3);
        secondsTensView = (TextView) view.findViewById(R.id.countdown_4);
        secondsOnesView = (TextView) view.findViewById(R.id.countdown_5);
    }

    private void test() {
        String startTime = "18:00";
        setStartTime(startTime);
    }

    public void setTextContent(TextView textContent, String startTimeDes, String endTimeDes) {
        this.textContent = textContent;
        mStartTimeDes = startTimeDes;
        mEndTimeDes = endTimeDes;
    }

    public boolean isShowingEndTime() {
        return isEndTimeShowing;
    }

    public void setStartTime(String startTime) {
        // Strings outside 3 to 5 characters fall back to 10:00, and 00:00 is treated the same way.
        if (TextUtils.isEmpty(startTime) || startTime.length() > 5 || startTime.length() < 3) {
            startTime = "10:00";
        }
        if (startTime.equals("00:00")) {
            startTime = "10:00";
        }
        // 获取当前时间
        long timeInMill  = ServerTimeUtil.getCurServerTimeFromLocal(context);
        // Both times are parsed without a date, so they land on the same base day and differ by
        // seconds within one day: at 17:30:15, a start of 18:00 gives 1785.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        SimpleDateFormat currentTimeDf = new SimpleDateFormat("HH:mm:ss");
        // new Handler() binds to the calling thread's looper, so the first setter call needs a
        // thread with one, and every tick then runs there.
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable == null) {
            initRunnable();
        }
        try {
            String currentTime = currentTimeDf.format(new Date(timeInMill));
            //转换为时间
            Date currentTimeD = currentTimeDf.parse(currentTime);
            Date endTimeD = df.parse(startTime);
            //得到时间差 转换为秒
            lastTime = (endTimeD.getTime() - currentTimeD.getTime()) / 1000;
            // Only a start still ahead starts ticking; otherwise isShowStart turns false and
            // setEndTime must be called next.
            if (lastTime >= 0) {
                // Removing first keeps a single pending tick when a setter is called while a count
                // is running.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
                isShowStart = true;
                isEndTimeShowing = false;
            } else {
                isShowStart = false;
            }
        } catch (Exception e) {
            // A parse failure leaves lastTime and the flags unchanged and posts no new tick.
            Log.d("nyb", "CountdownView_Exception");
        }
    }

    public void setEndTime(String startTime, String endTime) {
        // Stored before defaulting, so reSet passes the raw values and the defaults are applied
        // again each time.
        mStartTime = startTime;
        mEndTime = endTime;
        if (TextUtils.isEmpty(endTime) || endTime.length() > 5 || endTime.length() < 3) {
            endTime = "18:00";
        }
        if (TextUtils.isEmpty(startTime) || startTime.length() > 5 || startTime.length() < 3) {
            startTime = "10:00";
        }
        if (startTime.equals("00:00")) {
            startTime = "10:00";
        }

        if (endTime.equals("00:00")) {
            endTime = "18:00";
        }
        // While the last setStartTime found the start still ahead, this call changes nothing.
        if (!isShowStart) {
            // 获取当前时间
            long timeInMill  = ServerTimeUtil.getCurServerTimeFromLocal(context);;
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat currentTimeDf = new SimpleDateFormat("HH:mm:ss");
            if (handler == null) {
                handler = new Handler();
            }
            if (runnable == null) {
                initRunnable();
            }
            try {
                String currentTime = currentTimeDf.format(new Date(timeInMill));
                //转换为时间
                Date currentTimeD = currentTimeDf.parse(currentTime);
                Date endTimeD = df.parse(endTime);
                Date nextDayTimeD = df.parse(startTime);
                //得到时间差 转换为秒
                lastTime = (endTimeD.getTime() - currentTimeD.getTime()) / 1000;
                if (lastTime >= 0) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                    isEndTimeShowing = true;
                } else {
                    // Both today's end and start are past, so the count runs to tomorrow's start:
                    // at 20:00:00 with start 10:00, -36000 + 86400 gives 50400 seconds, shown as
                    // 14:00:00.
                    lastTime = (nextDayTimeD.getTime() - currentTimeD.getTime()) / 1000;
                    lastTime += 24 * 60 * 60;
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                    isEndTimeShowing = false;
                }
            } catch (Exception e) {
                Log.d("nyb", "CountdownView_Exception2");
            }
        }
    }

    private void reSet() {
        // Order matters: setStartTime decides isShowStart, which setEndTime reads.
        setStartTime(mStartTime);
        setEndTime(mStartTime, mEndTime);
        try {
            // The label follows the flag just set: while the count runs to the end time it shows
            // the start description, otherwise the end description. setTextContent sets no text,
            // so the label first changes here.
            if (textContent != null) {
                if (isEndTimeShowing) {
                    textContent.setText(mStartTimeDes);
                } else {
                    textContent.setText(mEndTimeDes);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initRunnable() {
        runnable = new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void run() {
                // Splits the seconds into fields; 50400 gives 14 h, 0 min, 0 s.
                hours = lastTime / 3600L;
                minutes = (lastTime % 3600L) / 60L;
                seconds = ((lastTime % 3600L) % 60L) % 60L;

                // The hours tens digit is taken modulo 10, so 100 hours or more shows only the
                // last two digits.
                hoursTensText = "" + ((hours / 10) % 10);
                hoursOnesText = "" + (hours % 10);
                minutesTensText = "" + (minutes / 10);
                minutesOnesText = "" + (minutes % 10);
                secondsTensText = "" + (seconds / 10);
                secondsOnesText = "" + (seconds % 10);

                updateTime();
                // Zero is shown as 00:00:00 before the decrement; the step to -1 ends the count,
                // and reSet posts the next one itself.
                lastTime --;
                if (lastTime >= 0) {
                    handler.postDelayed(runnable, 1000);
                } else {
                    reSet();
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isTickPaused is set only when handler and runnable exist, so neither is null here.
        if (isTickPaused) {
            isTickPaused = false;
            // The seconds spent detached are taken off, so the count resumes at the real time left.
            lastTime = Math.max(0, lastTime - (SystemClock.elapsedRealtime() - pausedAt) / 1000);
            // With 120 seconds left and 45.6 seconds away, 45 whole seconds are taken off and the
            // count resumes at 75; a count clamped to 0 shows zeros once and then hands over to
            // reSet.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            // A count that has already ended is not resumed on reattach.
            isTickPaused = lastTime >= 0;
            // elapsedRealtime keeps counting during deep sleep, so time asleep while detached is
            // also taken off.
            pausedAt = SystemClock.elapsedRealtime();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Written by the runnable and read by updateTime on the same thread.
     */
    long seconds;
    long minutes;
    long hours;

    String secondsTensText;
    String secondsOnesText;
    String minutesTensText;
    String minutesOnesText;
    String hoursTensText;
    String hoursOnesText;

    /**
     * Last text written to each digit view; these start as null, so the first update writes all
     * six.
     */
    String prevSecondsTensText;
    String prevSecondsOnesText;
    String prevMinutesTensText;
    String prevMinutesOnesText;
    String prevHoursTensText;
    String prevHoursOnesText;

    private void updateTime() {
        // A digit view is only set when its text changed, so most ticks touch just the seconds
        // digits.
        if (!TextUtils.equals(hoursTensText, prevHoursTensText)) {
            hoursTensView.setText(hoursTensText);
            prevHoursTensText = hoursTensText;
        }
        if (!TextUtils.equals(hoursOnesText, prevHoursOnesText)) {
            hoursOnesView.setText(hoursOnesText);
            prevHoursOnesText = hoursOnesText;
        }
        if (!TextUtils.equals(minutesTensText, prevMinutesTensText)) {
            minutesTensView.setText(minutesTensText);
            prevMinutesTensText = minutesTensText;
        }
        if (!TextUtils.equals(minutesOnesText, prevMinutesOnesText)) {
            minutesOnesView.setText(minutesOnesText);
            prevMinutesOnesText = minutesOnesText;
        }
        if (!TextUtils.equals(secondsTensText, prevSecondsTensText)) {
            secondsTensView.setText(secondsTensText);
            prevSecondsTensText = secondsTensText;
        }
        if (!TextUtils.equals(secondsOnesText, prevSecondsOnesText)) {
            secondsOnesView.setText(secondsOnesText);
            prevSecondsOnesText = secondsOnesText;
        }
    }
}
