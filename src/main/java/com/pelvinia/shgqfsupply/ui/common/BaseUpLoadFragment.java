/*
 * Base for fragments that let the user pick a photo from the gallery or take one with the camera,
 * crop it with the Crop library and hand a resized bitmap to a listener. executePicture or
 * executeCamera starts the first activity, onActivityResult passes the chosen image to Crop, and
 * the crop result comes back to onActivityResult, where handleBitmap saves, resizes and re-saves
 * it on a worker thread. The camera output, the crop output and the saved file are all headFile,
 * which initView sets, so initView must run before either execute method. A subclass receives the
 * result by implementing HandlePicListener, which onCreate wires up.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvinia.shgqfsupply.util.ImageUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public abstract class BaseUpLoadFragment extends BaseFragment {

    protected static final int IMAGE_REQUEST_CODE = 0;
    protected static final int CAMERA_REQUEST_CODE = 1;

    /**
     * Set to the headFile uri before a crop starts; the crop branch reads the crop result only
     * while this is non-null.
     */
    protected Uri imageUri;
    protected File headFile;
    protected String headPath;  //全路径

    /**
     * Target size given to ImageUtil.resizeBitmap after cropping; both default to 400.
     */
    protected int zoomWidth = 400;      //压缩
    protected int zoomHeight = 400;     //压缩
    /**
     * Aspect ratio given to Crop.withAspect; the default 100 by 100 gives a square crop.
     */
    protected int mCutWidth = 100;      //裁剪
    protected int mCutHeight = 100;     //裁剪

    /**
     * Name of the single file at the external storage root that the camera, the crop and the save
     * all write to.
     */
    protected String fileName = "temp.jpg";

    /**
     * Labels for offering the two image sources, local picture first and camera second.
     */
    protected final String[] headItems = new String[]
            {"选择本地图片", "打开相机"};

    protected HandlePicListener handlePicListener;   //处理照片

    public BaseUpLoadFragment(int layoutRes) {
        super(layoutRes);
    }

    /**
     * 压缩比例
     *
     * @param layoutRes
     * @param zoomWidth
     * @param zoomHeight
     */
    public BaseUpLoadFragment(int layoutRes, int zoomWidth, int zoomHeight) {
        super(layoutRes);
        this.zoomHeight = zoomHeight;
        this.zoomWidth = zoomWidth;
    }

    /**
     * 压缩比例和裁剪比例
     *
     * @param layoutRes
     * @param zoomWidth
     * @param zoomHeight
     */
    public BaseUpLoadFragment(int layoutRes, int zoomWidth, int zoomHeight, int cropWidth, int cropHeight) {
        super(layoutRes);
        this.zoomHeight = zoomHeight;
        this.zoomWidth = zoomWidth;
        this.mCutWidth = cropWidth;
        this.mCutHeight = cropHeight;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a subclass that implements the interface gets the listener set; otherwise
        // handlePicListener stays null.
        if (this instanceof HandlePicListener) {
            handlePicListener = (HandlePicListener) this;
        }
    }

    @Override
    protected void initView() {
        // Fixes the shared file before initUploadView runs, so controls that call executeCamera or
        // executePicture already have a target file.
        headFile = new File(Environment.getExternalStorageDirectory(), fileName);
        headPath = headFile.getPath();
        initUploadView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("back", "back");
        // Any result other than a cancel goes on to the switch, whichever activity sent it.
        if (resultCode != getActivity().RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:    //本地图片
                    Uri imgUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
//          通过managedQuery()来获取这个图片的游标。接着按照你设置的规则进行查询。最后返回一个指向一条数据记录的游标
                    Cursor cursor = getActivity().managedQuery(imgUri, proj, null, null, null);
                    if (cursor != null) {
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                    }
                    // The gallery image is cropped from its content uri straight into headFile, so
                    // the original picture is never overwritten.
                    Crop crop = Crop.of(imgUri, Uri.fromFile(headFile));     //裁剪
                    crop.withAspect(mCutWidth, mCutHeight);
                    imageUri = Uri.fromFile(headFile);
                    crop.start(getActivity(), this);
                    Log.v("IMAGE_REQUEST_CODE", "IMAGE_REQUEST_CODE");
                    break;
                case CAMERA_REQUEST_CODE:   //调用照相机
                    // The camera has already written to headFile through EXTRA_OUTPUT, so the crop
                    // reads that file and writes its result back over it.
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(headFile);
                        Crop cropCamera = Crop.of(imageUri, imageUri);
                        cropCamera.withAspect(mCutWidth, mCutHeight);
                        cropCamera.start(getActivity(), this);
                    } else {
                        ToastUtil.showToast("sd卡不可用");
                    }
                    Log.v("CAMERA_REQUEST_CODE", "CAMERA_REQUEST_CODE");
                    break;
                // Second pass, after cropping: the bitmap is decoded from the crop output uri and
                // passed on only if decoding succeeded.
                case Crop.REQUEST_CROP:     //裁剪
                    Bitmap bitmap = null;
                    if (null != imageUri) {
                        bitmap = getBitmapFromUri(Crop.getOutput(data));
                    }
                    if (bitmap != null) {
                        handleBitmap(bitmap, headPath, data);
                    }
                    Log.v("REQUEST_CROP", "REQUEST_CROP");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public void deleteFile(File file) {
        // Works depth first, so each directory is emptied by the recursive calls before its own
        // delete.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        }
    }

    /**
     * 检测sd卡
     *
     * @return
     */
    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called on the worker thread in handleBitmap with the resized bitmap, the path it was saved
     * to and the crop output uri.
     */
    public interface HandlePicListener {
        public void getPic(Bitmap bitmap, String path, Uri uri);
    }

    /**
     * Off the UI thread, writes the cropped bitmap to path, reloads it from that file scaled to
     * zoomWidth by zoomHeight, writes the scaled copy over the same path, then calls the listener.
     * Because the listener runs on this thread, it must post any view changes to the UI thread.
     */
    public void handleBitmap(final Bitmap bitmap, final String path, final Intent data) {
        new Thread() {
            public void run() {

//                    图片转为文件
                saveBitmap2file(bitmap, path);
//                图片压缩
                Bitmap tempCameraBitmap = ImageUtil.resizeBitmap(path, zoomWidth, zoomHeight);
//                压缩后的保存
                saveBitmap2file(tempCameraBitmap, path);

                handlePicListener.getPic(tempCameraBitmap, path, Crop.getOutput(data));
                // The cropped original is recycled only after the scaled copy exists, so the
                // listener receives a bitmap that is still usable.
                bitmap.recycle();
            }
        }.start();
    }

    /**
     * 保存位图到本地
     *
     * @param bmp
     * @param filePath
     * @return
     */
    public static boolean saveBitmap2file(Bitmap bmp, String filePath) {
        // Delegates to the activity version, so fragments and activities save images the same way.
        return BaseUpLoadActivity.saveBitmap2file(bmp, filePath);
    }

    protected void executeCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //调用android的相机
        // 指定调用相机拍照后照片的存储路径
        intentFromCapture.putExtra("camerasensortype",2);       // 调用前置摄像头
        intentFromCapture.putExtra("autofocus", true);          // 自动对焦
        intentFromCapture.putExtra("fullScreen", false);        // 全屏
        intentFromCapture.putExtra("showActionIcons", false);
        // EXTRA_OUTPUT points the full-size photo at headFile, which the camera branch of
        // onActivityResult then crops in place.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    protected void executePicture() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 打开手机中的相册
        // The picked image comes back as a content uri in the result data, which the gallery
        // branch reads.
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap;
        try {
            // Any decode failure gives null, so the crop branch skips handleBitmap.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity()
                    .getContentResolver(), uri);

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

//    设置上传按钮的地方在此写

    public abstract void initUploadView();
}
