/*
 * Stand-in for the poi camera library's permission answer (outside code that no registry serves).
 */
package com.meituan.poi.camera.privacy;

public interface PermissionRequestCallback {
    void onPermissionResult(String permission, boolean isGranted, int type);
}
