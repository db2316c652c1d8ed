/*
 * Shows a full-screen ad image fetched by URL, and lets the user tap it to open the ad content or
 * drag it down to dismiss. initDate loads the bitmap and derives its centred bounds pTop, pLeft,
 * pDown and pRight, which the hit tests, the drag limit and the hotspot fractions then use.
 * Touches reach dispatchTouchEvent first, which tracks velocity and drags the picture through move
 * and change. The picture's touch listener then decides whether the release counts as a tap, and
 * its click listener acts on isTouchPic. On release, MoveRunablea eases the picture back, and a
 * long downward drag closes the screen.
 */
package com.melteno.garsabex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.cornerstone.utils.SLog;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.view.WindmillView;

public class AdvActivity extends BaseFragmentActivity {
    private String contentUrl;
    private String imgUrl;
    private ImageView close;
    private RelativeLayout adv_pic_father;
    private WindmillView pic;
    private View lineView;
    private View lineHoleView;

    private boolean isTouchPic;
    private boolean isMovePic;

    private int pTop, pDown, pLeft, pRight;
    private int screenWidth, screenHeight;
    private int pressX, pressY;
    private MoveRunablea moveRunablea;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        initView();
        initDate();
        initListener();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.adv_close);
        adv_pic_father = (RelativeLayout) findViewById(R.id.adv_pic_father);
        pic = (WindmillView) findViewById(R.id.adv_pic);
        pic.setIsDebug(false);//关闭调试模式
        lineView = findViewById(R.id.line_view);
        lineHoleView = findViewById(R.id.line_hole_view);
    }

    private void initDate() {
        handler = new Handler();
        moveRunablea = new MoveRunablea(handler);
        contentUrl = getIntent().getStringExtra("adv_content");
        imgUrl = getIntent().getStringExtra("adv_image");
        screenWidth = Utilities.getScreenWidthPixels(this);
        screenHeight = Utilities.getScreenHeightPixels(this);
        // Placeholder top until the bitmap arrives; move and change read pTop before then, so a
        // drag during loading is clamped against 400.
        pTop = 400;
        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                AdvActivity.this.finish();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap is treated like a failed load and closes the screen.
                if (bitmap == null) {
                    AdvActivity.this.finish();
                } else {
                    pic.setBitmap(bitmap);
                    // Centres the bitmap by its pixel size: a 1920-high screen and an 800-high
                    // bitmap give pTop 560 and pDown 1360.
                    pTop = (screenHeight - bitmap.getHeight()) / 2;
                    pLeft = (screenWidth - bitmap.getWidth()) / 2;
                    pDown = pTop + bitmap.getHeight();
                    pRight = pLeft + bitmap.getWidth();

                    // Moves lineHoleView down to the picture's top edge.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lineHoleView.getLayoutParams();
                    lp.setMargins(0, pTop, 0, 0);
                    lineHoleView.setLayoutParams(lp);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void initListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picFinish();
            }
        });

        pic.setOnClickListener(new SPMListener() {
            @Override
            public void onClick(View v) {
                // isTouchPic was set by the touch listener on this same release, so only a short,
                // still tap inside the picture gets here.
                if (isTouchPic) {
                    double pw = 0, ph = 0;
                    if ((pRight - pLeft) * 1.0 != 0) {
                        // Press position as a fraction of the picture: pressX 600, pLeft 140 and
                        // width 800 give 0.575; a zero width leaves 0 rather than dividing by
                        // zero.
                        pw = (pressX - pLeft) / ((pRight - pLeft) * 1.0);
                    }
                    if ((pDown - pTop) * 1.0 != 0) {
                        ph = (pressY - pTop) / ((pDown - pTop) * 1.0);
                    }
                    SLog.d("nyb", "pw:" + pw + ",ph:" + ph);
                    startActivity(AdvActivity.this, contentUrl);
                    STAgent.onFocusHotspotEvent(AdvActivity.this, imgUrl, pw, ph);
                    AdvActivity.this.finish();
                }
            }
        });

        pic.setOnTouchListener(new View.OnTouchListener() {
            private long downTime, upTime;
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMovePic = false;
                        downTime = System.currentTimeMillis();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        //滑动过或按得太久则不算点击
                        if ((isMovePic && !(Math.abs(event.getY() - y) < 3)) || upTime - downTime >= 150) {
                            isTouchPic = false;
                        } else if (isInPic(event.getY(), event.getX())) {
                            pressX = (int) event.getX();
                            pressY = (int) event.getY();
                            isTouchPic = true;
                        } else {
                            isTouchPic = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMovePic = true;
                        break;
                    default:
                        break;
                }

                // Returning false lets the view go on handling the event, which is what fires its
                // click listener.
                return false;
            }
        });
    }

    /**
     * Strict bounds, so points on the picture's edge count as outside; the bounds come from screen
     * and bitmap size, not from the picture's current drag offset.
     */
    private boolean isInPic(float y, float x) {
        return pTop < y && y < pDown && pLeft < x && x < pRight;
    }

    /**
     * Sets the picture's top margin to the drag offset and stretches lineView to match: with pTop
     * 560 and padding 100 its height becomes 710.
     */
    private void change(int padding) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        p.setMargins(0, padding, 0, 0);
        pic.setLayoutParams(p);

        ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
        layoutParams.height = pTop + padding + 50;
        lineView.setLayoutParams(layoutParams);
    }

    /**
     * Vertical drag offset of the current gesture in pixels, positive downward, reset on each
     * press.
     */
    int getY;
    float touchStartY;

    /**
     * Limits an upward drag to pTop, so with pTop 560 an offset of -700 becomes -560.
     */
    private void move(int y) {
        if (y < -pTop) {
            y = -pTop;
        }
        change(y);
    }

    /**
     * Starts the spring-back from the last offset to 0. A downward drag of more than a quarter of
     * the screen width, such as over 270 pixels on a 1080-wide screen, also closes the screen
     * while it animates back.
     */
    private void moveBack() {
        if (getY == 0)
            return;

        moveRunablea.setFromTo(getY, 0);
        handler.post(moveRunablea);
        if (getY > screenWidth / 4) {
            picFinish();
        }
    }

    /**
     * Hides the lines after 300 ms and closes the activity after 1000 ms, giving the picture's
     * animation time to play. The local Handler hides the field of the same name.
     */
    private void picFinish() {
        pic.startAnimation(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lineView.setVisibility(View.GONE);
                lineHoleView.setVisibility(View.GONE);
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Eases the picture from one offset to another in TIMES + 1 steps spaced 10 ms apart, calling
     * change at each step. setFromTo must come before posting, as it resets the step count.
     */
    class MoveRunablea implements Runnable {
        private int from;
        private int to;
        private int runTimes;
        private final int TIMES = 15;
        private Handler handler;

        public MoveRunablea(Handler handler) {
            this.handler = handler;
        }

        public void setFromTo(int from, int to) {
            this.from = from;
            this.to = to;
            this.runTimes = 0;
        }

        @Override
        public void run() {
            // Reposts itself before each step, and the chain stops once runTimes passes TIMES.
            if (handler != null && runTimes <= TIMES) {
                handler.postDelayed(MoveRunablea.this, 10);
                // The distance is multiplied before it is divided, so the last step reaches to.
                // From 300 to 0 this gives offsets 300, 280, … 0.
                change(from + (to - from) * runTimes++ / TIMES);
            }
        }
    }

    /**
     * Set while the close button's spin is playing, so velocity samples during it start no new
     * spin.
     */
    boolean isRun;

    /**
     * Spins the close button by drag speed in pixels per millisecond. Below 0.01 nothing happens;
     * below 0.1 it plays 3 times at 175 ms, below 0.2 it plays 3 times at 125 ms, and faster drags
     * play 9 times at 50 ms.
     */
    private void addfcAnim(float v) {
        float vv = Math.abs(v);
        if(isRun || vv < 0.01){
            return;
        }

        int repeatCount = 2;
        int time = 175;

        if (vv < 0.1) {
            repeatCount = 2;
            time = 175;
        } else if (vv < 0.2) {
            time = 125;
        } else {
            repeatCount = 8;
            time = 50;
        }

        Animation an = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        an.setInterpolator(new LinearInterpolator());
        an.setRepeatCount(repeatCount);
        an.setFillAfter(true);
        an.setDuration(time);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRun = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRun = false;
            }
        });
        close.startAnimation(an);
    }

    /**
     * Created on the first touch, fed every event, and recycled in onDestroy.
     */
    VelocityTracker mVelocityTracker;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // A unit of 1 gives velocity in pixels per millisecond, and the 1f cap limits it to at
        // most 1 in either direction, which fits addfcAnim's thresholds.
        mVelocityTracker.computeCurrentVelocity(1, 1f);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getY = 0;
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                moveBack();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Drags only while the finger is within the picture's resting bounds; outside
                // them, getY keeps its last value for moveBack.
                if (isInPic(ev.getY(), ev.getX())) {
                    getY = (int) (y - touchStartY + 0f);
                    float vv = mVelocityTracker.getYVelocity();
                    addfcAnim(vv);
                    move(getY);
                }
                break;
        }

        // Always passes the event on, so the picture's own touch and click listeners still run.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, this removes the closing transition.
        overridePendingTransition(0, 0);
        SLog.d("nyb", "AdvActivity_finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        SLog.d("nyb", "AdvActivity_onDestroy");
    }
}
