package com.meituan.android.mtnb.system;

/**
 * Told whether the permissions that RequestPermissionActivity asked for were granted.
 */
public interface PermissionResultListener {
    void onResult(boolean isGrant);
}
