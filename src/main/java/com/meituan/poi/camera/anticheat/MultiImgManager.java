package com.meituan.poi.camera.anticheat;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the last pick, for the caller that asked: state 1 is a capture (the shots in
 * imageBins), state 2 a pick from the gallery (the files in imagePaths).
 */
public final class MultiImgManager {
    private static final MultiImgManager INSTANCE = new MultiImgManager();

    private volatile int state;
    private volatile List<ImageBin> imageBins = new ArrayList<>();
    private volatile List<String> imagePaths;

    private MultiImgManager() {
    }

    public static MultiImgManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<ImageBin> getImageBins() {
        return imageBins;
    }

    public void setImageBins(List<ImageBin> imageBins) {
        this.imageBins = imageBins;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
