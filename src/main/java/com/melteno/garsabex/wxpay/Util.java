/*
 * Compresses a bitmap into a byte array for WeChat messages; the short form fixes PNG at quality
 * 100, while SnsUtils uses the full form for JPEG thumbnails at falling quality.
 */
package com.melteno.garsabex.wxpay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for WeChat messages.
 */
public class Util {

    /**
     * PNG bytes of the bitmap; needRecycle recycles it afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return bmpToByteArray(bmp, Bitmap.CompressFormat.PNG, 100, needRecycle);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, Bitmap.CompressFormat format, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(format, quality, output);
        // Recycled only after compress has written the bytes to output, so the result keeps them.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
