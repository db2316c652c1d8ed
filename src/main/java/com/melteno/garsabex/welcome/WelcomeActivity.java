/*
 * Shows the splash layout, sets the router's web view alias, and starts a three-second countdown.
 * When the countdown ends, it builds a "main/guide" route from the launch intent, with deep-link
 * data for ACTION_VIEW or extras for push launches, then opens the route through Router and
 * finishes. Cancelling the timer in onDestroy keeps a splash that was closed early from navigating
 * afterwards.
 */
package com.melteno.garsabex.welcome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.Router;
import com.melteno.garsabex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Set;

/**
 * 启动页
 */

public class WelcomeActivity extends Activity {
    /**
     * In seconds; startLauncherCounter multiplies it by 1000 for the timer.
     */
    private static final int DEFAULT_COUNT_DOWN_TIME = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Router.setWebViewAlias("main/webview");

        startLauncherCounter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from routing after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private CountDownTimer timer;

    /**
     * Gates openGuideActivity; only the timer's onFinish sets it to true.
     */
    private boolean timeCountFinish = false;
    private boolean checkingPermission = false;

    private void checkPermission() {
        openGuideActivity();
    }

    private void openGuideActivity() {
        if (!timeCountFinish) {
            return;
        }
        String routeUrl = "main/guide";
        Intent startIntent = getIntent();
        // Deep-link launch: the query is URL-decoded and parsed as JSON, and params.url becomes
        // from_html_url. For example, a query that decodes to {"params":{"url":"x"}} gives
        // "main/guide?is_from_html=true&from_html_url=x". If "params" is missing, the resulting
        // exception is caught and the route keeps only is_from_html=true.
        if (Intent.ACTION_VIEW.equals(startIntent.getAction())) {
            // link跳转
            routeUrl += "?is_from_html=true";
            Uri uri = startIntent.getData();
            if (uri != null && uri.getQuery() != null) {
                String link = uri.getQuery();
                try {
                    link = URLDecoder.decode(link, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    link = null;
                }
                try {
                    Map linkMap = (Map) JSON.parse(link);
                    if (linkMap != null) {
                        Map paramsMap = (Map) linkMap.get("params");
                        routeUrl += "&from_html_url=" + Uri.encode(String.valueOf(paramsMap.get("url")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (startIntent.getExtras() != null) {
            // push跳转
            routeUrl += "?";
            Bundle bundle = startIntent.getExtras();
            Set<String> keySet = bundle.keySet();
            if (keySet.size() > 0) {
                for (String key : keySet) {
                    if ("url".equals(key)) {
                        // The "url" extra must be a String for this cast; other extras go through
                        // String.valueOf.
                        String value = (String) bundle.get(key);
                        routeUrl += "from_push_url=" + Uri.encode(value) + "&";
                    } else {
                        routeUrl += key + "=" + Uri.encode(String.valueOf(bundle.get(key))) + "&";
                    }
                }
                routeUrl = routeUrl.substring(0, routeUrl.length() - 1);
            }
        }

        Router.openUri(routeUrl, this);
        // Finishing right after opening the route keeps back navigation from returning to the
        // splash.
        finish();
    }

    private void startLauncherCounter() {
        // 3000 ms total with 1000 ms ticks. onTick does nothing, so only onFinish matters.
        timer = new LauncherCountTimer(DEFAULT_COUNT_DOWN_TIME * 1000L, 1000L);
        timer.start();
    }

    class LauncherCountTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public LauncherCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The flag must be set before checkPermission, because openGuideActivity returns early
            // while it is false.
            timeCountFinish = true;
            checkPermission();
        }
    }
}
