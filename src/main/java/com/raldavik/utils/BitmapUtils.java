/*
 * Decodes a feedback image file downsampled by a power of two and encodes a bitmap to PNG bytes;
 * neither method keeps state.
 */
package com.raldavik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** 反馈图片压缩后的最长边（像素） */
	private static final int FEEDBACK_MAX_SIDE = 1280;

	/**
	 * 按最长边不超过 1280 像素采样解码图片文件，解码失败时返回 null
	 */
	public Bitmap compressFeedbackImg(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the bounds at -1, so it is rejected here before any
		// pixels are decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int maxSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles until the longer side fits: 3000 pixels gives 2 then 4, since 3000 > 2560 but
		// not > 5120, so the bitmap comes out 750 pixels long.
		while (maxSide > FEEDBACK_MAX_SIDE * sampleSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * PNG 编码成字节数组（如分享缩略图），needRecycle 时之后回收 bmp
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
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
