package com.melteno.garsabex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
		if (intent.getExtras() != null) {
			Uri uri = intent.getExtras().getParcelable("path");
			if (uri != null)
				mPath = getPathtByUri(uri);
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
				Intent i = new Intent();
				i.putExtra("file_path", mNewPath);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	public String getSaveDir(Context context) {
		return new File(SDCARD_DIR, context.getString(R.string.app_name))
				.getPath();
	}

	private String getPathtByUri(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, pojo, null, null, null);
			if (cursor != null) {
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(colunm_index);
				cursor.close();
			}
		}
		return path;
	}

	private void saveFile(Bitmap bitmap) {
		try {
			long times = System.currentTimeMillis();
			Date date = new Date(times);
			SimpleDateFormat format = new SimpleDateFormat("'SHOW'_yyyyMMdd_HHmmss");
			String name = format.format(date);
			mNewPath = getSaveDir(CropActivity.this) + "/" + name + ".jpg";
			if (mNewPath == null)
				return;

			File newFile = new File(mNewPath);
			File parentDir = newFile.getParentFile();
			if (parentDir == null)
				return;
			if (!parentDir.exists())
				parentDir.mkdirs();

			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(newFile);
				if (mBitmap != null && !mBitmap.isRecycled()) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					getApplicationContext().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + mNewPath)));
				}
			} catch (IOException e) {
				LogUtils.e(LOG_TAG, e.getMessage());
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						LogUtils.e(LOG_TAG, e.getMessage());
					}
				}
			}

		} catch (NullPointerException e) {
			LogUtils.e(LOG_TAG, e.getMessage());
		}
	}
}
