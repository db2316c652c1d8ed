package com.melteno.garsabex.view;

/**
 * An animated decoration that UserScrollView starts and stops as the user drags the page.
 */
public interface CustomViewAction {
    void showAnim();

    void hideAnim();
}
