/*
 * Image listener whose success and failure callbacks both return false for every input.
 * InstanceHolder keeps one shared instance in a public static field, created when the holder class
 * is first initialized.
 */
package com.company.sdk.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import io.github.galvodex.droidfix.AntilazyLoad;

public class DefaultImageListener implements IImageLoader.ImageListener {
    public static class InstanceHolder {
        public static IImageLoader.ImageListener sImageListener = new DefaultImageListener();

        public InstanceHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    public DefaultImageListener() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public boolean onImageLoadSuccess(String url, Drawable drawable, View container, boolean isBackground) {
        return false;
    }

    @Override
    public boolean onImageLoadFail(String url, View container, boolean isBackground) {
        return false;
    }

}
