/*
 * Lets a screen take a picture from the gallery or camera, crop it and hand it back resized.
 * executePicture or executeCamera starts the source; onActivityResult crops the result into
 * headFile at the aspect mCutWidth:mCutHeight, then handleBitmap saves it, shrinks it to zoomWidth
 * by zoomHeight, overwrites the file and passes it to HandlePicListener on a background thread.
 * The listener is the activity itself when it implements that interface. initView fixes headFile
 * in external storage before calling initUploadView, so the launch methods must run after it.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvinia.shgqfsupply.util.ImageUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseUpLoadActivity extends BaseActivity {
    /**
     * Request codes telling gallery and camera results apart in onActivityResult.
     */
    protected static final int IMAGE_REQUEST_CODE = 0;
    protected static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Defaults are a 400x400 resize and a 1:1 crop; for example, passing 800, 600, 4, 3 crops at
     * 4:3 and resizes with 800 and 600.
     */
    protected int zoomWidth = 400;
    protected int zoomHeight = 400;
    protected int mCutWidth = 100;
    protected int mCutHeight = 100;
    /**
     * 处理图片监听回调
     */
    protected HandlePicListener handlePicListener;
    protected String fileName = "temp.jpg";
    protected File headFile;
    protected String headPath;
    protected Uri imageUri;

    protected final String[] headItems = {"选择本地图片", "打开相机"};

    public BaseUpLoadActivity(int layoutId) {
        super(layoutId);
    }

    public BaseUpLoadActivity(int layoutId, int zoomWidth, int zoomHeight) {
        super(layoutId);
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
    }

    public BaseUpLoadActivity(int layoutId, int zoomWidth, int zoomHeight, int mCutWidth, int mCutHeight) {
        super(layoutId);
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
        this.mCutWidth = mCutWidth;
        this.mCutHeight = mCutHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is only set when the subclass implements HandlePicListener; handleBitmap
        // calls it unconditionally.
        if (this instanceof HandlePicListener) {
            handlePicListener = (HandlePicListener) this;
        }
    }

    @Override
    protected void getData() {
        getUploadData();
    }

    @Override
    protected void initView() {
        headFile = new File(Environment.getExternalStorageDirectory(), fileName);
        headPath = headFile.getPath();
        initUploadView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result skips every case, including the crop step.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    //相册
                    Uri headUri = data.getData();
                    String[] headPojo = {MediaStore.Images.Media.DATA};
                    Cursor headCursor = getContentResolver().query(headUri, headPojo, null, null, null);
                    if (headCursor != null) {
                        headCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        headCursor.moveToFirst();
                        headCursor.close();
                    }

                    // Gallery crop reads the picked image and writes into headFile; setting
                    // imageUri lets the later crop result be processed.
                    Crop cropImg = Crop.of(headUri, Uri.fromFile(headFile));
                    cropImg.withAspect(mCutWidth, mCutHeight);
                    imageUri = Uri.fromFile(headFile);
                    cropImg.start(this);
                    break;
                case CAMERA_REQUEST_CODE:
                    //相机
                    if (hasSdcard()) {
                        // executeCamera told the camera to write into headFile, so the crop reads
                        // and overwrites that same file.
                        imageUri = Uri.fromFile(headFile);
                        Crop cropCamera = Crop.of(imageUri, imageUri);
                        cropCamera.withAspect(mCutWidth, mCutHeight);
                        cropCamera.start(this);
                    } else {
                        ToastUtil.showToast("sd卡不可用");
                    }
                    break;
                case Crop.REQUEST_CROP:
                    //裁减
                    Bitmap bitmap = null;
                    // imageUri is non-null only once a gallery or camera crop has been started.
                    if (imageUri != null) {
                        bitmap = getBitmapFromUri(Crop.getOutput(data));
                    }
                    if (bitmap != null) {
                        // headPath is the file the crop just wrote, so the saved and resized image
                        // replaces it.
                        handleBitmap(bitmap, headPath, data);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void getUploadData();

    public abstract void initUploadView();

    /**
     * Deletes recursively: a directory's entries go first, since File.delete fails on a non-empty
     * directory.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    public boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as available; read-only or missing storage returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void handleBitmap(final Bitmap bm, final String path, final Intent dataIntent) {
        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread, so getPic is called from that background thread, and the
                // cropped bitmap is recycled only after the listener returns.
                saveBitmap2file(bm, path);

                // Resizing reads back from the file written just before, so the save must come
                // first.
                Bitmap tempCameraBitmap = ImageUtil.resizeBitmap(path, zoomWidth, zoomHeight);
                saveBitmap2file(tempCameraBitmap, path);

                handlePicListener.getPic(tempCameraBitmap, path, Crop.getOutput(dataIntent));
                bm.recycle();
            }
        }.start();
    }

    /**
     * 保存位图到本地
     *
     * @param bmp     图片
     * @param picName 本地保存路径
     **/
    public static boolean saveBitmap2file(Bitmap bmp, String picName) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // JPEG at quality 100; false is returned only when the file cannot be opened or compress
        // fails, while a failed close is just logged.
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(picName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * 调用相机
     */
    protected void executeCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 全屏
        intent.putExtra("showActionIcons", false);
        // EXTRA_OUTPUT has the camera write the full picture to headFile, which the camera case
        // then crops in place.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(headFile));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * 调用图库
     */
    protected void executePicture() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image's content URI comes back as the result intent's data.
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        // Any failure returns null, which makes the crop case skip handleBitmap.
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public interface HandlePicListener {
        /**
         * Receives the resized bitmap, the path it was saved to and the crop output URI.
         */
        void getPic(Bitmap bitmap, String filePath, Uri saveUri);
    }
}
