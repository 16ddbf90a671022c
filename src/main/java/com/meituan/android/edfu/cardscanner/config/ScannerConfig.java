/*
 * Holds an immutable inspection request built through the nested Builder, whose chained setters
 * fill private fields that build copies into the final fields here. Unset fields keep Java
 * defaults: 0 for the int types, styles and camera mode, and null for the source, extra data and
 * environment.
 */
package com.meituan.android.edfu.cardscanner.config;

/**
 * What an inspection is for: the business and module that ask for it (business 9: a shop's
 * front), where it comes from, the banner and camera settings of its page, and the environment.
 */
public class ScannerConfig {
    private final int businessType;
    private final int moduleType;
    private final String businessSource;
    private final int bannerStyle;
    private final int bannerBottomStyle;
    private final int cameraMode;
    private final Object extraData;
    private final String environment;

    /**
     * Reads each builder field once, so a builder changed after build leaves earlier configs as
     * they were.
     */
    private ScannerConfig(Builder builder) {
        this.businessType = builder.businessType;
        this.moduleType = builder.moduleType;
        this.businessSource = builder.businessSource;
        this.bannerStyle = builder.bannerStyle;
        this.bannerBottomStyle = builder.bannerBottomStyle;
        this.cameraMode = builder.cameraMode;
        this.extraData = builder.extraData;
        this.environment = builder.environment;
    }

    /**
     * Returns the business type as set, or 0 when the builder never set one.
     */
    public int getBusinessType() {
        return businessType;
    }

    /**
     * Setters return the builder so calls chain, accept any value without checks, and the last
     * call for a field wins.
     */
    public static class Builder {
        private int businessType;
        private int moduleType;
        private String businessSource;
        private int bannerStyle;
        private int bannerBottomStyle;
        private int cameraMode;
        private Object extraData;
        private String environment;

        public Builder setBusinessType(int businessType) {
            this.businessType = businessType;
            return this;
        }

        public Builder setModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        public Builder setBusinessSource(String businessSource) {
            this.businessSource = businessSource;
            return this;
        }

        public Builder setBannerStyle(int bannerStyle) {
            this.bannerStyle = bannerStyle;
            return this;
        }

        public Builder setBannerBottomStyle(int bannerBottomStyle) {
            this.bannerBottomStyle = bannerBottomStyle;
            return this;
        }

        public Builder setCameraMode(int cameraMode) {
            this.cameraMode = cameraMode;
            return this;
        }

        public Builder setExtraData(Object extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder setEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        /**
         * Each call gives a new config, so the same builder can build several.
         */
        public ScannerConfig build() {
            return new ScannerConfig(this);
        }
    }
}
