/*
 * Shows a first-run guide over the home screen by adding views straight to the WindowManager. It
 * adds a dimmed full-screen background, a guide image and an extra image for each target index 1
 * to 3, and an exit button at the bottom. addShowListener ties each target view to a global-layout
 * listener, which records the target's window position and calls showMask. showMask adds every
 * overlay view once more than two targets are registered, and afterwards only moves them. The exit
 * button runs remove, which detaches everything, may open an advertisement page, and then joins
 * setNotify in a two-call handshake.
 */
package com.raldavik.sjlh.app.main.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.company.cube.util.LocalDisplay;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeNotify;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;

import java.util.HashMap;

/**
 * 首页新手引导View
 */
public class HomeGuide {

    /**
     * Starts at -1, and the first handshake call sets it to 0. The next call sees 0 and delivers
     * the notify. The synchronized block in handshake makes the read and the write one step.
     */
    private volatile int FLAG = -1; // 加载指示 0:提示首页
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Keyed by target index; showMask and remove look entries up by 1 through the map's size
     * rather than by walking the keys.
     */
    private HashMap<Integer, GuideVo> guideMap;
    private View backgroundView = null;
    private ImageView exitView = null;

    /**
     * Set after showMask has added the overlay. It switches showMask from adding views to updating
     * their layout, and gates removeView, because WindowManager.removeView throws for a view it
     * does not hold.
     */
    private boolean isAddView = false;

    private FocusShow.FocusCell focusAdv;
    private HomeNotify notify;
    private Director mDirector;
    private int homeIndex = -1;

    private static volatile HomeGuide instance;

    public HomeGuide(Context mContext) {
        this.mContext = mContext;
        initWindowManager();
    }

