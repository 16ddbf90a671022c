package com.meituan.banma.permission;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * The answer to a permission request: all granted, some denied (the denied ones), or the
 * request was cancelled.
 */
public interface PermissionResultListener {
    void onGranted(int requestCode, @NonNull List<String> permissions);

    void onDenied(int requestCode, @NonNull List<String> permissions);

    void onCancel();
}
