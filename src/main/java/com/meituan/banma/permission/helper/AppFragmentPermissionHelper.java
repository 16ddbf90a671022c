/*
 * Wraps a platform android.app.Fragment as a PermissionHelper and sends rationale checks and
 * intent launches through the fragment, so activity results come back to the fragment.
 */
package com.meituan.banma.permission.helper;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

public class AppFragmentPermissionHelper implements PermissionHelper {

    private Fragment fragment;

    public AppFragmentPermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // This is null while the fragment is not attached to an Activity.
        return fragment.getActivity();
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Returns true as soon as any one permission needs a rationale; an empty array gives
        // false.
        for(String permission: permissions) {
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
