/*
 * Keeps a list of scroll-to-top button observers and sends each the same visibility value. Each
 * update is posted through the observer's view, so it runs later on that view's UI thread.
 */
package com.melteno.garsabex.controller;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 置顶View Controller
 */
public class TotopBtnController {
    private List<TotopBtnObserver> mTotopBtnObserverList = new ArrayList<>();

    /**
     * The instance is created when this holder class is first loaded, which the JVM makes
     * thread-safe.
     */
    private static class TotopBtnControllerHolder {
        private static TotopBtnController instance = new TotopBtnController();
    }

    public static TotopBtnController getInstance() {
        return TotopBtnControllerHolder.instance;
    }

    /**
     * 注册Observer
     */
    public void registerTotopBtnObserver(TotopBtnObserver totopBtnObserver) {
        // Null observers and observers already in the list are ignored, so each gets one update
        // per call.
        if (null != mTotopBtnObserverList && null != totopBtnObserver && !mTotopBtnObserverList.contains(totopBtnObserver)) {
            mTotopBtnObserverList.add(totopBtnObserver);
        }
    }

    /**
     * 注销Observer
     */
    public void unregisterTotopBtnObserver(TotopBtnObserver totopBtnObserver) {
        if (null != mTotopBtnObserverList && null != totopBtnObserver && mTotopBtnObserverList.contains(totopBtnObserver)) {
            mTotopBtnObserverList.remove(totopBtnObserver);
        }
    }

    /**
     * 描述：控制置顶按钮的显隐
     */
    public void setTotopBtnVisibility(final int visibility) {
        // Each observer is cast to ImageView to post the update, so only ImageView observers can
        // be registered here.
        if (null != mTotopBtnObserverList) {
            for (final TotopBtnObserver totopBtnObserver : mTotopBtnObserverList) {
                ((ImageView) totopBtnObserver).post(new Runnable() {
                    @Override
                    public void run() {
                        totopBtnObserver.updateVisibility(visibility);
                    }
                });
            }
        }
    }

    /**
     * updateVisibility receives the exact value passed to setTotopBtnVisibility.
     */
    public interface TotopBtnObserver {
        void updateVisibility(int visibility);
    }
}
