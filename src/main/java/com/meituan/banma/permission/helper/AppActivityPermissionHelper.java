/*
 * Wraps a platform Activity as a PermissionHelper, so permission code can get a Context, ask
 * whether a rationale should be shown and launch intents without knowing the host type. Every call
 * goes straight to the wrapped Activity.
 */
package com.meituan.banma.permission.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * app.Activity相关帮助类
 */
public class AppActivityPermissionHelper implements PermissionHelper {

    private Activity activity;

    public AppActivityPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        // Runtime permissions and rationale prompts start at API 23 (M), so older devices never
        // need a rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for(String permission: permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent,requestCode);
    }
}
