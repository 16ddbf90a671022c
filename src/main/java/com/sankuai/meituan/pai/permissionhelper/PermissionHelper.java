package com.sankuai.meituan.pai.permissionhelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions a screen needs before it opens the camera, the map or the
 * photo folder. Callers without a context ask in the activity on top (see {@link Utils}). Missing
 * permissions are asked for through a fragment added to that activity, which receives the answer;
 * an activity that can't host one (not a FragmentActivity) or no activity at all counts as denied.
 */
public final class PermissionHelper {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] CAMERA_AND_LOCATION = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] CAMERA_LOCATION_AND_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static final int REQUEST_CODE = 0x5a1;
    private static final String FRAGMENT_TAG = "pai_permission_request";

    private PermissionHelper() {
    }

    /** Told when every asked permission is held: {@code firstTime} is true when the user has just granted them. */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted(boolean firstTime);
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    /** For screens that open a camera with the location: called once both are granted. */
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    public static boolean checkStoragePermission() {
        return missing(Utils.getApp(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).isEmpty();
    }

    public static void requestCamera(OnPermissionGrantedListener granted) {
        request(Utils.getTopActivity(), CAMERA, granted, null);
    }

    public static void requestAll(OnPermissionGrantedListener granted, OnPermissionDeniedListener denied) {
        request(Utils.getTopActivity(), CAMERA_LOCATION_AND_STORAGE, granted, denied);
    }

    public static void requestCameraAndLocationAndStoragePermission(OnPermissionGrantedListener granted,
                                                                  OnPermissionDeniedListener denied) {
        request(Utils.getTopActivity(), CAMERA_LOCATION_AND_STORAGE, granted, denied);
    }

    /**
     * @param privacyToken the caller's key for the privacy review of this use; the permissions
     *                     themselves are asked for here
     */
    public static void requestPermission(Activity activity, String privacyToken, final PermissionCallback callback) {
        request(activity, CAMERA_AND_LOCATION, new OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted(boolean firstTime) {
                callback.onPermissionGranted();
            }
        }, null);
    }

    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    static void request(Activity activity, String[] permissions, OnPermissionGrantedListener granted,
                                OnPermissionDeniedListener denied) {
        List<String> missing = missing(activity != null ? activity : Utils.getApp(), permissions);
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onPermissionGranted(false);
            }
        } else if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = missing.toArray(new String[0]);
            fragment.granted = granted;
            fragment.denied = denied;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        } else if (denied != null) {
            denied.onPermissionDenied();
        }
    }

    /** Asks once when added, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionGrantedListener granted;
        OnPermissionDeniedListener denied;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system after the process died: nobody waits for this answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean all = results.length > 0 && results.length == asked.length;
            for (int result : results) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (all && granted != null) {
                granted.onPermissionGranted(true);
            } else if (!all && denied != null) {
                denied.onPermissionDenied();
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
