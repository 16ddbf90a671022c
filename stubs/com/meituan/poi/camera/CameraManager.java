/*
 * Stand-in for the poi camera library's manager (outside code that no registry serves): it keeps
 * who uses the camera (the config's business id and name), the scene token the privacy checks
 * carry, where the next shot is stored and whether text is read from it.
 */
package com.meituan.poi.camera;

import com.meituan.poi.camera.anticheat.CameraConfig;

public final class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    private volatile CameraConfig cameraConfig;
    private volatile String sceneToken;
    private volatile String imagePath;
    private volatile String extraConfig;
    private volatile boolean ocrEnabled;
    private volatile boolean sceneConfigured;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    /** -1 until a config is set. */
    public int getBusinessId() {
        return cameraConfig != null ? cameraConfig.getBusinessId() : -1;
    }

    public String getAppId() {
        return cameraConfig != null ? cameraConfig.getBizName() : null;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    /** The token that the permission checks of the camera's scene carry. */
    public String getPrivacyToken() {
        return sceneToken;
    }

    public void setSceneConfigured(boolean sceneConfigured) {
        this.sceneConfigured = sceneConfigured;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setOcrEnabled(boolean ocrEnabled) {
        this.ocrEnabled = ocrEnabled;
    }
}
