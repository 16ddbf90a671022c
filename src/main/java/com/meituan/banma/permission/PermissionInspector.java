package com.meituan.banma.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Whether the app holds a runtime permission, and a request for permissions from an activity:
 * with(activity).permission(...).callback(listener).request().
 */
public class PermissionInspector {
    private static final int REQUEST_CODE = 0x6d;

    private final Activity activity;
    private String[] permissions = new String[0];
    private PermissionResultListener listener;

    private PermissionInspector(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionInspector with(Activity activity) {
        return new PermissionInspector(activity);
    }

    public PermissionInspector permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionInspector callback(PermissionResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Granted at once when the app holds them all; otherwise the user is asked.
     */
    public void request() {
        boolean all = true;
        for (String permission : permissions) {
            all &= hasPermission(activity, permission);
        }
        if (all) {
            listener.onGranted(REQUEST_CODE, Arrays.asList(permissions));
            return;
        }
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.permissions = permissions;
        fragment.requestCode = REQUEST_CODE;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, PermissionRequestFragment.TAG).commitAllowingStateLoss();
    }
}
