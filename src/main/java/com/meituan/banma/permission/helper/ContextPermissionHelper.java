/*
 * Backs PermissionHelper with a plain Context, for callers that have no Activity or Fragment. It
 * can launch intents but never asks for a rationale.
 */
package com.meituan.banma.permission.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class ContextPermissionHelper implements PermissionHelper {

    private Context context;

    public ContextPermissionHelper(Context context) {
        super();
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        context.startActivity(intent);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String... permissions) {
        return false;
    }
}
