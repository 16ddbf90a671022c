/*
 * Wraps a support-library Fragment as a PermissionHelper and passes rationale checks and intent
 * launches to the fragment, so any result comes back to the fragment's own callback.
 */
package com.meituan.banma.permission.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class SupportFragmentHelper implements PermissionHelper {

    private Fragment fragment;

    public SupportFragmentHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // This is null while the fragment is not attached to a host.
        return fragment.getContext();
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Below API 23 permissions are granted at install time, so no rationale is ever needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
            fragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent,requestCode);
    }

}
