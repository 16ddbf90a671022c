/*
 * Builds camera capture and image crop intents that address files through FileProviderUtil URIs,
 * and launches the camera once the camera permission is granted. startCameraCapture asks
 * PermissionInspector for the camera group. Only after the grant does it build the capture intent
 * and start it for a result under the caller's request code. Denial, or the lack of a camera app,
 * shows the same refusal toast.
 */
package com.meituan.banma.base.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meituan.banma.base.common.R;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.permission.Permission;
import com.meituan.banma.permission.PermissionInspector;
import com.meituan.banma.permission.PermissionResultListener;

import java.io.File;
import java.util.List;

public class CameraCaptureUtil {

    private static final String TAG = "CameraCaptureUtil";

    public static Intent createImageCaptureIntent(@NonNull Context context, @NonNull File captureFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo into captureFile, and the write grant lets it
        // do so through a content URI on Android 7.0+.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getFileUri(context, captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent createCropIntent(@NonNull Context context,
                                          @NonNull File source, @NonNull File cropFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(FileProviderUtil.getFileUri(context, source), "image/*");
        // Requests a square crop scaled to 450 by 450 pixels and saved as JPEG into cropFile;
        // because return-data is false, no bitmap comes back in the result.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 450);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getFileUri(context, cropFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Read access is needed for the source image, and write access for the crop output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static void startCameraCapture(@NonNull final Activity activity,
                                          @NonNull final File captureFile, final int reqCode) {
        PermissionInspector.with(activity).permission(Permission.Group.CAMERA)
                .callback(new PermissionResultListener() {
                    @Override
                    public void onGranted(int requestCode, @NonNull List<String> permissions) {
                        Intent intent = createImageCaptureIntent(activity, captureFile);
                        try {
                            activity.startActivityForResult(intent, reqCode);
                        } catch (ActivityNotFoundException e) {
                            LogUtils.errorObject(TAG, Log.getStackTraceString(e));
                            BmToast.showToast(R.string.base_common_capture_refused);
                        }
                    }

                    @Override
                    public void onDenied(int requestCode, @NonNull List<String> permissions) {
                        BmToast.showToast(R.string.base_common_capture_refused);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).request();
    }

}
