/*
 * Shows an image for cropping and saves the cropped area as a JPEG. The launching intent supplies
 * either a URI in the "path" extra, which is resolved to a file path, or a plain path in
 * "filename". The save button crops with the view's selected rectangle, writes the file under a
 * folder named after the app on external storage, and returns its path as "file_path" with
 * RESULT_OK. If saving fails, mNewPath is cleared and the activity stays open. Back finishes with
 * no result.
 */
package com.melteno.garsabex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.util.BitmapUtils;
import com.melteno.garsabex.util.CropImage;
import com.melteno.garsabex.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropActivity extends Activity {

	/**
	 * Read once when the class loads, so later storage changes are not picked up.
	 */
	public static final String SDCARD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private RelativeLayout mBack, mRightLayout;
	private TextView mRightText;
	private CropImage mCropImage;
	private Bitmap mBitmap;
	private String mPath;
	private String mNewPath;
	public final String LOG_TAG = CropActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		Intent intent = getIntent();
		// With no extras mPath stays null and setImage returns early, leaving the crop view empty.
		if (intent.getExtras() != null) {
			Uri uri = intent.getExtras().getParcelable("path");
			if (uri != null)
				mPath = getPath(this, uri);
			else
				mPath = intent.getExtras().getString("filename");
		}
		initViews();
		setOnClickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		mBack = (RelativeLayout) findViewById(R.id.back_layout);
		mRightLayout = (RelativeLayout) findViewById(R.id.right_layout);
		mRightText = (TextView) findViewById(R.id.tr_right_button);
		mRightLayout.setVisibility(View.VISIBLE);
		mRightText.setText("保存");
		mRightText.setVisibility(View.VISIBLE);
		
		mCropImage = (CropImage) findViewById(R.id.crop_image);
		// The view is initialised before setImage hands it a bitmap.
		mCropImage.init();
		setImage(mPath);
	}

	private void setImage(String picPath) {
		if (picPath == null || picPath.length() == 0) {
			return;
		}
		Bitmap tBmp = BitmapUtils.loadBitmap(picPath, true);
		// 交给CunstomView处理
		if (tBmp != null) {
			mCropImage.setFaceBitmap(tBmp);
		}
		// Stored even when loading failed; saveFile checks it before writing.
		mBitmap = tBmp;
	}

	private void setOnClickListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bitmap bitmap = mCropImage.getSelectedRect(mBitmap);
				saveFile(bitmap);
				// saveFile leaves mNewPath null on any failure, so the activity stays open instead
				// of returning a bad path.
				if (mNewPath == null)
					return;
				Intent i = new Intent();
				i.putExtra("file_path", mNewPath);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	/**
	 * For example, with an app name of "Shop" the result is the external storage path followed by
	 * "/Shop".
	 */
	public String getSaveDir(Context context) {
		return new File(SDCARD_DIR, context.getString(R.string.app_name))
				.getPath();
	}

	/**
	 * File path of a picked image. Handles document URIs (from ACTION_OPEN_DOCUMENT on API 19+),
	 * plain content URIs of the media store and file URIs; returns null when the URI names no file.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Document URIs are checked first because they also use the content scheme but need
		// provider-specific handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			return getDocumentPath(context, uri);
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Plain media-store content URIs are queried directly for their data column with no
			// selection.
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getDocumentPath(Context context, Uri uri) {
		String docId = DocumentsContract.getDocumentId(uri);
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			// "primary:DCIM/a.jpg"
			String[] split = docId.split(":");
			// For "primary:DCIM/a.jpg" this yields the external storage root plus "/DCIM/a.jpg".
			// Other volume names fall through to null.
			if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		} else if ("com.android.providers.downloads.documents".equals(authority)) {
			if (docId.startsWith("raw:")) {
				// A "raw:" id carries the file path itself after the prefix.
				return docId.substring("raw:".length());
			}
			// Otherwise the id must be numeric, such as "17", which becomes the public downloads
			// URI ending in /17. A non-numeric id returns null.
			try {
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} catch (NumberFormatException e) {
				return null;
			}
		} else if ("com.android.providers.media.documents".equals(authority)) {
			// "image:42"
			String[] split = docId.split(":");
			Uri contentUri = null;
			if ("image".equals(split[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			// For "image:42" this queries the images table for the row whose _ID is 42. An unknown
			// type or a missing id returns null.
			if (contentUri != null && split.length > 1) {
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
		}
		return null;
	}

	/**
	 * Returns the data column of the first row, or null when nothing matches or the query throws.
	 * Exceptions are logged, and the cursor is closed in every case.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			LogUtils.e(CropActivity.class.getSimpleName(), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	private void saveFile(Bitmap bitmap) {
		try {
			long times = System.currentTimeMillis();
			Date date = new Date(times);
			// Produces "SHOW_" followed by the date and time to the second; ".jpg" is added below.
			SimpleDateFormat format = new SimpleDateFormat("'SHOW'_yyyyMMdd_HHmmss");
			String name = format.format(date);
			mNewPath = getSaveDir(CropActivity.this) + "/" + name + ".jpg";
			if (mNewPath == null)
				return;

			File newFile = new File(mNewPath);
			File parentDir = newFile.getParentFile();
			if (parentDir == null)
				return;
			// Creates the app folder on the first save.
			if (!parentDir.exists())
				parentDir.mkdirs();

			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(newFile);
				// Writes at JPEG quality 100 only if the source bitmap is still usable and the
				// crop is non-null. On success the media scanner is told about the file so
				// galleries can list it.
				if (mBitmap != null && !mBitmap.isRecycled() && bitmap != null
						&& bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
					getApplicationContext().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + mNewPath)));
				} else {
					// A null path is how the click handler learns that nothing was saved.
					mNewPath = null;
				}
			} catch (IOException e) {
				mNewPath = null;
				LogUtils.e(LOG_TAG, e.getMessage());
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						// A failed close is treated as a failed save, since the data may not have
						// been flushed.
						mNewPath = null;
						LogUtils.e(LOG_TAG, e.getMessage());
					}
				}
			}

		} catch (NullPointerException e) {
			// Any null dereference during the save also counts as failure.
			mNewPath = null;
			LogUtils.e(LOG_TAG, e.getMessage());
		}
	}
}
