/*
 * Builds an Android title bar on top of an activity's root view and drives it, in either a
 * transparent or a solid layout chosen by isTspBar. After construction, setIsTspBar or iniView
 * must run to inflate and attach the bar. Until then titleBar is null and the setters return
 * without effect. Most setters look up the child views they need by id on the calling thread and
 * keep them in shared fields, then post the real view changes to titleBar so they run on the UI
 * thread in the order they were called. The left, middle and right slots each take text, icon,
 * color, alpha and click-callback settings, and a click callback calls a named JavaScript function
 * in the page's web view. A Handler on the main looper moves the solid bar's progress bar toward a
 * target given by setProgressCount, one point per step.
 */
package com.melteno.garsabex.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.WindVaneActivity;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.view.ChangeColorIcon;
import com.melteno.garsabex.view.ChangeColorText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one title bar per activity. The fields below are shared by all setters and by the
 * Runnables they post, so a later setter call can replace a view reference before an earlier
 * posted Runnable reads it.
 */
public class TitleBarController{
    /**
     * Stays null until iniView inflates a layout. Nearly every public setter checks it first and
     * does nothing while it is null.
     */
    private View titleBar;
    /**
     * Cached child views of the bar, looked up again by each setter, because the ids differ
     * between the transparent layout and the solid "_s" layout.
     */
    private ChangeColorIcon btn_left,btn_middle,btn_right;
    private ChangeColorText text_left,text_middle,text_right;
    private View group_left,group_middle,group_right;
    private ImageView bg_left,bg_right;
    private View mLine;
    private Activity activity;
    private View mainView;
    /**
     * Starts as true, so iniView called without setIsTspBar inflates the transparent layout. It
     * also picks which id set every setter searches.
     */
    private Boolean isTspBar = true;
    /**
     * Message codes for mHandler: one advances the progress bar by a single step, the other hides
     * it.
     */
    private static final int  MSG_PROGRESS_CHANGE = 0;
    private static final int  MSG_PROGRESS_GONE = 1;
    /**
     * Accepts only a dotted chain of JavaScript-style identifiers. "app.onBack" and "$cb" match.
     * "alert(1)" and "a b" do not, because parentheses and spaces are outside the allowed
     * characters.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    /**
     * count is the target progress (30 to 100 when set through setProgressCount), and count_temp
     * is the value shown now, moved up one step per message.
     */
    private int count;
    private int count_temp;
    /**
     * Updated by both setTitleBarVisibility and setProgressBarVisibility, so the later call wins.
     * setProgressCount only starts animating while it is true.
     */
    private Boolean isVisible = false;
    private ProgressBar progressBar;

