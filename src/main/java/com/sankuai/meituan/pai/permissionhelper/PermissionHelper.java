package com.sankuai.meituan.pai.permissionhelper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions asked for by the screens, against the activity on top (see {@link Utils}).
 */
public class PermissionHelper {

    private static final int REQUEST_CAMERA = 0x5a01;

    public interface OnPermissionGrantedListener {
        void onPermissionGranted(boolean isGranted);
    }

    /**
     * Calls the listener when the camera may be used; otherwise asks the user for it on the top
     * activity, and the listener is not called (the user taps again once it is granted).
     */
    public static void requestCamera(OnPermissionGrantedListener listener) {
        Activity activity = Utils.getTopActivity();
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(true);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
}
