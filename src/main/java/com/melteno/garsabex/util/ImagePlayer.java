/*
 * Loads images into ImageViews, sending GIF URLs to Glide as animated GIFs. In playGif(ImageView,
 * String), other URLs go to Universal Image Loader with options from ImageLoaderHelper.
 * UrlProvider.isGif decides the route, and Glide requests use DiskCacheStrategy.SOURCE so the
 * original downloaded data is cached on disk. playScene keeps a container and its image invisible
 * until Glide delivers the resource, then shows them, or hides both if loading fails. The class
 * holds no state.
 */
package com.melteno.garsabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.cornerstone.utils.SLog;
import com.melteno.garsabex.provider.UrlProvider;

/**
 * 专门处理动态图的封装加载 <br>
 * Gif使用Glide加载,其他图片使用UniversalImageLoader<br>
 * 优先级 ： 本地缓存—网络
 */
public class ImagePlayer {
    /**
     * 开始播放
     *
     * @param imageView
     * @param url
     */
    public static void playGif(ImageView imageView, String url) {
        // A null ImageView makes the call do nothing.
        if (imageView != null) {
            if (UrlProvider.isGif(url)) {
                Glide.with(imageView.getContext())
                        .load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            } else {
                // The default_rectangle drawable is shown while loading, for an empty URL and on
                // failure, with no fade-in.
                Drawable drawable = imageView.getContext().getResources().getDrawable(com.melteno.garsabex.R.drawable.default_rectangle);
                DisplayImageOptions options = ImageLoaderHelper.getImageOptions(drawable);
                ImageLoader.getInstance().displayImage(
                        url,
                        imageView,
                        options);
            }
        }
    }

    /**
     * 开始播放
     */
    public static void playGif(Context context, ImageView imageView, String url) {
        // 加载Gif优先从缓存加载
        Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }


    /**
     * Scence 特殊处理
     *
     * @param container
     * @param imageView
     * @param url
     */
    public static void playScene(final View container, final ImageView imageView, final String url) {
        // Only imageView is checked for null; container must be non-null whenever imageView is.
        if (imageView != null) {
            // container.setAlpha takes a float from 0 to 1, while the int calls on imageView set
            // its image alpha from 0 to 255. Both start at zero, so nothing shows before a
            // listener callback runs.
            container.setAlpha(0);
            imageView.setAlpha(0);
            // GIF URLs decode as GifDrawable and others as Bitmap; the two branches differ only in
            // that type and in the log text.
            DrawableTypeRequest<String> request = Glide.with(imageView.getContext())
                    .load(url);
            if (UrlProvider.isGif(url)) {
                request.asGif()
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                // On a load failure both views are set to GONE, which takes them
                                // out of the layout rather than leaving them transparent.
                                container.setVisibility(View.GONE);
                                imageView.setVisibility(View.GONE);
                                SLog.d("tt","gif onException---------");
                                // Returning false lets Glide go on to notify the target, as it
                                // would without a listener.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Restores full opacity on both scales, 1 for the container and
                                // 255 for the image, and makes both visible.
                                container.setAlpha(1);
                                imageView.setAlpha(255);
                                container.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.VISIBLE);
                                SLog.d("tt","gif onResourceReady---------");
                                // Returning false lets Glide still set the GifDrawable into
                                // imageView.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            } else {
                request.asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                container.setVisibility(View.GONE);
                                imageView.setVisibility(View.GONE);
                                SLog.d("tt","bitmap onException---------");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                container.setAlpha(1);
                                imageView.setAlpha(255);
                                container.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.VISIBLE);
                                SLog.d("tt","bitmap onResourceReady---------");
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            }
        }
    }

    /**
     * Detaches a BitmapDrawable from the view before recycling its bitmap, and skips a bitmap that
     * is already recycled. A GifDrawable is recycled while it is still attached. System.gc is only
     * a hint to the runtime and runs whenever a drawable was present.
     */
    private static void releaseDrawable(ImageView imageView) {

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                imageView.setImageDrawable(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.recycle();
            }
            System.gc();
        }
    }

}
