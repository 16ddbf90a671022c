/*
 * Immutable capture options assembled by the fluent Builder. Each setter records one value and
 * returns the builder so calls can chain, and build() copies every value into the final fields of
 * a new instance, read back through the getters. No option is checked against another.
 * multiPhotoNum is kept even when allowMultiPhoto is false, and maxSelectedNum even without
 * gallery. Unset options keep Java's defaults of 0, false or null.
 */
package com.meituan.poi.camera.anticheat;

/**
 * How the normal camera shoots: its camera mode, whether the gallery is offered, the pictures'
 * folder and how many may be picked, whether several shots are taken at once (and how many), and
 * where the shot is stored.
 */
public class CaptureParams {
    private final int cameraMode;
    private final boolean withGallery;
    private final String imageDir;
    private final int maxSelectedNum;
    private final boolean allowMultiPhoto;
    private final int multiPhotoNum;
    private final String imagePath;

    /**
     * The builder is read only here, so later changes to it do not affect this instance.
     */
    private CaptureParams(Builder builder) {
        this.cameraMode = builder.cameraMode;
        this.withGallery = builder.withGallery;
        this.imageDir = builder.imageDir;
        this.maxSelectedNum = builder.maxSelectedNum;
        this.allowMultiPhoto = builder.allowMultiPhoto;
        this.multiPhotoNum = builder.multiPhotoNum;
        this.imagePath = builder.imagePath;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public boolean isWithGallery() {
        return withGallery;
    }

    public String getImageDir() {
        return imageDir;
    }

    public int getMaxSelectedNum() {
        return maxSelectedNum;
    }

    public boolean isAllowMultiPhoto() {
        return allowMultiPhoto;
    }

    public int getMultiPhotoNum() {
        return multiPhotoNum;
    }

    public String getImagePath() {
        return imagePath;
    }

    public static class Builder {
        private int cameraMode;
        private boolean withGallery;
        private String imageDir;
        private int maxSelectedNum;
        private boolean allowMultiPhoto;
        private int multiPhotoNum;
        private String imagePath;

        public Builder cameraMode(int cameraMode) {
            this.cameraMode = cameraMode;
            return this;
        }

        public Builder withGallery(boolean withGallery) {
            this.withGallery = withGallery;
            return this;
        }

        public Builder imageDir(String imageDir) {
            this.imageDir = imageDir;
            return this;
        }

        public Builder maxSelectedNum(int maxSelectedNum) {
            this.maxSelectedNum = maxSelectedNum;
            return this;
        }

        public Builder allowMultiPhoto(boolean allowMultiPhoto) {
            this.allowMultiPhoto = allowMultiPhoto;
            return this;
        }

        public Builder multiPhotoNum(int multiPhotoNum) {
            this.multiPhotoNum = multiPhotoNum;
            return this;
        }

        public Builder imagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        /**
         * Each call returns a separate instance from the builder's current values, so one builder
         * can produce several variants.
         */
        public CaptureParams build() {
            return new CaptureParams(this);
        }
    }
}
