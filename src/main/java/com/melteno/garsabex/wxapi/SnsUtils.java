package com.melteno.garsabex.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melteno.garsabex.wxpay.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers for sharing to WeChat.
 */
public class SnsUtils {

    /**
     * Longest side of a share thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * WeChat refuses thumbnails larger than 32 KB.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * A transaction id unique per request, e.g. "webpage1700000000000".
     */
    public static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The picture to share, read from url on the calling thread; the stream is closed whether or
     * not it decodes. A body that is no picture gives null.
     */
    public static Bitmap loadPicture(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * The bitmap scaled to fit THUMB_SIZE and compressed as JPEG, at lower quality until it is
     * under 32 KB. The given bitmap is left as is; null gives null.
     */
    public static byte[] getThumbData(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        byte[] data = null;
        for (int quality = 90; quality >= 10; quality -= 20) {
            data = Util.bmpToByteArray(thumb, Bitmap.CompressFormat.JPEG, quality, false);
            if (data.length <= THUMB_MAX_BYTES) {
                break;
            }
        }
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return data;
    }
}
