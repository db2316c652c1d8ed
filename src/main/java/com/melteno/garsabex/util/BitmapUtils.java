package com.melteno.garsabex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Loading of local pictures (photos taken or picked for the avatar).
 */
public class BitmapUtils {

    private static final String LOG_TAG = BitmapUtils.class.getSimpleName();

    /** Longest side of a loaded picture, in pixels; larger files are sampled down. */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the picture file, sampled down so its longest side is at most 1280 pixels. With
     * adjustOrientation the picture is turned upright as its EXIF orientation tells (camera photos
     * are stored as the sensor saw them). Returns null when the file can not be decoded.
     */
    public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
        Bitmap bitmap = loadBitmap(path);
        if (bitmap == null || !adjustOrientation) {
            return bitmap;
        }
        int degree = readDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            LogUtils.e(LOG_TAG, "rotate " + path + ": " + e.getMessage());
            return bitmap;
        }
    }

    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int maxSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (maxSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e(LOG_TAG, "decode " + path + ": " + e.getMessage());
            return null;
        }
    }

    /** Clockwise turn that makes the picture upright, from its EXIF orientation; 0 without one. */
    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "exif " + path + ": " + e.getMessage());
            return 0;
        }
    }
}
