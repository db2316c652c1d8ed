/*
 * Shows an image loaded from the "adv_image" extra as a full-screen overlay that can be dragged
 * vertically, tapped to open the "adv_content" page, or closed. Once the bitmap arrives, its
 * screen bounds are computed as if it were centered, and those four fields gate both taps and
 * drags. dispatchTouchEvent sees every event first: it tracks vertical drag from the press point,
 * moves the image and the line views through change, spins the close button by drag speed, and on
 * release slides the image back through MoveRunablea. The image's own touch listener decides
 * whether a release was a quick tap, and its click listener then reads that decision.
 */
package com.raldavik.sjlh.app.main.activity;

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
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.WindmillView;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.SLog;

public class FocusShowActivity extends BaseFragmentActivity {

    private Handler handler;
    private ImageView close;
    private RelativeLayout adv_pic_father;
    private WindmillView pic;
    private View lineView;
    private View lineHoleView;
    private int pTop;//泊纸距离上边的高度
    private int pLeft;//泊纸距离左边的高度
    private int pRight;//泊纸右边距离左边高度
    private int pDown;//泊纸底部高度

    /**
     * Screen size in pixels, read once in initDate; used to center the image bounds, and the width
     * also sets the release threshold in moveBack.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Position of the last accepted tap on pic, in that view's coordinates; only used by the click
     * log.
     */
    private int tapX;
    private int tapY;