    /**
     * Double-checked lazy creation: the context passed on the first call is kept and later
     * contexts are ignored. handshake sets instance back to null, so the next call builds a fresh
     * guide.
     */
    public static HomeGuide getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeGuide.class) {
                if (instance == null) {
                    instance = new HomeGuide(context);
                }
            }
        }
        return instance;
    }

    private void initWindowManager() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Wrap-content window anchored at top-left, so x and y are pixel offsets from the window's
     * top-left corner. The translucent format keeps transparent parts of the images see-through.
     */
    private WindowManager.LayoutParams getParasms(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        params.format = PixelFormat.TRANSLUCENT;  // 背景透明

        params.x = x;
        params.y = y;
        return params;
    }

    /**
     * Only indexes 1, 2 and 3 get an image; any other index yields null.
     */
    private View getGuideView(int index) {
        View view = null;
        if (1 == index) {
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setImageResource(R.drawable.home_guide_1);
        } else if (2 == index) {
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setImageResource(R.drawable.home_guide_2);
        } else if (3 == index) {
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setImageResource(R.drawable.home_guide_3);
        }
        return view;
    }

    /**
     * Only the first view registered for an index is kept, and repeated calls with that index do
     * nothing. Both branches build the same GuideVo; the outer check only creates the map lazily.
     * The listener fires on every layout pass of the target's tree until remove detaches it.
     */
    public void addShowListener(View acturalView, int index) {
        if (acturalView == null) {
            return;
        }

        if (guideMap == null) {
            guideMap = new HashMap<Integer, GuideVo>();
            GuideVo guideVo = new GuideVo();
            guideVo.index = index;
            guideVo.acturalView = acturalView;
            guideVo.guideView = getGuideView(index);
            guideVo.viewEx = getViewEx(index);

            UpdateOnGlobalLayoutListener listener = new UpdateOnGlobalLayoutListener(guideVo);
            guideVo.listener = listener;
            guideVo.acturalView.getViewTreeObserver().addOnGlobalLayoutListener(guideVo.listener);
            guideMap.put(index, guideVo);
        } else {
            GuideVo guideVo = guideMap.get(index);

            if (guideVo == null) { // 新的目标
                guideVo = new GuideVo();
                guideVo.index = index;
                guideVo.acturalView = acturalView;
                guideVo.guideView = getGuideView(index);
                guideVo.viewEx = getViewEx(index);

                UpdateOnGlobalLayoutListener listener = new UpdateOnGlobalLayoutListener(guideVo);
                guideVo.listener = listener;
                guideVo.acturalView.getViewTreeObserver().addOnGlobalLayoutListener(guideVo.listener);
                guideMap.put(index, guideVo);
            }
        }
    }

    /**
     * Index 1 is shifted right by a quarter of the target's width: a target at x=100 with width
     * 200 puts the image at x=150. Indexes 2 and 3 sit on the target's top-left corner.
     * refreshView repeats this math, so both must change together.
     */
    private void addView(GuideVo guideVo, int index) {
        int x = 0;
        int y = 0;
        if (1 == index) {
            x = guideVo.x;
            x += guideVo.acturalView.getWidth() / 4;
            y = guideVo.y;
        } else if (2 == index) {
            x = guideVo.x;
            y = guideVo.y;
        } else if (3 == index) {
            x = guideVo.x;
            y = guideVo.y;
        }
        mWindowManager.addView(guideVo.guideView, getParasms(x, y));
    }

    /**
     * Same placement as addView but through updateViewLayout, so the view must already have been
     * added.
     */
    private void refreshView(GuideVo guideVo, int index) {
        int x = 0;
        int y = 0;
        if (1 == index) {
            x = guideVo.x;
            x += guideVo.acturalView.getWidth() / 4;
            y = guideVo.y;

        } else if (2 == index) {
            x = guideVo.x;
            y = guideVo.y;
        } else if (3 == index) {
            x = guideVo.x;
            y = guideVo.y;
        }
        mWindowManager.updateViewLayout(guideVo.guideView, getParasms(x, y));
    }

    /**
     * Places the extra image just below the target, at y plus the target's height. Index 2 moves
     * left by 15 dp. Index 3 moves left by half of getRight, the target's right edge in its
     * parent: x=300 with right=400 gives x=100. refreshViewEx must keep the same formulas.
     */
    private void addViewEx(GuideVo guideVo, int index) {
        int x = 0;
        int y = 0;
        if (1 == index) {
            x = guideVo.x;
            y = guideVo.y;
            y += guideVo.acturalView.getHeight();
        } else if (2 == index) {
            LocalDisplay.init(mContext);
            int offset = LocalDisplay.dp2px( 15);
            x = guideVo.x - offset;
            y = guideVo.y;
            y += guideVo.acturalView.getHeight();
        } else if (3 == index) {
            x = guideVo.x;
            x -= guideVo.acturalView.getRight() / 2;
            y = guideVo.y;
            y += guideVo.acturalView.getHeight();
        }
        mWindowManager.addView(guideVo.viewEx, getParasms(x, y));
    }

    /**
     * Mirrors addViewEx through updateViewLayout; the view must already be attached.
     */
    private void refreshViewEx(GuideVo guideVo, int index) {
        int x = 0;
        int y = 0;
        if (1 == index) {
            x = guideVo.x;
            y = guideVo.y;
            y += guideVo.acturalView.getHeight();
        } else if (2 == index) {
            LocalDisplay.init(mContext);
            int offset = LocalDisplay.dp2px( 15);
            x = guideVo.x - offset;
            y = guideVo.y;
            y += guideVo.acturalView.getHeight();
        } else if (3 == index) {
            x = guideVo.x;
            x -= guideVo.acturalView.getRight() / 2;
            y = guideVo.y;
            y += guideVo.acturalView.getHeight();
        }
        mWindowManager.updateViewLayout(guideVo.viewEx, getParasms(x, y));
    }

    private View getViewEx(int index) {
        View view = null;
        if (1 == index) {
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setBackgroundResource(R.drawable.home_guide_1_ex);
        } else if (2 == index) {
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setBackgroundResource(R.drawable.home_guide_2_ex);
        } else if (3 == index) {
            ImageView imageView = new ImageView(mContext);
            view = imageView;
            imageView.setBackgroundResource(R.drawable.home_guide_3_ex);
        }
        return view;
    }

    /**
     * The background view is built once and reused. It is added before the guide images, so they
     * stack above it. Its drawable alpha is set to 120 out of 255.
     */
    private void addBackground() {
        if (backgroundView == null) {
            backgroundView = new View(mContext);
            backgroundView.setBackgroundColor(Color.parseColor("#e0000000"));
            backgroundView.getBackground().setAlpha(120);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;

        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        params.gravity = Gravity.LEFT | Gravity.TOP;

        mWindowManager.addView(backgroundView, params);
    }

    /**
     * Pinned bottom-centre; with bottom gravity, y lifts the button 15 dp above the bottom edge. A
     * click runs remove, which takes the whole overlay down.
     */
    private void addExitView() {
        if (exitView == null) {
            exitView = new ImageView(mContext);
            exitView.setBackgroundResource(R.drawable.home_guide_4);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;

        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 设置View的模式 不会影响其他的事件接受

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });

        LocalDisplay.init(mContext);
        params.y = LocalDisplay.dp2px( 15);

        mWindowManager.addView(exitView, params);
    }

    private void removeView(View view) {
        if (view == null) {
            return;
        }
        if (isAddView) {
            mWindowManager.removeView(view);
        }
    }

    /**
     * Nothing is shown until at least three targets are registered. The add order is background,
     * each guide and extra image, then the exit button.
     */
    private void showMask() {
        if (!isAddView) {
            if (guideMap == null || guideMap.size() <= 2) {
                return;
            }
            addBackground();

            int len = guideMap.size();
            for (int x = 0; x < len; x++) {
                GuideVo guideVo = guideMap.get(x + 1);
                if (guideVo == null) {
                    continue;
                }
                addView(guideVo, x + 1);
                addViewEx(guideVo, x + 1);
            }

            addExitView();

            isAddView = true;
        } else {
            // Later layout passes only move the guide and extra images; the background and exit
            // button keep their params.
            int len = guideMap.size();
            for (int x = 0; x < len; x++) {
                GuideVo guideVo = guideMap.get(x + 1);
                if (guideVo == null) {
                    continue;
                }
                refreshView(guideVo, x + 1);
                refreshViewEx(guideVo, x + 1);
            }
        }

    }

    /**
     * One listener per GuideVo. getLocationInWindow gives window coordinates, which are used
     * directly as the overlay's window offsets.
     */
    private class UpdateOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private GuideVo vo;

        public UpdateOnGlobalLayoutListener(GuideVo vo) {
            this.vo = vo;
        }

        @Override
        public void onGlobalLayout() {
            int[] xy = new int[2];
            vo.acturalView.getLocationInWindow(xy);

            int x = xy[0];
            int y = xy[1];

            vo.x = x;
            vo.y = y;

            // Runs on every target's layout pass, so the first pass after the third registration
            // adds the overlay.
            showMask();
        }
    }

    private void removeListener(GuideVo guideVo) {
        // removeOnGlobalLayoutListener exists only from API 16; older versions need the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            guideVo.acturalView.getViewTreeObserver().removeOnGlobalLayoutListener(guideVo.listener);
        } else {
            guideVo.acturalView.getViewTreeObserver().removeGlobalOnLayoutListener(guideVo.listener);
        }
    }

    /**
     * 解除监听
     */
    public void remove() {
        // With no target ever registered, this returns without taking part in the handshake.
        if (guideMap == null) {
            return;
        }
        // Captured before the map is cleared; it decides below whether the advertisement page
        // opens.
        int size = guideMap.size();
        for (int x = 0; x < size; x++) {
            GuideVo guideVo = guideMap.get(x + 1);
            if (guideVo == null) {
                continue;
            }
            removeListener(guideVo);
            removeView(guideVo.guideView);
            removeView(guideVo.viewEx);
        }
        guideMap.clear();

        removeView(backgroundView);
        removeView(exitView);

        //防止误伤，留个标记
        if (3 > size) {
            // Fewer than three targets means the overlay was never shown, so only the handshake
            // runs; otherwise the advertisement page opens first.
            handshake();
        } else {
            showAdv();
            handshake();
        }
    }

    /**
     * The first call from either remove or setNotify only sets FLAG to 0. The second call sees 0,
     * delivers the notify and drops the shared instance. FLAG stays 0, so any later call delivers
     * again.
     */
    private void handshake() {
        boolean ready;
        synchronized (this) {
            ready = FLAG == 0;
            FLAG = 0;
        }
        if (ready) {
            showNotify();
            instance = null;
        }
    }

    /**
     * 显示广告页
     */
    private void showAdv() {
        // Does nothing until setFocusAdv has supplied a cell.
        if (focusAdv != null) {
            NewPageGenerator.startAdvertisementPage(mContext, focusAdv.getContentUrl(), focusAdv.getImgUrl());
        }
    }

    /**
     * Needs both a director and a notify. If either is missing, handshake still clears the
     * instance and nothing is delivered.
     */
    private void showNotify() {
        if (notify == null) {
            return;
        }

        if (mDirector == null) {
            return;
        }

        mDirector.onLocationChanged(notify);
    }

    public void setFocusAdv(FocusShow.FocusCell focusAdv) {
        this.focusAdv = focusAdv;
    }

    /**
     * Counts as one handshake call: if remove has already run, the notify is delivered at once.
     */
    public void setNotify(Director director, HomeNotify notify) {
        this.mDirector = director;
        this.notify = notify;

        //防止误伤，留个标记 0
        handshake();
    }

    public void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
    }


}
