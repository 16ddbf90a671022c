package com.sankuai.meituan.pai.permissionhelper;

/** The answer of a permission check: whether it is granted, and the check's result code (PackageManager's). */
public interface PermissionCallback {
    void onResult(boolean isGranted, int type);
}