    private String contentUrl;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);

        // initDate must follow initView because the image callback writes into pic and
        // lineHoleView.
        initView();
        initDate();
        initListener();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.adv_close);
        adv_pic_father = (RelativeLayout) findViewById(R.id.adv_pic_father);
        pic = (WindmillView) findViewById(R.id.adv_pic);
        pic.setIsDebug(false);
        lineView = findViewById(R.id.line_view);
        lineHoleView = findViewById(R.id.line_hole_view);
    }

    private void initDate() {
        handler = new Handler();
        // Created on the main thread, so MoveRunablea's frames run on the main thread too.
        moveRunablea = new MoveRunablea(handler);
        contentUrl=getIntent().getStringExtra("adv_content");
        imgUrl=getIntent().getStringExtra("adv_image");
        screenWidth = DisplayUtils.getScreenWidthPixels(FocusShowActivity.this);
        screenHeight = DisplayUtils.getScreenHeightPixels(FocusShowActivity.this);
        // Provisional top offset until the image loads; move clamps against it, so drags before
        // loading stop at -400.
        pTop=400;
        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap closes the screen instead of leaving an empty overlay.
                if(loadedImage==null){
                    finish();
                    return;
                }
                pic.setBitmap(loadedImage);
                // Bounds as if the bitmap were centered at its pixel size; e.g. a 1080x1920 screen
                // and an 800x600 image give pTop 660, pLeft 140, pDown 1260, pRight 940.
                pTop=(screenHeight-loadedImage.getHeight())/2;
                pLeft=(screenWidth-loadedImage.getWidth())/2;
                pDown=pTop+loadedImage.getHeight();
                pRight=pLeft+loadedImage.getWidth();
                RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) lineHoleView.getLayoutParams();
                lp.setMargins(0,pTop,0,0);
                lineHoleView.setLayoutParams(lp);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });



    }


    private void initListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picFinish();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isTouchPic is set by the touch listener below on ACTION_UP. That listener runs
                // before the view's own touch handling, which performs the click, so the flag
                // already reflects this release.
                if (isTouchPic) {
                    // Logs the tap as fractions of the image size, using 0 when the width or
                    // height is zero; e.g. tapX 340 with pLeft 140 and pRight 940 gives pw 0.25.
                    SLog.d("nyb","pw:"+ (((pRight - pLeft)*1.0)!=0?((tapX - pLeft)/((pRight - pLeft)*1.0)):0)+",ph:"+ (((pDown - pTop)*1.0)!=0?((tapY - pTop)/((pDown - pTop)*1.0)):0));
                    NewPageGenerator.startNewPage(FocusShowActivity.this, contentUrl);
                    finish();
                }
            }
        });
        pic.setOnTouchListener(new View.OnTouchListener() {
            private float y;
            private long downTime;
            private long upTime;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press starts as not moved; any ACTION_MOVE marks it as moved.
                        isMovePic = false;
                        downTime = System.currentTimeMillis();
                        y = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMovePic = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        // Not a tap if the finger moved more than 3 px vertically or the press
                        // lasted 150 ms or longer; e.g. a 2 px wobble released after 100 ms
                        // counts, but the same press held 200 ms does not.
                        if ((isMovePic && !(Math.abs(motionEvent.getY() - y) < 3)) || (upTime - downTime) >= 150) {
                            isTouchPic = false;
                        } else {
                            boolean inPic = isInPic(motionEvent.getY(), motionEvent.getX());
                            if (inPic) {
                                tapX = (int) motionEvent.getX();
                                tapY = (int) motionEvent.getY();
                                isTouchPic = true;
                            } else {
                                isTouchPic = false;
                            }
                        }
                        break;
                }
                // Returning false lets the view continue its normal handling, so the click
                // listener still fires.
                return false;
            }
        });
    }

    /**
     * Strict bounds test against the computed image rectangle, so points exactly on an edge count
     * as outside; note the y argument comes before x.
     */
    private boolean isInPic(float tempY, float tempX) {
        if (pTop < tempY && tempY < pDown) {
            if (pLeft < tempX && tempX < pRight) {
                return true;
            }
        }
        return false;
    }

    float touchDownY;
    private boolean isMovePic;
    private boolean isTouchPic;
    VelocityTracker mVelocityTracker;
    /**
     * Vertical distance of the finger from touchDownY in pixels, positive when dragged down; reset
     * to 0 on each press.
     */
    int dragY;

    private void change(int value) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        lp.setMargins(0, value, 0, 0);
        pic.setLayoutParams(lp);

        ViewGroup.LayoutParams params = lineView.getLayoutParams();
        params.height = pTop + value + 50;
        lineView.setLayoutParams(params);
    }

    private void move(int d) {
        // Clamps upward drags so the margin never goes below -pTop; e.g. with pTop 660, a drag of
        // -800 becomes -660.
        if (d < -pTop) {
            d = -pTop;
        }
        change(d);
    }

    private void moveBack() {
        if (dragY == 0) {
            return;
        }
        // Slides from the current offset back to 0 over MoveRunablea's frames.
        moveRunablea.setFromTo(dragY, 0);
        handler.post(moveRunablea);
        // A downward drag beyond a quarter of the screen width also closes, e.g. more than 270 px
        // on a 1080 px wide screen; the slide-back runs alongside it.
        if (dragY > screenWidth / 4) {
            picFinish();
        }
    }

    private void picFinish() {
        // After the image view's startAnimation(false), both lines are hidden after 300 ms and the
        // activity finishes after 1000 ms.
        pic.startAnimation(false);
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                lineView.setVisibility(View.GONE);
                lineHoleView.setVisibility(View.GONE);
            }
        }, 300);
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);

    }

    /**
     * Spins the close button in 90-degree turns, with more and faster turns for faster drags.
     * Speeds are px/ms capped at 1: below 0.01 nothing runs; below 0.1 gives three 175 ms turns
     * (525 ms); below 0.2 gives three 125 ms turns; otherwise nine 50 ms turns.
     */
    private void addfcAnim(float speed) {
        int time = 0;
        float acc = Math.abs(speed);
        // isRun, kept by the animation listener, skips new spins while one is playing.
        if (isRun) {
            return;
        }
        if (acc >= 0.01) {
            int i = 0;
            if (acc < 0.1) {
                i = 2;
                time = 175;
            } else if (acc < 0.2) {
                i = 2;
                time = 125;
            } else {
                i = 8;
                time = 50;
            }
            Animation circleani = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            circleani.setInterpolator(new LinearInterpolator());
            circleani.setRepeatCount(i);
            // Keeps the button at its final rotation after the animation ends.
            circleani.setFillAfter(true);
            circleani.setDuration(time);
            circleani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRun = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRun = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            close.startAnimation(circleani);
        }
    }

    /**
     * Sees every touch in the window before any view does, so dragging works whatever child is
     * under the finger.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily once and recycled in onDestroy.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // A unit of 1 ms with a maximum of 1 gives speeds in px/ms clamped to [-1, 1], which is
        // the range addfcAnim buckets.
        mVelocityTracker.computeCurrentVelocity(1, 1);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragY = 0;
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float tempY = ev.getY();
                // Moves outside the image rectangle are ignored, so dragY keeps its last value.
                boolean inPic = isInPic(ev.getY(), ev.getX());
                if (inPic) {
                    // The offset is measured from the press point, not from the previous move.
                    dragY = (int) (tempY - touchDownY + 0.0f);
                    addfcAnim(mVelocityTracker.getYVelocity());
                    move(dragY);
                }
                break;
            case MotionEvent.ACTION_UP:
                moveBack();
                break;
        }
        // Always passes the event on so the views' own listeners still run.
        return super.dispatchTouchEvent(ev);
    }


    private MoveRunablea moveRunablea;

    /**
     * Steps the image from one offset to another in TIMES frames posted 10 ms apart. Each frame
     * scales the whole gap, e.g. from 300 to 0 sets 280, 260, ..., 0, so the last frame lands on
     * the target.
     */
    class MoveRunablea implements Runnable {
        private int TIMES = 15;
        /**
         * Frames applied so far; setFromTo resets it to 0.
         */
        private int runTimes;
        private int from;
        private int to;

        private Handler handler;

        public MoveRunablea(Handler handler) {
            this.handler = handler;
        }

        public void setFromTo(int from, int to) {
            this.from = from;
            this.to = to;
            runTimes = 0;

        }

        @Override
        public void run() {
            if (handler != null) {
                if (runTimes < TIMES) {
                    // Schedules the next frame before applying this one; the chain stops once
                    // runTimes reaches TIMES, so one slide takes 15 frames over about 150 ms.
                    this.handler.postDelayed(this, 10);
                    change(from + (to - from) * (runTimes + 1) / TIMES);
                    runTimes++;
                }
            }
        }

    }


    @Override
    public void finish() {
        super.finish();
        // No exit transition, so the overlay disappears at once.
        overridePendingTransition(0, 0);
        SLog.d("nyb", "AdvActivity_finish");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SLog.d("nyb", "AdvActivity_onDestroy");
        // The null check covers screens closed before any touch created the tracker.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * True while a close-button spin is playing; see addfcAnim.
     */
    boolean isRun;
}
