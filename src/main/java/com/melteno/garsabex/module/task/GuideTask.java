/*
 * Shows the onboarding pager and leads from it into the main screen. performTask deletes earlier
 * hot-fix patches through DroidFix. postTaskResult builds three image pages, guide images for new
 * users and introduce images otherwise, with one indicator dot each. It then hides the action
 * image and countdown, shows the pager and queues GuideOrActionDisplayAfterTask. The page listener
 * keeps lastPageIndex and the highlighted dot current, and the touch listener reads lastPageIndex
 * to decide whether a left swipe enters main. Selecting the last page switches the show-guide
 * preference off.
 */
package com.melteno.garsabex.module.task;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;
import com.melteno.garsabex.R;
import com.melteno.garsabex.provider.PreferenceProvider;

import io.github.galvodex.droidfix.dexloader.DroidFix;

import java.util.ArrayList;
import java.util.List;

public class GuideTask extends Task {
  
    /**
     * Index of the highlighted dot; -1 means no dot has been highlighted yet.
     */
    private int prevSelectedCircle = -1;
    private Activity activity;
    private EnterMainTask.MainParam enterMainTaskParam;
    
    private ViewPager guideContainer;
    private LinearLayout indicator;
    private ActionTask.ActionParam actionParam;
    
    /**
     * X position of the last ACTION_DOWN, compared on ACTION_UP to detect a left swipe.
     */
    private float lastX;
    /**
     * Page last reported by onPageSelected; it starts at 0.
     */
    private int lastPageIndex;
    
    private List<View> guideContents;
    
    public GuideTask(Activity activity, EnterMainTask.MainParam param, ViewPager guideContainer,
            LinearLayout indicator, ActionTask.ActionParam actionParam) {
        this.activity = activity;
        this.enterMainTaskParam = param;
        
        this.guideContainer = guideContainer;
        this.indicator = indicator;
        this.actionParam = actionParam;
    }
    
    @Override
    public Object performTask() {
        
        // 删除之前的热修复文件
        DroidFix.deleteAllPatch(activity.getApplicationContext());
        return super.performTask();
    }

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
        
        // 设置引导页
        setupGuidePage();
        
        // 显示引导页
        displayGuidePage();
        
        TaskController.getInstance().addToTaskQueue(
                new GuideOrActionDisplayAfterTask(activity.getApplicationContext()));
    }
    
    private void displayGuidePage() {
        actionParam.actionIV.setVisibility(View.GONE);
        actionParam.countDownLL.setVisibility(View.GONE);
        guideContainer.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }
    
    private void setupGuidePage() {
        guideContents = new ArrayList<View>();
        
        LayoutInflater inflater =  activity.getLayoutInflater();
        
        View enterMainView = null; 
        
        int[] guide = new int[] { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
        
        int[] introduce = new int[] { R.drawable.introduce_1, R.drawable.introduce_2,
                R.drawable.introduce_3 };
        
        // New users see the guide images, other users see the introduce images.
        boolean isFirst = PreferenceProvider.instance(activity.getApplicationContext()).isNewUser();

        // 将图片层，指示灯循环放入List中
        int[] which = guide;
        if(!isFirst){
            which = introduce;
        }
        
        for (int i = 0; i < which.length; i++) {
            View view = inflater.inflate(R.layout.guide_pager_four, null).findViewById(R.id.guide_view);
            view.setBackgroundResource(which[i]);
            // The last page is remembered so that a tap on it can enter main.
            if (i == which.length - 1) {
                view.findViewById(R.id.btn_guide_enter).setVisibility(View.GONE);
                enterMainView = view;
            } else{
                view.findViewById(R.id.btn_guide_enter).setVisibility(View.GONE);
            }
            guideContents.add(view);
        }

        // Dots are 12 dp wide and high with a 10 dp gap on their right, and one LayoutParams
        // object is shared by all dots.
        int guideIndicatorDiameter = Utilities.dip2px(activity.getApplicationContext(), 12);
        int guideIndicatorGap = Utilities.dip2px(activity.getApplicationContext(), 10);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(guideIndicatorDiameter,
                guideIndicatorDiameter);
        lp.setMargins(0, 0, guideIndicatorGap, 0);

        // Old dots are removed so the dot count always matches the page count.
        indicator.removeAllViews();
        for (int i = 0; i < guideContents.size(); i++) {
            ImageView imageView = new ImageView(activity.getApplicationContext());
            imageView.setLayoutParams(lp);
            imageView.setImageResource(R.drawable.icon_guide_circle_normal);
            indicator.addView(imageView);
        }

        guideContainer.setAdapter(new GuidePagerAdapter(guideContents));
        guideContainer.setCurrentItem(0);
        guideContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A swipe counts when the finger moves left by more than 100 px, e.g. down at 400
                // and up at 250 gives 150, and it enqueues EnterMainTask only on the last page.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float curX = event.getX();
                    if ((lastX - curX) > 100) {
                        if (lastPageIndex == guideContents.size() - 1) {
                            EnterMainTask task = new EnterMainTask(activity, enterMainTaskParam);
                            TaskController.getInstance().addToTaskQueue(task, true);
                        }
                    }
                }
                // Returning false leaves the event to the ViewPager, so normal paging still works.
                return false;
            }
        });
        
        guideContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                // The dot is updated before lastPageIndex changes, and the swipe check reads
                // lastPageIndex.
                selectedCircle(index);
                lastPageIndex = index;
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        });    

        // Highlights the first dot directly rather than through the page listener.
        selectPager(0);
        
        // 开启体验
        if (enterMainView != null) {
            // Tapping anywhere on the last page enqueues EnterMainTask.
            enterMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnterMainTask task = new EnterMainTask(activity, enterMainTaskParam);
                    TaskController.getInstance().addToTaskQueue(task, true);
                }
            });
        }
    }
    
    /**
     * Serves the prebuilt page views; each view is both the page and its own key object.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        // 界面列表
        private List<View> mListViews;

        public GuidePagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are detached here but kept in the list, so instantiateItem can re-add the same
            // instance.
            container.removeView(mListViews.get(position));
        }

       
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the key, which matches the identity test in
            // isViewFromObject.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    private void selectPager(int current) {
        guideContainer.setCurrentItem(current);
        selectedCircle(current);
    }
    
    /**
     * Resets the previous dot to normal and marks the current one as selected; current must be a
     * valid child index of indicator, since that child is cast to ImageView and used directly.
     */
    private void selectedCircle(int current) {
        if (prevSelectedCircle != -1) {
            ImageView prevImageView = (ImageView) indicator.getChildAt(prevSelectedCircle);
            prevImageView.setImageResource(R.drawable.icon_guide_circle_normal);
        }
        ImageView imageView = (ImageView) indicator.getChildAt(current);
        imageView.setImageResource(R.drawable.icon_guide_circle_selected);

        prevSelectedCircle = current;
        
        Context context = activity.getApplicationContext();
        
        // With three pages, selecting index 2 stores false through setShowGuidePage.
        if (current == guideContents.size() - 1) {
            PreferenceProvider.instance(context).setShowGuidePage(false);
        }
    }

}
