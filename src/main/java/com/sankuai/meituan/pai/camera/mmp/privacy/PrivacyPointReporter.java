package com.sankuai.meituan.pai.camera.mmp.privacy;

import com.meituan.poi.camera.privacy.CameraPrivacy;

/**
 * The privacy points of the mini-program camera: a use of the camera reports its scene token, and
 * each permission check of the camera page carries that token (the poi camera's privacy settings).
 */
public final class PrivacyPointReporter {

    private PrivacyPointReporter() {
    }

    public static void report(String sceneToken) {
        CameraPrivacy.setSceneToken(sceneToken);
    }

    public static String getPrivacyToken(String permission) {
        return CameraPrivacy.getPermissionDesc(permission);
    }
}
