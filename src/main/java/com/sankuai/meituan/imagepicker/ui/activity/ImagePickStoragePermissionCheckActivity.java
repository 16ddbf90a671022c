/*
 * Makes subclasses wait for READ_EXTERNAL_STORAGE before doing storage work.
 * requestStoragePermission calls onPermissionGranted at once when the permission is held and
 * otherwise asks the system, first noting whether a rationale would be shown.
 * onRequestPermissionsResult compares that note with the value after the answer. An ordinary
 * refusal calls onPermissionDenied, while a refusal where the system no longer asks offers the
 * app's settings page. After a visit there, onResume checks the permission again, and the two
 * hooks do nothing here and are meant for subclasses.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.sankuai.meituan.imagepicker.R;

/**
 * 图片处理需要读取外部存储权限的BaseActivity
 */
public class ImagePickStoragePermissionCheckActivity extends ImagePickBaseActivity {

    /**
     * Saved across recreation so onRequestPermissionsResult still has the value taken before the
     * request.
     */
    private static final String STATE_SHOW_RATIONALE = "is_show_rational";
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 100;
    private static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private boolean shouldShowRationale;
    /**
     * True only between opening the settings page and the next onResume; it is not saved in state.
     */
    private boolean waitingForSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            shouldShowRationale = savedInstanceState.getBoolean(STATE_SHOW_RATIONALE, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOW_RATIONALE, shouldShowRationale);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForSettings) {
            waitingForSettings = false;
            // Whatever the user changed in settings decides the outcome here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    /**
     * 请求读取外部存储权限
     */
    protected void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            // Recorded before the request so it can be compared once the answer arrives.
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    STORAGE_PERMISSIONS,
                    REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    // Each granted READ_EXTERNAL_STORAGE entry calls onPermissionGranted.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted();
                    } else {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        // Before and after values: true then anything means the user refused after
                        // a rationale, and false then true means a first refusal; both deny. Only
                        // false then false remains, which reaches the settings dialog.
                        if (shouldShowRationale || shouldShowRationale != shouldShow) {
                            onPermissionDenied();
                            return;
                        }

                        if (!shouldShowRationale) {
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.imagepicker_allow_to_use_sdcard)
                                    .setPositiveButton(R.string.imagepicker_request_permission_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Set before leaving so that onResume on return
                                                    // checks the permission again.
                                                    waitingForSettings = true;
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    // The package: Uri opens this app's own details
                                                    // page.
                                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton(R.string.imagepicker_request_permission_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining or cancelling the dialog both count as a
                                                    // refusal.
                                                    onPermissionDenied();
                                                }
                                            })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            onPermissionDenied();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from requestStoragePermission, from onRequestPermissionsResult, or from onResume
     * after the settings page.
     */
    protected void onPermissionGranted() {
        // to be override
    }

    /**
     * Called on a refusal, on declining or cancelling the settings dialog, or on returning from
     * settings without the permission.
     */
    protected void onPermissionDenied() {
        // to be override
    }
}
