/*
 * Runs a QR scanner on a camera preview. onCreate builds the layout, the ZXing reader and a decode
 * HandlerThread. The surface callbacks, onResume and onPause open and release the camera. Frames
 * are requested one at a time with setOneShotPreviewCallback, and each is decoded on the decode
 * thread with the outcome posted back to the main thread. A new frame is requested only after the
 * previous one failed, so decodes never overlap. The first success sets mFinished, releases the
 * camera and finishes with the text, and mFinished stops any later start or frame request.
 */
package com.melteno.garsabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melteno.garsabex.util.LogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: camera preview whose frames are decoded as QR codes. The first decoded text is
 * returned in the extra "result" with RESULT_OK; leaving with back gives RESULT_CANCELED.
 * Without a usable camera the screen only shows a notice.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String LOG_TAG = ScanActivity.class.getSimpleName();

    private SurfaceView mSurfaceView;
    private TextView mHintText;
    /**
     * The camera can only preview onto an existing surface. surfaceCreated may arrive before or
     * after onResume, so both check this flag.
     */
    private boolean mHasSurface;
    private Camera mCamera;
    private int mPreviewWidth, mPreviewHeight;

    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * The activity is built on the main thread, so runnables posted here run there, where the
     * camera and mFinished are handled.
     */
    private final Handler mMainHandler = new Handler();
    /**
     * The reader is used only from the decode thread and is reset after every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set once, on the first decoded text, and never cleared.
     */
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHintText = new TextView(this);
        mHintText.setTextColor(Color.WHITE);
        mHintText.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mHintText.setPadding(padding, padding, padding, padding * 3);
        mHintText.setText("将二维码放入取景框内，即可自动扫描");
        root.addView(mHintText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Decoding is limited to QR codes, and their byte content is read as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        mDecodeThread = new HandlerThread("scan-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());

        // This is the default, so leaving with back, or finishing without a decode, reports a
        // cancel.
        setResult(RESULT_CANCELED);
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from pause the surface still exists, so the camera is reopened here. On
        // first start, surfaceCreated does it instead.
        if (mHasSurface) {
            startCamera(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so another app can open it.
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper ends the decode thread and drops decodes not yet started.
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        stopCamera();
    }

    /** Opens the back camera (else the first one) and starts the preview on the surface. */
    private void startCamera(SurfaceHolder holder) {
        // onResume and surfaceCreated can both call this, and this guard stops a second open.
        if (mCamera != null || mFinished) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            mHintText.setText("未找到可用的相机");
            return;
        }
        // Camera 0 is used when no camera faces back.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // Without a back camera, the loop leaves info holding the last camera's data, so info is
        // reloaded for cameraId.
        Camera.getCameraInfo(cameraId, info);
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // in use by another app, or the camera permission is not granted
            LogUtils.e(LOG_TAG, "open camera: " + e.getMessage());
            mCamera = null;
        }
        if (mCamera == null) {
            mHintText.setText("无法打开相机，请检查相机权限");
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when supported. Otherwise the camera's default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The size is read after setParameters. onPreviewFrame hands it to decode so the frame
            // bytes are read with the right dimensions.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            mCamera.setDisplayOrientation(displayOrientation(info));
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // Only one frame is asked for here, and each later one comes from requestFrame.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            LogUtils.e(LOG_TAG, "start preview: " + e.getMessage());
            // Releasing the partly started camera lets the next onResume or surfaceCreated open it
            // again.
            stopCamera();
            mHintText.setText("无法打开相机");
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // The pending callback is cleared before release, so no frame arrives for a released
            // camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Turn of the preview so it shows upright in the screen's current rotation. */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        // degrees is how far the display is turned from its natural orientation.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the sum is undone to cancel the mirror. For example, orientation 270
            // with degrees 90 gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: for example, orientation 90 gives 90 in portrait (degrees 0) and 0 in
        // landscape (degrees 90).
        return (info.orientation - degrees + 360) % 360;
    }

    /** A preview frame (NV21: its first width*height bytes are the luminance) goes to the decode thread. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Without a frame no decode runs, so another frame is requested to keep scanning.
        if (data == null) {
            requestFrame();
            return;
        }
        // The sizes are captured now, because a camera restart on the main thread may change the
        // fields while the decode runs.
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // The slow decode runs off the main thread, and only its outcome goes back.
                final String text = decode(data, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            onDecoded(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /** Decoded text of a QR code in the frame, null when none is found. Runs on the decode thread. */
    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame is the crop, unmirrored, and only its leading luminance plane is
            // read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            // decodeWithState reuses the hints set in onCreate instead of passing them per call.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // frame smaller than the preview size it was taken with
            return null;
        } finally {
            // Runs after success and failure alike, so no state carries over to the next frame.
            mReader.reset();
        }
    }

    private void requestFrame() {
        // After a pause or a result no frame is requested, which ends the loop until startCamera
        // sets a new callback.
        if (mCamera != null && !mFinished) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void onDecoded(String text) {
        // A decode posted before the first success was handled must not report a second result.
        if (mFinished) {
            return;
        }
        mFinished = true;
        stopCamera();
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
