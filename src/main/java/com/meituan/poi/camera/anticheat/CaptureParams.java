package com.meituan.poi.camera.anticheat;

/**
 * How the normal camera shoots: its camera mode, whether the gallery is offered, the pictures'
 * folder and how many may be picked, whether several shots are taken at once (and how many), and
 * where the shot is stored.
 */
public class CaptureParams {
    private final String imagePath;

    private CaptureParams(Builder builder) {
        this.imagePath = builder.imagePath;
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

        public CaptureParams build() {
            return new CaptureParams(this);
        }
    }
}
