package com.meituan.banma.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment without a view that asks for the permissions from its activity and hands the
 * answer to the listener, then leaves.
 */
public class PermissionRequestFragment extends Fragment {
    static final String TAG = "banma_permission_request";

    String[] permissions;
    int requestCode;
    PermissionResultListener listener;

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null && permissions != null) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
        PermissionResultListener l = listener;
        listener = null;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (l == null || code != requestCode) {
            return;
        }
        if (grantResults.length == 0) {
            l.onCancel();
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        if (denied.isEmpty()) {
            l.onGranted(code, Arrays.asList(asked));
        } else {
            l.onDenied(code, denied);
        }
    }
}
