/*
 * Static entry points for image loader setup: init takes an application and a pool limit and does
 * no work, and createDefaultImageLoader returns null for any arguments.
 */
package com.company.sdk.image;

import android.app.Application;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ImageLoaderFactory {
    public ImageLoaderFactory() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static void init(Application context, int imagePoolLimit) {
    }

    public static IImageLoader createDefaultImageLoader(int animId, String name, Application context) {
        IImageLoader loader = null;
        return loader;
    }

}
