/*
 * Shows a CameraView and takes a photo when the shutter button is pressed. The JPEG bytes from the
 * camera callback are written to the photo directory on a lazily created background HandlerThread.
 * In the plain case, the file path and the caller's request code are stored in the "photo_util"
 * preferences and the activity finishes with RESULT_OK. When the correctable extra is set, the
 * file first goes to ScanActivity, and the corrected path it returns is stored the same way. The
 * camera starts in onResume and stops in onPause, and the worker looper is quit in onDestroy.
 */
package com.sankuai.meituan.pai.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.cameraview.CameraView;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class OptimizationCameraActivity extends BaseActivity {


    /**
     * Intent extra carrying the int that saveResult stores next to the photo path. onCreate falls
     * back to 123 when the extra is absent.
     */
    public static final String EXTRA_REQUEST_CODE = "REQUESTCODE_TAG";
    /**
     * Boolean extra. When true, every captured photo is sent to ScanActivity for corner correction
     * before any result is saved.
     */
    public static final String EXTRA_CORRECTABLE_CODE = "CORRECTABLE_CODE";
    /**
     * Request code used to launch ScanActivity. onActivityResult does not compare against it and
     * tests only the result code.
     */
    public static final int SCAN_REQUEST_CODE = 600;

    private CameraView cameraView;
    private boolean correctable = false;

    private int requestCode;

    /**
     * takePicture returns nothing. The captured bytes arrive later through
     * cameraCallback.onPictureTaken.
     */
    private View.OnClickListener takePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.takePhoto:
                    cameraView.takePicture();
                    break;
            }
        }
    };

    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

        }

        @Override
        public void onCameraError(CameraView cameraView) {

        }

        // Receives the JPEG bytes from takePicture. The file write and the follow-up step are
        // posted to the background handler so disk I/O stays off the delivering thread. For the
        // same reason, toasts go through showToast, which hops back to the main looper.
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            //图片存储
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long time = System.currentTimeMillis();
                        String filePath = PhotoUtil.getPhotoDirPath();
                        // An empty directory path means storage is unusable. The photo is dropped
                        // and the activity stays open for another attempt.
                        if (TextUtils.isEmpty(filePath)) {
                            String message = "打开相机失败.可能是存储卡不可用";
                            showToast(OptimizationCameraActivity.this, message, Toast.LENGTH_SHORT);
                        } else {
                            // The file name comes from a fresh clock read, not from time. For
                            // example, a clock value of 1234 gives 1234.jpg inside the photo
                            // directory.
                            String fileName = System.currentTimeMillis() + ".jpg";
                            String finalFile = filePath + File.separator + fileName;
                            ImageNewUtils.createFileWithByte(data, finalFile);
                            Log.e("ceshi", "time =" + (System.currentTimeMillis() - time));

                            // Both branches run on the background thread. startScan hands the file
                            // to the scanner and keeps this activity open. The other branch
                            // persists the path and closes with RESULT_OK.
                            if (correctable) {
                                startScan(finalFile);
                            } else {
                                saveResult(requestCode, finalFile);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from writing the file or dispatching the result lands
                        // here. The user gets a failure toast and the activity stays open.
                        e.printStackTrace();
                        showToast(OptimizationCameraActivity.this, "拍摄失败", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };

    private Handler backgroundHandler;

    /**
     * Creates and starts the worker HandlerThread on first use, and reuses it afterwards.
     * onDestroy quits its looper and clears the field, so a call made after that would start a new
     * thread.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * The result travels through the "photo_util" preferences rather than the result Intent.
     * setResult here sends RESULT_OK with no data, so the caller must read request_code and
     * file_name from that file.
     */
    private void saveResult(int requestCode, String filePath) {
        SharedPreferences.Editor editor = getSharedPreferences("photo_util", Context.MODE_PRIVATE).edit();
        editor.putInt("request_code", requestCode);
        editor.putString("file_name", filePath);
        editor.apply();
        setResult(Activity.RESULT_OK);
    }

    /**
     * The file path becomes the Intent data via Uri.parse, and ScanActivity turns it back into a
     * path with Util.getRealFilePath. An empty path launches nothing and leaves this activity
     * open.
     */
    private void startScan(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(imagePath));
            intent.setClass(OptimizationCameraActivity.this, ScanActivity.class);
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current time in the photo directory. It
     * returns null and shows a toast when no directory is available, and returns an empty string
     * if writing throws. Otherwise it returns the new file's path.
     */
    public String saveBitmap(Context context, Bitmap bitmap) {

        String path = PhotoUtil.getPhotoDirPath();
        if (TextUtils.isEmpty(path)) {
            String message = "打开相机失败.可能是存储卡不可用";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return null;
        }
        String filename = System.currentTimeMillis() + ".jpg";
        String newPath = path + File.separator + filename;
        File f = new File(newPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return newPath;
    }

    private Handler mainHandler;

    /**
     * Can be called from any thread, because the toast is posted to a main-looper Handler created
     * on first use. A null context skips the toast silently.
     */
    public void showToast(final Context context, final CharSequence text, final int duration) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());

        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Only ScanActivity.RESULT_CODE is acted on, so a cancelled scan leaves the camera open for
     * another shot. On that code, the corrected path is saved under the field this.requestCode
     * read in onCreate, not under the method parameter. The activity finishes even when the
     * resolved path is empty, in which case nothing is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ScanActivity.RESULT_CODE) {

            String filePath = Util.getRealFilePath(OptimizationCameraActivity.this, data.getData());
            if (!TextUtils.isEmpty(filePath)) {
                saveResult(this.requestCode, filePath);
            }

            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimization_camera);

        // Both extras are read once here, before the camera can deliver a picture. The background
        // save step later reads these fields.
        correctable = getIntent().getBooleanExtra(EXTRA_CORRECTABLE_CODE, false);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 123);
        cameraView = findViewById(R.id.opt_camera);
        RelativeLayout cameraBackLt = findViewById(R.id.camera_back_lt);
        Button takePhotoBt = findViewById(R.id.takePhoto);
        takePhotoBt.setOnClickListener(takePhotoClickListener);
        cameraBackLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The callback must be registered before onResume starts the camera, or captured pictures
        // would never reach onPictureTaken.
        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages already queued on the worker, such as a pending file save, run
        // before the looper stops. Clearing the field makes any later getBackgroundHandler call
        // build a fresh thread.
        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quitSafely();
            backgroundHandler = null;
        }
        if (mainHandler != null) {
            mainHandler = null;
        }
    }

    @Override
    protected void onPause() {
        // The camera is stopped before super.onPause and started after super.onResume. Exceptions
        // from either call are caught so the lifecycle continues; a failed start shows a toast.
        try {
            if (cameraView != null) {
                cameraView.stop();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (cameraView != null) {
                cameraView.start();
            }
        } catch (Exception e) {
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }
}
