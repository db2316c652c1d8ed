/*
 * Flies small red-dot images from a start point to a target point over the current activity's
 * window, then reports each finished flight to an optional listener. Each setAnim call adds one
 * transparent full-screen RelativeLayout to the window's decor view if none is attached, places a
 * dot at the start coordinates, and combines a linear horizontal move with a curved vertical move
 * whose duration scales with the travel distance. Flights are queued in viewHolder in start order.
 * Each animation end posts removeView on the main thread, which retires the oldest queued dot and
 * detaches the overlay once the queue is empty.
 */
package com.melteno.garsabex.anim;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.activity.Workspace;
import com.melteno.garsabex.model.MartShowCell;

import java.util.List;
import java.util.Vector;

/**
 * 集闪动画
 */
public class GoodsToCartAnimation {
    /**
     * 动画总时间
     */
    private static final int time = 1000;
    private Activity context;
    private ViewGroup rootView;
    private RelativeLayout animLayout;


    /**
     * 屏幕的最大高度
     */
    private int maxHigh;
    /**
     * 记录点击事件流的参数
     */
    private List<Item> viewHolder = new Vector<>();
    /**
     * Default target, held by reference to Workspace.END_LOCATION, so each call reads whatever
     * that array holds at that moment.
     */
    private int[] end_location;
    /**
     * True while animLayout is attached to rootView; set when the overlay is added and cleared in
     * removeView when the last dot is gone.
     */
    private boolean isAdd;
    private RelativeLayout.LayoutParams rl;
    private Handler handler;
    /**
     * Dot side length in pixels, from the tab_badge_height dimension; used for both width and
     * height.
     */
    private int height;
    private AnimationfinishListener animationfinishListener;


    public void setAnimationfinishListener(AnimationfinishListener animationfinishListener) {
        this.animationfinishListener = animationfinishListener;
    }

    /**
     * Called once per removed dot with the count, item id and shop id stored in its Item; the
     * first setAnim overload leaves these at 0, null and 0.
     */
    public interface AnimationfinishListener {
        void finish(int count, String itemId, long shopId);
    }

    /**
     * Captures the decor view, a main-looper Handler, the default target and the dot size, then
     * the screen height in pixels that getAnimTime scales against.
     */
    public GoodsToCartAnimation(Activity context) {
        this.context = context;
        init();
        maxHigh = Utilities.getScreenHeightPixels(context);
    }


    private void init() {
        rootView = (ViewGroup) context.getWindow().getDecorView();
        handler = new Handler(Looper.getMainLooper());
        end_location = Workspace.END_LOCATION;
        height = context.getResources().getDimensionPixelSize(R.dimen.tab_badge_height);

    }

    /**
     * @param start_location 起始坐标
     * @param end_loc 终点坐标，为空时使用默认终点
     */
    public void setAnim(int[] start_location, int[] end_loc) {

        Item item = new Item();
        // The overlay is created only when none is attached, so overlapping flights share one
        // layer.
        if (!isAdd) {
            animLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(lp);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            isAdd = true;
        }


        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.red_point);
        item.view = view;
        viewHolder.add(item);
        //设置前View大小
        rl = new RelativeLayout.LayoutParams(height, height);
        // The margins put the dot's top-left corner at the start point, which is why the
        // translation targets below are offsets from start_location.
        rl.leftMargin = start_location[0];
        rl.topMargin = start_location[1];
        animLayout.addView(view, rl);
        //计算view需要移动到哪里
        int endX;
        int endY;

