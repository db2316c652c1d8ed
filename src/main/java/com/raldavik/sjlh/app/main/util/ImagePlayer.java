/*
 * Static helpers that load images into ImageViews. The single-view playGif sends URLs that
 * UrlProvider.isGif accepts to Glide as animated GIFs and sends all other URLs to Universal Image
 * Loader. playScene keeps a container and its image transparent while Glide loads the URL as a GIF
 * or a bitmap, then reveals both on success or removes both from layout on failure. A private
 * helper frees the drawable an ImageView currently shows.
 */
package com.raldavik.sjlh.app.main.util;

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
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.SLog;

/**
 * @descriptor: app main image player
 */
public class ImagePlayer {


    /**
     * Does nothing for a null view. DiskCacheStrategy.SOURCE makes Glide cache the original
     * downloaded data rather than transformed results.
     */
    public static void playGif(ImageView imageWrapper, String gifUrl) {
        if (imageWrapper == null) {
            return;
        }
        if (UrlProvider.isGif(gifUrl)) {
            Glide.with(imageWrapper.getContext()).load(gifUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageWrapper);
        } else {
            // Non-GIF URLs go through Universal Image Loader, with display options built from the
            // default rectangle drawable.
            DisplayImageOptions options = ImageLoaderHelper.getImageOptions(imageWrapper.getContext().getResources().getDrawable(R.drawable.default_rectangle));
            ImageLoader.getInstance().displayImage(gifUrl, imageWrapper, options);
        }
    }

    /**
     * Always requests a GIF decode, whatever the URL, with no type check. Glide is bound to the
     * given context rather than to the view's own.
     */
    public static void playGif(Context context, ImageView imageView, String gifUrl) {
        Glide.with(context).load(gifUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * Only sceneView is null-checked. container is used directly, so callers must pass a non-null
     * container.
     */
    public static void playScene(final View container, final ImageView sceneView, String gifUrl) {
        if (sceneView == null) {
            return;
        }
        // Both views start transparent so nothing shows until a load succeeds. container uses
        // View.setAlpha(float) on a 0 to 1 scale, while sceneView resolves to
        // ImageView.setAlpha(int) on a 0 to 255 scale, which is why success later sets 1 and 255.
        container.setAlpha(0);
        sceneView.setAlpha(0);

        DrawableTypeRequest<String> drawableTypeRequest = Glide.with(sceneView.getContext()).load(gifUrl);
        // The URL picks the decode path: GIFs keep their animation via asGif, and anything else is
        // decoded as a static bitmap. Both paths use the same show/hide logic in their listeners.
        if (UrlProvider.isGif(gifUrl)) {
            drawableTypeRequest.asGif().listener(new RequestListener<String, GifDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                    // A failed load takes both views out of layout rather than leaving an
                    // invisible gap. Returning false lets Glide carry on with its normal error
                    // handling on the target.
                    container.setVisibility(View.GONE);
                    sceneView.setVisibility(View.GONE);

                    SLog.d("tt", "gif onException---------");
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    container.setAlpha(1);
                    // Restores full opacity on each view's own scale and makes both visible,
                    // undoing any GONE left by an earlier failure. Returning false lets Glide put
                    // the drawable into sceneView itself.
                    sceneView.setAlpha(255);

                    container.setVisibility(View.VISIBLE);
                    sceneView.setVisibility(View.VISIBLE);
                    SLog.d("tt", "gif onResourceReady---------");
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(sceneView);
        } else {
            drawableTypeRequest.asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    container.setVisibility(View.GONE);
                    sceneView.setVisibility(View.GONE);
                    SLog.d("tt", "bitmap onException---------");
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    container.setAlpha(1);
                    sceneView.setAlpha(255);
                    container.setVisibility(View.VISIBLE);
                    sceneView.setVisibility(View.VISIBLE);
                    SLog.d("tt", "bitmap onResourceReady---------");
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(sceneView);
        }
    }

    /**
     * Clears the view before recycling so it no longer draws the bitmap being freed, and skips
     * bitmaps already recycled. Drawables that are neither bitmaps nor GIFs are left as they are,
     * but a GC is still requested whenever any drawable was present.
     */
    private static void releaseDrawable(ImageView imageWrapper) {
        Drawable previousDrawable = imageWrapper.getDrawable();
        if (previousDrawable != null) {
            if (previousDrawable instanceof BitmapDrawable) {
                Bitmap originBitmap = ((BitmapDrawable) previousDrawable).getBitmap();
                imageWrapper.setImageDrawable(null);
                if (originBitmap != null && !originBitmap.isRecycled()) {
                    originBitmap.recycle();
                }
            } else if (previousDrawable instanceof GifDrawable) {
                ((GifDrawable) previousDrawable).recycle();
            }
            System.gc();
        }
    }
}
