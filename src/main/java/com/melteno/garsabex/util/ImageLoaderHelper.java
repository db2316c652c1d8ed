/*
 * Builds Universal Image Loader settings: one global configuration with memory and disk caches
 * sized for the device, and several DisplayImageOptions presets. The presets differ in their
 * placeholder drawable and in whether images fade in or get rounded corners.
 * getDefaultImageLoaderConfiguration makes getDefaultImageOptions the default for every display
 * call and gets its disk cache from createLimitedDiskCache. Each method returns a new object and
 * keeps no state.
 */
package com.melteno.garsabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.raldavik.cornerstone.utils.DeviceLevel;
import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {

    public static ImageLoaderConfiguration getDefaultImageLoaderConfiguration(Context context) {
        // The screen's pixel size caps the size at which decoded bitmaps are kept in the memory
        // cache, through memoryCacheExtraOptions below.
        int screenwidth = Utilities.getScreenWidthPixels(context);
        int screenheight = Utilities.getScreenHeightPixels(context);
        File cacheDir = StorageUtils.getCacheDirectory(context.getApplicationContext());// 获取到缓存的目录地址
        // NORM_PRIORITY - 2 gives loader threads priority 3, with one pool thread per available
        // processor. LIFO serves the most recent request first, and
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(DeviceLevel.getAvailableProcessors())
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(screenwidth, screenheight)
                .memoryCache(new LruMemoryCache((int) DeviceLevel.getAvailableCacheSize()))
                .memoryCacheSize(1024 * 1024 * 2)
                .memoryCacheSizePercentage(13)
                .discCache(createLimitedDiskCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(500)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(getDefaultImageOptions())
                .build();
        return config;

    }

    /**
     * Tries an LRU disk cache in cacheDir capped at 50 * 1024 * 1024 = 52,428,800 bytes and 500
     * files, naming entries by the MD5 of the URI. If its constructor throws IOException, it falls
     * back to a cache in the same directory with no size limit.
     */
    private static DiskCache createLimitedDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024L, 500);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }


    /**
     * 设置为默认图片
     */
    public static DisplayImageOptions getDefaultImageOptions() {
        // One drawable serves as the placeholder while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel, no
        // alpha) and scaled to the target view size. They fade in over 1000 ms when they come from
        // the network or disk, but not from memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.defalut_4_5)
                .showImageForEmptyUri(R.drawable.defalut_4_5)
                .showImageOnLoading(R.drawable.defalut_4_5)
                .showImageOnFail(R.drawable.defalut_4_5)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(1000, true, true, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        return options;
    }

    /**
     * 设置为默认item图片
     */
    public static DisplayImageOptions getItemDefaultImageOptions() {
        // Same settings as getDefaultImageOptions, with the item placeholder drawable instead.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_item_pic)
                .showImageForEmptyUri(R.drawable.default_item_pic)
                .showImageOnLoading(R.drawable.default_item_pic)
                .showImageOnFail(R.drawable.default_item_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(1000, true, true, false))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        return options;
    }

    /**
     * 默认图片圆角
     */
    public static DisplayImageOptions getRoundImageOptions(int pixels) {
        // No fade here: RoundedBitmapDisplayer draws the image with corners of radius pixels, and
        // default_bg fills in while loading, for an empty URI and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_bg)
                .showImageForEmptyUri(R.drawable.default_bg)
                .showImageOnLoading(R.drawable.default_bg)
                .showImageOnFail(R.drawable.default_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(pixels))
                .build();
        return options;
    }


    /**
     * 显示指定drawable
     *
     * @param res 加载中、为空及失败时显示的drawable
     */
    public static DisplayImageOptions getImageOptions(Drawable res) {
        // Passing false means the returned options carry no fade-in displayer.
        return getImageOptions(res, false);
    }

    /**
     * 显示指定drawable
     *
     * @param res       加载中、为空及失败时显示的drawable
     * @param displayer 是否使用渐显效果
     */
    public static DisplayImageOptions getImageOptions(Drawable res, boolean displayer) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(res)
                .showImageOnLoading(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY);
        // When false, no displayer is set and the builder keeps its own default.
        if (displayer) {
            builder.displayer(new FadeInBitmapDisplayer(1000, true, true, false));
        }
        return builder.build();
    }


}
