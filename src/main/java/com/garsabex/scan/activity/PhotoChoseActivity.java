/*
 * Lets the user take a photo with the camera or pick one from the gallery, with optional cropping
 * through CropActivity, and publishes the resulting file path through SActionManager as the
 * "get_photo_path" action. The button listeners start another activity with a request code, and
 * onActivityResult switches on that code to crop, compress or publish the image. Cropping applies
 * only to gallery picks and is switched on by a "crop=true" query on the router URI. Camera photos
 * are written to a timestamped file whose path is kept in filePath and saved in instance state.
 * After a successful publish the activity finishes with a fade-out transition.
 */
package com.garsabex.scan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.utils.BitmapUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.cornerstone.utils.Utilities;
import com.garsabex.scan.R;
import com.melteno.garsabex.activity.CropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoChoseActivity extends Activity {
    private Button cameraBtn;
    private Button galleryBtn;
    private String filePath;
    private String fileName;
    /**
     * Request codes for onActivityResult: CHOOSE_PICTURE is a gallery pick without cropping, CROP
     * is a gallery pick that will be cropped, CROP_PICTURE is the result from CropActivity, and
     * CAMERA_PICTURE is the camera capture.
     */
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    private static final int CAMERA_PICTURE = 4;
    private ImageView cancelBtn;
    /**
     * Set only by setCrop; showPicturePicker reads it to choose between CROP and CHOOSE_PICTURE.
     */
    private boolean crop = false;
    private LinearLayout mainLayout;
    /**
     * Set by compress(); this is the path published for camera results, while filePath keeps the
     * uncompressed original.
     */
    private String compressFilePath;
    private String compressFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chose);
        // Restoring filePath lets a camera result still find the original photo if the activity
        // was recreated while the camera app was in front. Only filePath is saved; crop is worked
        // out again from the router URI by setCrop on every onCreate.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }
        initView();
        setCrop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    private void setCrop() {
        Uri uri = Router.getUri(this);
        if(uri != null) {
            // Only the exact value "true" turns cropping on, so "crop=1" or "crop=TRUE" leave it
            // false.
            String crop = uri.getQueryParameter("crop");
            if(crop != null && TextUtils.equals("true", crop)) {
                this.crop = true;
            }
        }
    }

    private void initView() {
        cameraBtn = (Button) findViewById(R.id.photoChose_cameraBtn);
        galleryBtn = (Button) findViewById(R.id.photoChose_galleryBtn);
        cancelBtn = (ImageView) findViewById(R.id.photoChose_cancelBtn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicturePicker(crop);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        if(isFinishing()) {
            return;
        }
        // The name has one-second resolution, so two captures within the same second share a name
        // and the second overwrites the first.
        fileName = createFileName();
        File imgFile = getFileByName(fileName);
        filePath = imgFile.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), BuildConfigUtils.getHostPackageName()+".fileProvider", imgFile);
        } else {
            uri = Uri.fromFile(imgFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes the image to the EXTRA_OUTPUT location and does not return it in the
        // result intent, so the CAMERA_PICTURE branch reads the file through filePath.
        startActivityForResult(intent, CAMERA_PICTURE);
    }

    /**
     * 压缩图片并创建出一个压缩后的文件
     */
    public boolean compress() {
        // Decodes and shrinks the original at filePath, then re-encodes it as JPEG at quality 100
        // into a new timestamped file and records that path in compressFilePath. Returns false if
        // decoding gives null or the write throws, and in that case the camera branch shows an
        // error toast.
        BitmapUtils bitmapUtils = new BitmapUtils();
        Bitmap bitmap = bitmapUtils.compressFeedbackImg(filePath);
        if(bitmap == null) {
            return false;
        }
        compressFileName = createFileName();
        File file = getFileByName(compressFileName);
        compressFilePath = file.getAbsolutePath();
        try {
            FileOutputStream fOut = new FileOutputStream(compressFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 当从相册拿照片时，为了输出至通用入口onActivityResult中做统一处理,
     * 将选择图片后的返回做压缩处理并创建新的文件，输出一个文件path；
     */
    public String compressForChosePicture(String path) {
        // Works like compress() but takes the source path as an argument and returns the new file
        // path, or null on failure, without changing any field. The local filePath hides the field
        // of the same name.
        BitmapUtils bitmapUtils = new BitmapUtils();
        Bitmap bitmap = bitmapUtils.compressFeedbackImg(path);
        if (bitmap == null) {
            return null;
        }
        String filename = createFileName();
        File file = getFileByName(filename);
        String filePath = file.getAbsolutePath();
        try{
            FileOutputStream fOut = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    /**
     * 根据当前时间创建文件名
     */
    private String createFileName() {
        Date date = new Date();
        // The pattern always gives a 15-character stamp before ".jpg". Locale.CHINA fixes the
        // digits and calendar whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        return sdf.format(date) + ".jpg";
    }

    /**
     * 获取创建后的图片文件
     * @param fileName 文件名
     */
    private File getFileByName(String fileName) {
        // All images, originals and compressed copies alike, go directly into the root of external
        // storage.
        return new File(Environment.getExternalStorageDirectory(),fileName);
    }

    /**
     * 打开相册
     */
    public void showPicturePicker(boolean isCrop) {
        if(isFinishing()) {
            return;
        }
        Intent intent=new Intent(Intent.ACTION_PICK);
        // From KitKat the document picker is used, except when Utilities reports MIUI version "5";
        // there, and on older versions, ACTION_GET_CONTENT is used. Either way the ACTION_PICK set
        // above is replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (TextUtils.equals(Utilities.getMiuiVersion(), "5") == false)) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        int flag;
        if(isCrop) {
            flag = CROP;
        } else {
            flag = CHOOSE_PICTURE;
        }

        //用android标准的方式调取自带的图片浏览器选择器
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, flag);
        } catch (ActivityNotFoundException ex) {
            // If no app handles the chosen action, the action is swapped once and the request is
            // retried. A second ActivityNotFoundException is not caught and propagates.
            if (intent.getAction().equals(Intent.ACTION_OPEN_DOCUMENT)) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else if (intent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            startActivityForResult(intent, flag);
        }
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri, int width, int height, int CROP_PICTURE) {
        // Passes the picked URI to CropActivity as the "path" extra. The result comes back under
        // the request code given in the last parameter, and the only caller passes the
        // CROP_PICTURE constant.
        Intent intent = new Intent();
        intent.putExtra("path", uri);
        intent.setClass(this,CropActivity.class);
        startActivityForResult(intent, CROP_PICTURE);

    }

    /**
     * Same as cropImage, but passes a file path as the "filename" extra, for picks that returned
     * no result data.
     */
    public void cropImageByNoUri(String filename, int width, int height, int CROP_PICTURE) {
        Intent intent = new Intent();
        intent.putExtra("filename", filename);
        intent.setClass(this,CropActivity.class);
        startActivityForResult(intent, CROP_PICTURE);
    }

    private boolean checkFileValid(String path) {
        // The check looks for the extension anywhere in the lower-cased path: "/a/photo.jpg.bak"
        // passes and "/a/pic.gif" fails. Locale.ROOT keeps lower-casing independent of the device
        // language.
        String lowerPath = path.toLowerCase(Locale.ROOT);
        if(lowerPath.contains(".png") || lowerPath.contains(".jpg") || lowerPath.contains(".jpeg")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results match no branch, so the activity stays open on the chooser
        // screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CROP:
                    // With no result data, the path is rebuilt from the "tempName" entry in the
                    // "temp" preferences. If that entry is absent, the empty default makes the
                    // path the external storage directory itself.
                    if(data!=null) {
                        //裁剪图片
                        Uri uri = data.getData();
                        cropImage(uri, 600, 600, CROP_PICTURE);
                    } else {
                        String filepath;
                        //由于android版本不同，data.getData()有时候会取不到，需要重新走相机的流程，
                        //复用一些相机的逻辑，将细节给封装在CropActivity方法里
                        SharedPreferences sp = getSharedPreferences("temp",MODE_PRIVATE);
                        String tmpname = sp.getString("tempName","");
                        File imageFile = new File(Environment.getExternalStorageDirectory(),tmpname);
                        filepath = imageFile.getPath();
                        cropImageByNoUri(filepath, 600, 600, CROP_PICTURE);
                    }
                    break;
                case CROP_PICTURE:
                    //裁剪完成，做相应的操作
                    Bundle bundle = data.getExtras();
                    // CropActivity is expected to return the cropped file under "file_path". The
                    // activity finishes only when that path is non-empty and has been published;
                    // otherwise it stays open.
                    String filepath = bundle.getString("file_path");
                    if(!TextUtils.isEmpty(filepath)) {
                        SActionMessage message = new SActionMessage();
                        message.argObject = filepath;
                        SActionManager.getInstance().triggerAction("get_photo_path",message);
                        finish();
                    }
                    break;
                case CHOOSE_PICTURE:
                    //将图片压缩至相应的大小
                    if(data!=null){
                        Uri pickImage = data.getData();
                        String  selectedImagePath = CropActivity.getPath(getApplicationContext(), pickImage);
                        if(!TextUtils.isEmpty(selectedImagePath)) {
                            if (checkFileValid(selectedImagePath)) {
                                String filePath = compressForChosePicture(selectedImagePath);
                                if (filePath != null) {
                                    SActionMessage message = new SActionMessage();
                                    message.argObject = filePath;
                                    SActionManager.getInstance().triggerAction("get_photo_path",message);
                                } else {
                                    Toast.makeText(this,"获取图片失败，请重试",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this,"无效图片，请选择另一张",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this,"获取图片失败，请重试",Toast.LENGTH_SHORT).show();
                        }
                    }
                    finish();
                    break;
                case CAMERA_PICTURE:
                    //压缩时创建了两个file，第一个存的是原图，第二个存压缩图
                    //原图在filePath，压缩图输出到compressFilePath，上传文件应该用compressFilePath
                      if(compress()) {
                          SActionMessage message = new SActionMessage();
                          message.argObject = compressFilePath;
                          SActionManager.getInstance().triggerAction("get_photo_path", message);
                      }else{
                          Toast.makeText(this,"获取图片失败，请重试",Toast.LENGTH_SHORT).show();
                      }
                     finish();
                    break;
            }

        }
        return;
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish() applies the keep/fade-out
        // animation to every exit, because every finish goes through this override.
        overridePendingTransition(R.anim.keep, R.anim.alpha_to_transparent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
