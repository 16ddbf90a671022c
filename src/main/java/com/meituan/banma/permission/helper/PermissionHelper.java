package com.meituan.banma.permission.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * What the permission flow needs from the place it runs in: an activity, a fragment or a plain
 * context.
 */
public interface PermissionHelper {
    Context getContext();

    boolean shouldShowRationale(@NonNull String... permissions);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