    /**
     * Bound to the main looper so the progress bar is touched only on the UI thread, whichever
     * thread calls setProgressCount.
     */
    private Handler mHandler =new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS_CHANGE:
                    // Each tick adds one. With the 20 ms delay below, going from 0 to a target of
                    // 60 takes about 60 ticks, roughly 1.2 seconds.
                    count_temp = count_temp + 1;
                    if (progressBar != null) {
                        progressBar.setProgress(count_temp);
                    }
                    // Schedules the next tick only while still under the target, so the animation
                    // stops at count until a new target arrives.
                    if (count_temp < count) {
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_CHANGE, 20);
                    }
                    // When 100 is reached, pending ticks are dropped and a hide is scheduled 600
                    // ms later. count_temp goes back to 0 so the next load starts from an empty
                    // bar.
                    if (count_temp == 100) {
                        if (mHandler.hasMessages(MSG_PROGRESS_CHANGE)) {
                            mHandler.removeMessages(MSG_PROGRESS_CHANGE);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_GONE, 600);
                        count_temp = 0;
                    }
                    break;
                case MSG_PROGRESS_GONE:
                    // INVISIBLE keeps the bar's layout space, so the content below does not jump
                    // when it hides.
                    if (progressBar != null&& progressBar.getVisibility()==View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

        }
    };

    /**
     * Only stores references. No views exist yet, so setIsTspBar or iniView has to follow before
     * any setter has an effect.
     */
    public TitleBarController(Activity activity,View mainView){
        this.activity = activity;
        this.mainView = mainView;
    }

    /**
     * Works only for the solid bar while isVisible is true; the unbraced outer if governs the
     * inner block. A target under 30 becomes 30 and starts at once, e.g. 10 becomes 30 with an
     * immediate tick. From 30 up the value is used as given after 500 ms, e.g. 80 starts ticking
     * half a second later. count_temp is not reset, so a new target continues from the current
     * position.
     */
    public void setProgressCount(int count){
        if (!isTspBar)
            if (isVisible)
            {
                if(count<30)
                {
                    this.count = 30;
                    mHandler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
                }
                if(count>=30)
                {
                    this.count = count;
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_CHANGE, 500);
                }
            }
    }

    /**
     * Inflates right away through iniView. Each call inflates and adds another bar view to
     * mainView.
     */
    public void setIsTspBar(Boolean isTspBar){
        this.isTspBar = isTspBar;
        iniView();
    }

    public void iniView(){
        if (isTspBar){
            // The transparent layout is appended as the last child of mainView, so it is drawn
            // above the earlier children.
            titleBar = activity.getLayoutInflater().inflate(R.layout.title_transparent ,null);
            ((ViewGroup)mainView).addView(titleBar);
            // The height string goes through setBackgroundHeight, so the 100 is scaled by
            // Utilities.getScaledHeight and is not used as raw pixels.
            setBackgroundHeight("100");
        }else{
            // The solid bar is inserted at the position of the R.id.group view, which pushes that
            // view after it. If no such child exists, indexOfChild returns -1, and addView with -1
            // appends at the end.
            int index = ((ViewGroup)mainView).indexOfChild(activity.findViewById(R.id.group));
            titleBar = LayoutInflater.from(activity).inflate(R.layout.title_solid,null);
            ((ViewGroup)mainView).addView(titleBar,index);
            setBackgroundHeight("100");
            // Searched across all of mainView after the bar is added, so a progress bar inside the
            // new solid layout is found too. It stays null if there is none, and the handler and
            // setProgressBarVisibility both check for that.
            progressBar = (ProgressBar)mainView.findViewById(R.id.progressBar_second_page);
            if (progressBar!=null){
                // A maximum of 100 matches the handler, which treats count_temp reaching 100 as
                // finished.
                progressBar.setMax(100);
            }
        }
    }

    /**
     * height is a number string such as "100", and it is passed through
     * Utilities.getScaledHeight before being applied. A non-numeric value throws
     * NumberFormatException from parseInt on the calling thread.
     */
    public void setBackgroundHeight(String height){
        if (titleBar!=null && !TextUtils.isEmpty(height)){
            // The params object is the one attached by addView in iniView. Its height changes at
            // once on the calling thread, and the posted setLayoutParams makes the view lay out
            // again on the UI thread.
            final ViewGroup.LayoutParams linearParams = titleBar.getLayoutParams();
            linearParams.height = Utilities.getScaledHeight(activity,Integer.parseInt(height));
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setLayoutParams(linearParams);
                }
            });
        }
    }

    /**
     * convert runs before posting, so a bad color string throws on the caller's thread and nothing
     * is queued. An empty string is skipped here and never reaches convert's white default.
     */
    public void setBackgroundColor(String colorStr){
        if (titleBar!=null && !TextUtils.isEmpty(colorStr)){
            final int color = convert(colorStr);
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setBackgroundColor(color);
                }
            });
        }
    }

    /**
     * Takes a fraction from 0 to 1 and scales it to the drawable's 0–255 range with truncation:
     * 0.5 gives 127 and 1.0 gives 255. It assumes the bar's layout has a background drawable.
     */
    public void setBackgroundAlpha(final float alpha){
        if (titleBar !=null){
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.getBackground().setAlpha((int) (alpha*255));
                }
            });
        }
    }

    /**
     * visible is a View visibility constant. isVisible becomes true only for View.VISIBLE (0). The
     * change is posted, so getTitleBarVisibility called right after may still report the old
     * state.
     */
    public void setTitleBarVisibility(final int visible){
        isVisible = visible ==0;
        if (titleBar!=null){
            if (isTspBar){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        titleBar.setVisibility(visible);
                    }
                });
            }else{
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        titleBar.setVisibility(visible);
                    }
                });
            }
        }
    }

    /**
     * Runs only for the solid bar. It shares isVisible with setTitleBarVisibility, so hiding the
     * progress bar also stops setProgressCount from starting new animation.
     */
    public void setProgressBarVisibility(final int visible){
        isVisible = visible == 0;
        if (progressBar!=null && !isTspBar){
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(visible);
                }
            });
        }
    }

    /**
     * Returns null if iniView has not run.
     */
    public View getTitleBar(){
        return titleBar;
    }

    /**
     * Reads the view's current visibility. A visibility change still waiting in the queue is not
     * reflected until its Runnable has run.
     */
    public Boolean getTitleBarVisibility(){
        if (titleBar!=null){
            if (titleBar.getVisibility() == View.VISIBLE){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Resolves the slot views now and changes them inside the posted Runnable. The text size is
     * always reset to 35, so a custom size must be set with setTitlebarLeftTextSize after this
     * call. Tapping the text finishes the activity.
     */
    public void setTitlebarLeftText(final String text){
        if (titleBar!=null && !TextUtils.isEmpty(text)){
            if (isTspBar){
                text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left);
                group_left = titleBar.findViewById(R.id.group_left);
            }else{
                text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left_s);
                group_left = titleBar.findViewById(R.id.group_left_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_left!=null){
                        text_left.setText(text);
                        text_left.setTextSize(35);
                        // Only the solid layout gets fixed colors (black at rest, white when
                        // changed) and an explicit VISIBLE. The transparent layout keeps its own
                        // defaults.
                        if (!isTspBar){
                            text_left.setTextOriginColor(Color.BLACK);
                            text_left.setTextChangeColor(Color.WHITE);
                            text_left.setVisibility(View.VISIBLE);
                        }
                        text_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                    }
                    if (group_left!=null){
                        group_left.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * The size is parsed inside the Runnable, so a non-numeric value like "big" throws
     * NumberFormatException on the UI thread rather than in the caller. "18" becomes
     * setTextSize(18).
     */
    public void setTitlebarLeftTextSize(final String size){
        if (titleBar!=null && !TextUtils.isEmpty(size)){
            if (isTspBar){
                text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left);
            }else{
                text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_left!=null && !TextUtils.isEmpty(size)){
                        text_left.setTextSize(Integer.parseInt(size));
                    }
                }
            });
        }
    }

    /**
     * At least one color must be given. The missing one goes through convert as empty and becomes
     * opaque white, so ("#000000", "") sets a black origin and a white change color.
     */
    public void setTitlebarLeftTextColor(String colorOrigin,String colorChange){
        if (titleBar!=null && (!TextUtils.isEmpty(colorOrigin) || !TextUtils.isEmpty(colorChange))){
            final int originColor = convert(colorOrigin);
            final int changeColor = convert(colorChange);
            if (isTspBar){
                text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left);
            }else{
                text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_left!=null){
                        text_left.setTextOriginColor(originColor);
                        text_left.setTextChangeColor(changeColor);
                    }
                }
            });
        }
    }

    /**
     * Maps a symbolic icon name to a drawable. Any extension is cut at the first dot, so
     * "back.png" and "back.2x.png" both become "back". A name not in the list posts no icon change
     * but still makes the button and group visible below.
     */
    public void setTitlebarLeftIcon(String name){
        if (titleBar !=null && !TextUtils.isEmpty(name)){
            if (isTspBar){
                btn_left = (ChangeColorIcon)titleBar.findViewById(R.id.btn_left);
                bg_left = (ImageView)titleBar.findViewById(R.id.bg_left);
                group_left = titleBar.findViewById(R.id.group_left);
            }else{
                btn_left = (ChangeColorIcon)titleBar.findViewById(R.id.btn_left_s);
                group_left = titleBar.findViewById(R.id.group_left_s);
            }
            if (name.contains(".")){
                name = name.split("\\.")[0];
            }
            // For "back" and "share" the transparent bar uses the white drawable variants and the
            // solid bar the dark ones. The other names use a single drawable in both modes.
            if (name.equals("back")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_left!=null){
                            if (isTspBar){
                                btn_left.setIcon(R.drawable.back_white);
                            }else{
                                btn_left.setIcon(R.drawable.back);
                            }
                        }
                    }
                });
            }else if(name.equals("category")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_left!=null){
                            btn_left.setIcon(R.drawable.category);
                        }
                    }
                });
            }else if(name.equals("delete")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_left!=null){
                            btn_left.setIcon(R.drawable.delete);
                        }
                    }
                });
            }else if(name.equals("info")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_left!=null){
                            btn_left.setIcon(R.drawable.info);
                        }
                    }
                });
            }else if(name.equals("location")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_left!=null){
                            btn_left.setIcon(R.drawable.location);
                        }
                    }
                });
            }else if(name.equals("search")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_left!=null){
                            btn_left.setIcon(R.drawable.search);
                        }
                    }
                });
            }else if(name.equals("share")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isTspBar){
                            btn_left.setIcon(R.drawable.share_white);
                        }else{
                            btn_left.setIcon(R.drawable.share);
                        }
                    }
                });
            }
            // Posted after the icon Runnable on the same queue, so it runs after the icon is set.
            // It also installs the group's click listener, which replaces any listener posted
            // earlier by setTitlebarLeftEvent. Call order decides which handler stays.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    // In solid mode the icon is forced to dark grey at full alpha. In transparent
                    // mode the bg_left backdrop is shown instead, and setTitlebarLeftAlpha fades
                    // it later.
                    if (btn_left != null){
                        if (!isTspBar){
                            btn_left.setIconColor(0xFF333333);
                            btn_left.setIconAlpha(1);
                        }else if (bg_left!=null){
                            bg_left.setVisibility(View.VISIBLE);
                        }
                        btn_left.setVisibility(View.VISIBLE);
                    }
                    if (group_left!=null){
                        group_left.setVisibility(View.VISIBLE);
                        group_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Launched directly into this page: open the main workspace before closing
                                if(OneApplication.actionActHashCode == activity.hashCode() && !OneApplication.isAlreadyLauchMain) {
                                    // Starts Workspace and then finishes this activity, so the
                                    // user lands on the main screen instead of leaving the app.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setClass(activity, Workspace.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }else {
                                    activity.finish();
                                }
                            }
                        });
                    }
                }
            });


        }
    }

    /**
     * Converts the color on the caller's thread. In solid mode it also resets the icon alpha to 1,
     * so the new color shows at full strength.
     */
    public void setTitlebarLeftIconColor(String color){
        if (titleBar!=null && !TextUtils.isEmpty(color)){
            final int colorInt = convert(color);
            if (isTspBar){
                btn_left = (ChangeColorIcon)titleBar.findViewById(R.id.btn_left);
            }else{
                btn_left = (ChangeColorIcon)titleBar.findViewById(R.id.btn_left_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_left!=null){
                        btn_left.setIconColor(colorInt);
                        if (!isTspBar){
                            btn_left.setIconAlpha(1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Meant for scroll-driven fades and works only on the transparent bar. Text and icon take
     * alpha directly, while the round backdrop takes the complement: alpha 0.3 gives text and icon
     * 0.3 and bg_left 0.7. Visibility checks are made on the calling thread, before any posted
     * changes run.
     */
    public void setTitlebarLeftAlpha(final float alpha){
        if (titleBar!=null && isTspBar){
            text_left = (ChangeColorText)titleBar.findViewById(R.id.text_left);
            btn_left = (ChangeColorIcon) titleBar.findViewById(R.id.btn_left);
            bg_left = (ImageView)titleBar.findViewById(R.id.bg_left);
            if (text_left!=null && text_left.getText()!=null){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        text_left.setProgress(alpha);
                        text_left.setAlpha(alpha);
                        text_left.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (btn_left!=null && btn_left.getVisibility() == View.VISIBLE){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_left.setIconAlpha(alpha);
                    }
                });
            }
            if (bg_left!=null && bg_left.getVisibility() == View.VISIBLE){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        bg_left.setAlpha(1-alpha);
                    }
                });
            }
        }
    }

    /**
     * Only names accepted by isCallbackName are wired up. A click builds a call with an empty
     * string argument: "app.back" becomes "javascript:app.back('')". If the activity is not a
     * WindVaneActivity, the listener is set but a click does nothing.
     */
    public void setTitlebarLeftEvent(final String callback){
        if (titleBar!=null && isCallbackName(callback)){
            if (isTspBar){
                group_left = titleBar.findViewById(R.id.group_left);
            }else{
                group_left = titleBar.findViewById(R.id.group_left_s);
            }
            if (group_left!=null){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        group_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity instanceof WindVaneActivity){
                                    ((WindVaneActivity) activity).getWindVaneFragment().getWebView()
                                            .loadUrl("javascript:"+callback+"('')");
                                }
                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * Same flow as the left text, with a fixed size of 35. The solid layout uses dark grey at rest
     * and white when changed. No click action is attached here.
     */
    public void setTitlebarMiddleText(final String text){
        if (titleBar!=null && !TextUtils.isEmpty(text)){
            if (isTspBar){
                text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle);
                group_middle = titleBar.findViewById(R.id.group_middle);
            }else{
                text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle_s);
                group_middle = titleBar.findViewById(R.id.group_middle_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_middle!=null){
                        text_middle.setText(text);
                        text_middle.setTextSize(35);
                        if (!isTspBar){
                            text_middle.setTextOriginColor(0xFF333333);
                            text_middle.setTextChangeColor(Color.WHITE);
                            text_middle.setVisibility(View.VISIBLE);
                        }
                    }
                    if (group_middle!=null){
                        group_middle.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * As with the left size, parsing happens inside the posted Runnable, so a bad number fails on
     * the UI thread.
     */
    public void setTitlebarMiddleTextSize(final String size){
        if (titleBar!=null && !TextUtils.isEmpty(size)){
            if (isTspBar){
                text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle);
            }else{
                text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_middle!=null){
                        text_middle.setTextSize(Integer.parseInt(size));
                    }
                }
            });
        }
    }

    /**
     * Either color may be empty, and convert turns the empty one into opaque white.
     */
    public void setTitlebarMiddleTextColor(String colorOrigin,String colorChange){
        if (titleBar!=null && (!TextUtils.isEmpty(colorOrigin)|| !TextUtils.isEmpty(colorChange))){
            final int originColor = convert(colorOrigin);
            final int changeColor = convert(colorChange);
            if (isTspBar){
                text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle);
            }else{
                text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_middle!=null){
                        text_middle.setTextOriginColor(originColor);
                        text_middle.setTextChangeColor(changeColor);
                    }
                }
            });
        }
    }

    /**
     * Same name handling as the left icon. The middle slot has no white variants and no backdrop
     * image, so the same drawables are used in both modes and only the solid mode recolors the
     * icon.
     */
    public void setTitlebarMiddleIcon(String name){
        if (titleBar!=null && !TextUtils.isEmpty(name)){
            if (isTspBar){
                btn_middle = (ChangeColorIcon)titleBar.findViewById(R.id.btn_middle);
                group_middle = titleBar.findViewById(R.id.group_middle);
            }else{
                btn_middle = (ChangeColorIcon)titleBar.findViewById(R.id.btn_middle_s);
                group_middle = titleBar.findViewById(R.id.group_middle_s);
            }
            if (name.contains(".")){
                name = name.split("\\.")[0];
            }
            if (name.equals("back")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.back);
                        }
                    }
                });
            }else if(name.equals("category")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.category);
                        }
                    }
                });
            }else if(name.equals("delete")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.delete);
                        }
                    }
                });
            }else if(name.equals("info")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.info);
                        }
                    }
                });
            }else if(name.equals("location")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.location);
                        }
                    }
                });
            }else if(name.equals("search")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.search);
                        }
                    }
                });
            }else if(name.equals("share")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_middle!=null){
                            btn_middle.setIcon(R.drawable.share);
                        }
                    }
                });
            }
            // Runs after any icon Runnable posted above. It shows the button and group but
            // installs no click listener; use setTitlebarMiddleEvent for that.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_middle != null){
                        if (!isTspBar){
                            btn_middle.setIconColor(0xFF333333);
                            btn_middle.setIconAlpha(1);
                        }
                        btn_middle.setVisibility(View.VISIBLE);
                    }
                    if (group_middle!=null){
                        group_middle.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Solid mode also forces the icon alpha back to 1 so the new color is fully opaque.
     */
    public void setTitlebarMiddleIconColor(String color){
        if (titleBar!=null && !TextUtils.isEmpty(color)){
            final int colorInt = convert(color);
            if (isTspBar){
                btn_middle = (ChangeColorIcon)titleBar.findViewById(R.id.btn_middle);
            }else{
                btn_middle = (ChangeColorIcon)titleBar.findViewById(R.id.btn_middle_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_middle!=null){
                        btn_middle.setIconColor(colorInt);
                        if (!isTspBar){
                            btn_middle.setIconAlpha(1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Changes only the icon's visibility. The middle group and text keep their state.
     */
    public void setTitlebarMiddleIconVisible(final int visible){
        if (titleBar!=null){
            if (isTspBar){
                btn_middle = (ChangeColorIcon)titleBar.findViewById(R.id.btn_middle);
            }else{
                btn_middle = (ChangeColorIcon)titleBar.findViewById(R.id.btn_middle_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_middle!=null){
                        btn_middle.setVisibility(visible);
                    }
                }
            });
        }
    }

    /**
     * Only for the transparent bar. Text and icon fade together with the same alpha; there is no
     * backdrop in the middle slot.
     */
    public void setTitlebarMiddleAlpha(final float alpha){
        if (titleBar!=null && isTspBar){
            text_middle = (ChangeColorText)titleBar.findViewById(R.id.text_middle);
            btn_middle = (ChangeColorIcon) titleBar.findViewById(R.id.btn_middle);
            if (text_middle!=null && text_middle.getText()!=null){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        text_middle.setProgress(alpha);
                        text_middle.setAlpha(alpha);
                        text_middle.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (btn_middle!=null && btn_middle.getVisibility()==View.VISIBLE){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_middle.setIconAlpha(alpha);
                    }
                });
            }
        }
    }

    /**
     * Works like the left event: a click runs "javascript:<callback>('')" only inside a
     * WindVaneActivity, and names failing isCallbackName are ignored.
     */
    public void setTitlebarMiddleEvent(final String callback){
        if (titleBar!=null && isCallbackName(callback)){
            if (isTspBar){
                group_middle = titleBar.findViewById(R.id.group_middle);
            }else{
                group_middle = titleBar.findViewById(R.id.group_middle_s);
            }
            if (group_middle!=null){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        group_middle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity instanceof WindVaneActivity){
                                    ((WindVaneActivity) activity).getWindVaneFragment().getWebView()
                                            .loadUrl("javascript:"+callback+"('')");
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Same as the middle text for the right slot: size reset to 35, and dark grey/white colors
     * applied only in solid mode.
     */
    public void setTitlebarRightText(final String text){
        if (titleBar!=null && !TextUtils.isEmpty(text)){
            if (isTspBar){
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right);
                group_right = titleBar.findViewById(R.id.group_right);
            }else{
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right_s);
                group_right = titleBar.findViewById(R.id.group_right_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_right!=null){
                        text_right.setText(text);
                        text_right.setTextSize(35);
                        if (!isTspBar){
                            text_right.setTextOriginColor(0xFF333333);
                            text_right.setTextChangeColor(Color.WHITE);
                            text_right.setVisibility(View.VISIBLE);
                        }
                    }
                    if (group_right!=null){
                        group_right.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Parsing runs on the UI thread inside the Runnable, so "14" becomes setTextSize(14) and a
     * non-number throws there.
     */
    public void setTitlebarRightTextSize(final String size){
        if (titleBar!=null && !TextUtils.isEmpty(size)){
            if (isTspBar){
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right);
            }else{
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_right!=null){
                        text_right.setTextSize(Integer.parseInt(size));
                    }
                }
            });
        }
    }

    /**
     * An empty side becomes opaque white through convert.
     */
    public void setTitlebarRightTextColor(String colorOrigin,String colorChange){
        if (titleBar!=null && (!TextUtils.isEmpty(colorOrigin)|| !TextUtils.isEmpty(colorChange))){
            final int originColor = convert(colorOrigin);
            final int changeColor = convert(colorChange);
            if (isTspBar){
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right);
            }else{
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (text_right!=null){
                        text_right.setTextOriginColor(originColor);
                        text_right.setTextChangeColor(changeColor);
                    }
                }
            });
        }
    }

    /**
     * Same name mapping as the left icon. "share" and "share_w" both pick the white drawable on
     * the transparent bar and the dark one on the solid bar.
     */
    public void setTitlebarRightIcon(String name){
        if (titleBar!=null && !TextUtils.isEmpty(name)){
            if (isTspBar){
                btn_right = (ChangeColorIcon)titleBar.findViewById(R.id.btn_right);
                bg_right = (ImageView)titleBar.findViewById(R.id.bg_right);
                group_right = titleBar.findViewById(R.id.group_right);
            }else{
                btn_right = (ChangeColorIcon)titleBar.findViewById(R.id.btn_right_s);
                group_right = titleBar.findViewById(R.id.group_right_s);
            }
            if (name.contains(".")){
                name = name.split("\\.")[0];
            }
            if (name.equals("back")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null){
                            btn_right.setIcon(R.drawable.back);
                        }
                    }
                });
            }else if(name.equals("category")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null){
                            btn_right.setIcon(R.drawable.category);
                        }
                    }
                });
            }else if(name.equals("delete")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null){
                            btn_right.setIcon(R.drawable.delete);
                        }
                    }
                });
            }else if(name.equals("info")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null){
                            btn_right.setIcon(R.drawable.info);
                        }
                    }
                });
            }else if(name.equals("location")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null){
                            btn_right.setIcon(R.drawable.location);
                        }
                    }
                });
            }else if(name.equals("search")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null){
                            btn_right.setIcon(R.drawable.search);
                        }
                    }
                });
            }else if(name.equals("share")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null) {
                            if (isTspBar) {
                                btn_right.setIcon(R.drawable.share_white);
                            } else {
                                btn_right.setIcon(R.drawable.share);
                            }
                        }
                    }
                });
            }else if(name.equals("share_w")){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_right!=null) {
                            if (isTspBar) {
                                btn_right.setIcon(R.drawable.share_white);
                            } else {
                                btn_right.setIcon(R.drawable.share);
                            }
                        }
                    }
                });
            }
            // Posted after the icon change. Solid mode recolors the icon dark grey at full alpha,
            // transparent mode reveals the bg_right backdrop, and both make button and group
            // visible without adding a click listener.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_right != null){
                        if (!isTspBar){
                            btn_right.setIconColor(0xFF333333);
                            btn_right.setIconAlpha(1);
                        }else if (bg_right!=null){
                            bg_right.setVisibility(View.VISIBLE);
                        }
                        btn_right.setVisibility(View.VISIBLE);
                    }
                    if (group_right!=null){
                        group_right.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The color is converted before posting, so an invalid string throws here and queues nothing.
     */
    public void setTitlebarRightIconColor(String color){
        if (titleBar!=null && !TextUtils.isEmpty(color)){
            final int colorInt = convert(color);
            if (isTspBar){
                btn_right = (ChangeColorIcon)titleBar.findViewById(R.id.btn_right);
            }else{
                btn_right = (ChangeColorIcon)titleBar.findViewById(R.id.btn_right_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_right!=null){
                        btn_right.setIconColor(colorInt);
                        if (!isTspBar){
                            btn_right.setIconAlpha(1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies one visibility constant to the icon, text, backdrop and group of the right slot
     * together, e.g. View.GONE hides the whole right side. The views are looked up now and changed
     * when the posted Runnable runs.
     */
    public void setTitlebarRightVisible(final int visible){
        if (titleBar!=null){
            if (isTspBar){
                btn_right = (ChangeColorIcon)titleBar.findViewById(R.id.btn_right);
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right);
                bg_right = (ImageView)titleBar.findViewById(R.id.bg_right);
                group_right = titleBar.findViewById(R.id.group_right);
            }else{
                btn_right = (ChangeColorIcon)titleBar.findViewById(R.id.btn_right_s);
                text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right_s);
                bg_right = (ImageView)titleBar.findViewById(R.id.bg_right);
                group_right = titleBar.findViewById(R.id.group_right_s);
            }
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    if (btn_right!=null){
                        btn_right.setVisibility(visible);
                    }
                    if (text_right!=null){
                        text_right.setVisibility(visible);
                    }
                    if (bg_right!=null){
                        bg_right.setVisibility(visible);
                    }
                    if (group_right!=null){
                        group_right.setVisibility(visible);
                    }
                }
            });
        }
    }

    /**
     * Only on the transparent bar. Text and icon get alpha and the backdrop gets 1 − alpha: at 0.8
     * the icon is 0.8 and bg_right 0.2. Only views visible at call time are changed.
     */
    public void setTitlebarRightAlpha(final float alpha){
        if (titleBar!=null && isTspBar){
            text_right = (ChangeColorText)titleBar.findViewById(R.id.text_right);
            btn_right = (ChangeColorIcon) titleBar.findViewById(R.id.btn_right);
            bg_right = (ImageView)titleBar.findViewById(R.id.bg_right);
            if (text_right!=null && text_right.getText()!=null){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        text_right.setProgress(alpha);
                        text_right.setAlpha(alpha);
                        text_right.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (btn_right!=null && btn_right.getVisibility()==View.VISIBLE){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_right.setIconAlpha(alpha);
                    }
                });
            }
            if (bg_right!=null && bg_right.getVisibility() == View.VISIBLE){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        bg_right.setAlpha(1-alpha);
                    }
                });
            }
        }
    }


    /**
     * A click calls the named JavaScript function with an empty string argument in the
     * WindVaneActivity web view. Names failing isCallbackName leave the current listener as it is.
     */
    public void setTitlebarRightEvent(final String callback){
        if (titleBar!=null && isCallbackName(callback)){
            if (isTspBar){
                group_right = titleBar.findViewById(R.id.group_right);
            }else{
                group_right = titleBar.findViewById(R.id.group_right_s);
            }
            if (group_right!=null){
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        group_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity instanceof WindVaneActivity){
                                    ((WindVaneActivity) activity).getWindVaneFragment().getWebView()
                                            .loadUrl("javascript:"+callback+"('')");
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Unlike the other setters this is not posted: the line's background alpha changes on the
     * calling thread right away, scaled from 0–1 to 0–255 (0.5 gives 127), and only while the line
     * is visible.
     */
    public void setTitlebarLineAlpha(final float alpha){
        if (titleBar!=null && isTspBar){
            mLine = titleBar.findViewById(R.id.line);
            if (mLine!=null && mLine.getVisibility()== View.VISIBLE){
                mLine.getBackground().setAlpha((int) (alpha*255));
            }
        }

    }

    // Accepts "#rrggbb"-style or "0x"-prefixed colors; empty means opaque white
    private int convert(String str){
        if (!TextUtils.isEmpty(str)){
            // Everything before "0x" is dropped and "#" is put in front: "0xFF2266AA" becomes
            // "#FF2266AA". Color.parseColor then accepts six or eight hex digits and throws
            // IllegalArgumentException otherwise.
            if (str.contains("0x")){
                str = "#"+str.substring(str.indexOf("0x") + "0x".length());
            }
        }else{
            str = "#ffffffff";
        }
        // Strings already in "#rrggbb" or "#aarrggbb" form pass through unchanged.
        return Color.parseColor(str);
    }

    /**
     * Returns the status bar height in pixels. It first reads the top of the window's visible
     * frame, which is the inset the status bar takes. If that is 0, it reads the status_bar_height
     * dimension through reflection. Any reflection failure is printed and 0 is returned.
     */
    public static int getStatusHeight(Activity activity)
    {

        int statusHeight = 0;
        Rect localRect = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        statusHeight = localRect.top;

        // Fall back to the internal status_bar_height dimension when the frame gives no top inset
        if (0 == statusHeight)
        {
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                // The generated field is read through an instance and turned into a resource id
                // via its string form. getDimensionPixelSize then converts that dimension to whole
                // pixels for this device.
                Object localObject = localClass.newInstance();
                int dimenId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(dimenId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    /**
     * Used by every Event setter. Null or empty fails first; otherwise the whole string must match
     * CALLBACK_NAME, so "ui.bar.tap" passes and "tap()" does not.
     */
    private static boolean isCallbackName(String callback){
        return !TextUtils.isEmpty(callback) && CALLBACK_NAME.matcher(callback).matches();
    }

    public boolean isNumeric(String str){

        // The pattern needs at least two digits, with an optional leading minus and at most one
        // dot between digits. "12", "-3.5" and "10.25" match; "7", ".5" and "1." do not. It is
        // compiled again on each call.
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

}
