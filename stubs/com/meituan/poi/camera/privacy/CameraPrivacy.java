/*
 * Stand-in for the poi camera library's privacy settings (outside code that no registry serves):
 * the scene token that each permission check of the camera carries.
 */
package com.meituan.poi.camera.privacy;

public final class CameraPrivacy {
    private static volatile String sceneToken;

    private CameraPrivacy() {
    }

    public static void setSceneToken(String token) {
        sceneToken = token;
    }

    /** What the check of the permission carries: the scene token. */
    public static String getPermissionDesc(String permission) {
        return sceneToken;
    }
}
