/*
 * Holds an immutable scan request assembled through the nested Builder: callers chain setters,
 * build copies every builder field into the final fields, and the getters read them back. Any
 * field never set keeps Java's default, so a config from the page adapter carries only scanType
 * and cardType. Its business id is 0, app id null, camera facing 0 and needConfirm false.
 */
package com.meituan.android.edfu.cardscanner.config;

/**
 * What to scan: the kind of scan and the card (0 the front of an ID card, 1 its back); the poi
 * camera adds who asks (business and app id), the capture (1 camera, 2 gallery) and camera modes,
 * and its extra config and data.
 */
public class ScanConfig {
    /**
     * Every field is final and set only in the constructor, so a built config never changes;
     * extraData is stored as the same reference the builder held, not a copy.
     */
    private final int scanType;
    private final int cardType;
    private final int businessId;
    private final String appId;
    private final int captureMode;
    private final int cameraMode;
    private final String extraConfig;
    private final Object extraData;
    private final int cameraFacing;
    private final boolean needConfirm;

    /**
     * Private, so the only way in is Builder.build passing itself. Each field is read once here,
     * so later setter calls on the same builder don't reach this config.
     */
    private ScanConfig(Builder builder) {
        this.scanType = builder.scanType;
        this.cardType = builder.cardType;
        this.businessId = builder.businessId;
        this.appId = builder.appId;
        this.captureMode = builder.captureMode;
        this.cameraMode = builder.cameraMode;
        this.extraConfig = builder.extraConfig;
        this.extraData = builder.extraData;
        this.cameraFacing = builder.cameraFacing;
        this.needConfirm = builder.needConfirm;
    }

    public int getScanType() {
        return scanType;
    }

    public int getCardType() {
        return cardType;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getAppId() {
        return appId;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public Object getExtraData() {
        return extraData;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    /**
     * Setters return the builder for chaining and may be called in any order or more than once,
     * and the last value wins; for example, setCardType(0).setCardType(1) gives card type 1.
     */
    public static class Builder {
        private int scanType;
        private int cardType;
        private int businessId;
        private String appId;
        private int captureMode;
        private int cameraMode;
        private String extraConfig;
        private Object extraData;
        private int cameraFacing;
        private boolean needConfirm;

        public Builder setScanType(int scanType) {
            this.scanType = scanType;
            return this;
        }

        public Builder setCardType(int cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder setBusinessId(int businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setCameraMode(int cameraMode) {
            this.cameraMode = cameraMode;
            return this;
        }

        public Builder setExtraConfig(String extraConfig) {
            this.extraConfig = extraConfig;
            return this;
        }

        public Builder setExtraData(Object extraData) {
            this.extraData = extraData;
            return this;
        }

        /** The task screens' camera: 0 the back camera. */
        public Builder setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        /** The task screens' scan: the shot is shown for confirmation before it is handed on. */
        public Builder setNeedConfirm(boolean needConfirm) {
            this.needConfirm = needConfirm;
            return this;
        }

        /**
         * Can be called repeatedly, and each call makes a new, independent config from the
         * builder's current values.
         */
        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}