        // A caller end point needs at least two elements, otherwise the default target is used;
        // for example, start (100, 800) and end (900, 50) give endX 800 and endY -750.
        if (end_loc != null && end_loc.length > 1) {
            endX = end_loc[0] - start_location[0];
            endY = end_loc[1] - start_location[1];
        } else {
            endX = end_location[0] - start_location[0];
            endY = end_location[1] - start_location[1];
        }
        //enX 和 endY 是相对移动的
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        // f(t) = 1.5*(t - 1/6)^2 - 1/24 gives f(0) = 0 and f(1) = 1.5*25/36 - 1/24 = 1, with a
        // minimum of -1/24 at t = 1/6, so the dot first moves slightly against endY and then
        // accelerates toward the target.
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                input = (input - 1f / 6f) * (input - 1f / 6);
                return 1.5f * input - 1f / 24f;
            }
        };
        translateAnimationY.setInterpolator(interpolator);
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);


        // Passing false keeps each child's own interpolator instead of replacing both with the
        // set's; fillAfter on the set holds the end position until the view is removed.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);

        // When end_loc is null or shorter than two, getAnimTime returns the fixed 1000 ms rather
        // than a distance-based time.
        int thisTime = getAnimTime(start_location, end_loc);

        set.setDuration(thisTime);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the main looper so the view tree changes after the end
                // callback returns rather than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });
            }
        });

    }

    /**
     * Same flight, always to the default target, but it records the cell's goods count and the
     * given ids so the finish listener receives them.
     */
    public void setAnim(MartShowCell martShowCell, int[] start_location, String itemId, long shopId) {
        SLog.d("tt", "setAnim-------------");
        Item item = new Item();
        item.count = martShowCell.getGoodsCount();
        item.itemId = itemId;
        item.shopId = shopId;
        if (!isAdd) {
            animLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            animLayout.setLayoutParams(lp);
            animLayout.setBackgroundResource(android.R.color.transparent);
            rootView.addView(animLayout);
            isAdd = true;
        }
        //设置前View大小
        rl = new RelativeLayout.LayoutParams(height, height);
        rl.leftMargin = start_location[0];
        rl.topMargin = start_location[1];
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.red_point);
        animLayout.addView(view, rl);
        item.view = view;
        viewHolder.add(item);
        //计算view需要移动到哪里
        int endX = end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];
        //x轴平移动画
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        //y轴平移动画
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                input = (input - 1f / 6f) * (input - 1f / 6);
                return 1.5f * input - 1f / 24f;
            }
        };
        translateAnimationY.setInterpolator(interpolator);
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);


        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        int thisTime = getAnimTime(start_location, end_location);
        set.setDuration(thisTime);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(set);
    }

    /**
     * 根据移动量来设定时间
     */
    private int getAnimTime(int[] start_location, int[] end_loc) {
        // The duration is 1000 ms scaled by distance over screen height, plus a larger fixed bonus
        // for shorter trips; 350 ms or more is kept as computed. Example: with maxHigh 2000, a 300
        // by 400 move gives distance 500 and 250 ms, plus 50 makes 300 ms; a 100 by 0 move gives
        // 50 ms, plus 150 makes 200 ms.
        int animTime;
        // A zero screen height would divide by zero, so it falls back to the fixed time just like
        // missing coordinates.
        if (maxHigh == 0 || start_location == null || end_loc == null || end_loc.length < 2) {
            animTime = time;
        } else {
            int endX = end_loc[0] - start_location[0];
            int endY = end_loc[1] - start_location[1];
            double way = Math.sqrt(endX * endX + endY * endY);
            double newTime = time * way / maxHigh;
            if (newTime < 100) {
                newTime = newTime + (time * 0.15);
            } else if (newTime < 200) {
                newTime = newTime + (time * 0.08);
            } else if (newTime < 350) {
                newTime = newTime + (time * 0.05);
            }
            animTime = (int) newTime;
        }
        return animTime;
    }

    /**
     * Retires the oldest queued dot in start order: it hides the dot, reports its data to the
     * listener, then drops it from the queue and the overlay. An empty queue makes this a no-op.
     */
    private void removeView() {
        if (viewHolder.size() > 0) {
            Item item = viewHolder.get(0);
            item.view.setVisibility(View.GONE);
            if (null != animationfinishListener) {
                animationfinishListener.finish(item.count, item.itemId, item.shopId);
            }
            viewHolder.remove(item);
            animLayout.removeView(item.view);
            // Once no flights remain, the overlay is detached and isAdd is cleared, so the next
            // setAnim builds a fresh layer.
            if (isAdd && viewHolder.size() == 0) {
                rootView.removeView(animLayout);
                isAdd = false;
            }
        }
    }

    /**
     * Per-flight record queued in viewHolder; any field the caller does not set keeps its Java
     * default (null or 0) and is passed to the listener as such.
     */
    private class Item {

        public View view;
        public int count;
        public String itemId;
        public long shopId;
        public MartShowCell martShowCell;
    }
}
