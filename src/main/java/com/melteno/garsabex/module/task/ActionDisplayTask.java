/*
 * Picks a splash image, shows it in the given ImageView, then hands off to EnterMainTask after a
 * delay. performTask asks ActionUtil for the first action and its image bytes sized to the screen
 * width. It falls back to the bundled asset action_default.jpg when there is no action, no data or
 * a bad decode, and keeps the decoded drawable in defaultAction. postTaskResult reads that field,
 * sizes the view to the image, and posts MSG_ENTER_MAIN to a main-thread Handler, which queues an
 * EnterMainTask with the stored param.
 */
package com.melteno.garsabex.module.task;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldavik.action.ActionUtil;
import com.raldavik.cornerstone.utils.Utilities;
import com.raldavik.data.ActionJsonEntryInfo;
import com.raldavik.customnetwork.ServerTimeUtil;
import com.raldavik.statistics.Statistics;
import com.raldavik.taskmanager.Task;
import com.raldavik.taskmanager.TaskController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActionDisplayTask extends Task<EnterMainTask.MainParam> {

    private static final int DEFAULT_ACTION_TIME = 1000;

    private static final int MSG_ENTER_MAIN = 100;
    private static final int MSG_ENTER_MAIN_TASK_RESULT = 101;
    /**
     * Null when built with the two-argument constructor; it is passed unchanged to EnterMainTask.
     */
    private EnterMainTask.MainParam enterMainTaskParam;

    private Activity activity;

    private ImageView actionIV;
    private Drawable defaultAction;

    public ActionDisplayTask(Activity activity, EnterMainTask.MainParam param, ImageView actionIV) {
        this.enterMainTaskParam = param;
        this.activity = activity;
        this.actionIV = actionIV;
    }

    public ActionDisplayTask(Activity activity, ImageView actionIV) {
        this(activity, null, actionIV);
    }

    @Override
    public Object performTask() {

        long waitTime = DEFAULT_ACTION_TIME;
        try {
            ActionUtil actionUtil = new ActionUtil(activity.getApplicationContext());
            ActionJsonEntryInfo info = actionUtil.getFirstAction();

            InputStream is = null;
            if (info != null && info.getImage() != null) {
                int width = Utilities.getScreenWidthPixels(activity.getApplicationContext());
                // A null result here sends the task to the bundled default image below.
                byte[] datas = actionUtil.getActionData(info, width);
                if (datas != null) {
                    is = new ByteArrayInputStream(datas);
                }
            }

            if (info == null || is == null) {
                loadDefaultAction();
            } else {
                // Live time is in seconds, so a live time of 3 gives a 3000 ms wait. It is set
                // before decoding, so it still applies if the download fails to decode and the
                // default image is shown instead.
                waitTime = (long) info.getLiveTime() * 1000L;
                displayActionProcess(is, true);
            }
        } catch (Exception ex) {
            // The failure is recorded with the current server time, and the default 1000 ms wait
            // is still returned.
            Statistics.getInstance(activity.getApplicationContext()).addExceptionStatistics(ex,
                    ServerTimeUtil.getCurServerTimeFromLocal(activity.getApplicationContext()));
        }

        return waitTime;
    }

    /**
     * Bound to the main looper so EnterMainTask is queued on the UI thread whatever thread sends
     * the message.
     */
    protected Handler mHandler=  new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ENTER_MAIN:
                    EnterMainTask enterMainTask = new EnterMainTask(activity, enterMainTaskParam);
                    TaskController.getInstance().addToTaskQueue(enterMainTask, true);
                    break;
            }
        }
    };

    @Override
    public void postTaskResult(Object taskResult) {
        super.postTaskResult(taskResult);
        // If neither the downloaded image nor the asset decoded, this schedules MSG_ENTER_MAIN
        // without showing an image.
        if (defaultAction == null || actionIV == null) {
            mHandler.sendEmptyMessage(MSG_ENTER_MAIN);
            return;
        }
        // show the image first, then schedule entering the main page
        int width = Utilities.getScreenWidthPixels(activity);
        int imgHeight = defaultAction.getIntrinsicHeight();
        int imgWidth = defaultAction.getIntrinsicWidth();
        // defaultAction is only assigned when both intrinsic sizes are positive, so imgWidth is
        // never zero here. Integer division keeps the aspect ratio: a 720x480 image on a
        // 1080-pixel screen gets 1080*480/720 = 720.
        actionIV.setLayoutParams(new LinearLayout.LayoutParams(width, width * imgHeight /imgWidth));
        Utilities.setBackground(actionIV, defaultAction);
        // The delay is used only when the result is a Long, such as the wait performTask returns;
        // otherwise this path sends no MSG_ENTER_MAIN.
        if (taskResult instanceof Long) {
            long delayTime = (Long)taskResult;
            mHandler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, delayTime);
        }
    }

    private void loadDefaultAction() {
        AssetManager asset=activity.getAssets();
        try {
            InputStream is = asset.open("action_default.jpg");
            // Passing false keeps displayActionProcess from calling back here, so a bad asset
            // cannot loop; a failure only prints a stack trace and leaves defaultAction unset.
            displayActionProcess(is, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the stream into defaultAction and closes it. When isDisplayDefaultByFail is true, a
     * null stream, a failed decode or an image without positive width and height each fall back to
     * loadDefaultAction.
     */
    private void displayActionProcess(InputStream is, boolean isDisplayDefaultByFail) {
        if (is == null) {
            if(isDisplayDefaultByFail) {
                loadDefaultAction();
            }
            return;
        }
        Drawable draw = Drawable.createFromStream(is, null);

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (draw != null) {
            int imgHeight = draw.getIntrinsicHeight();
            int imgWidth = draw.getIntrinsicWidth();
            if (imgHeight <= 0 || imgWidth <= 0) {
                if (isDisplayDefaultByFail) {
                    loadDefaultAction();
                }
            } else {
                defaultAction = draw;
            }
            return;
        }
        if (isDisplayDefaultByFail) {
            loadDefaultAction();
        }
    }

    public class TaskResultMsg {
        public Task task;
        public Object taskResult;
    }
}
