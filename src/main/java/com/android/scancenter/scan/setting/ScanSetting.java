/*
 * Builds the description of one scan request: the Builder collects tag, type, timeout, filter,
 * cache size, repeat removal, thread choice and report delay, and build() groups them into three
 * value objects for config, callback handling and batch. Every field is final once built, and the
 * check chain reads it, for example BatchScanSettingInterceptor reading getScanType() and
 * getBatchSetting().getReportDelay().
 */
package com.android.scancenter.scan.setting;

import android.support.annotation.NonNull;

import com.android.scancenter.scan.fliter.DeviceFilter;

/**
 * What one scan request asks for: its tag, its scan type (2 low latency, 3 batch, others
 * balanced), its timeout and filter, and how results are handed on.
 */
public class ScanSetting {
    /**
     * build() accepts any int as a type; nothing here checks it against these three constants.
     */
    public static final int TYPE_BALANCED = 1;
    public static final int TYPE_LOW_LATENCY = 2;
    public static final int TYPE_BATCH = 3;

    @NonNull
    private final String tag;
    private final int scanType;
    private final ScanConfig config;
    private final ScanCallBackSetting callbackSetting;
    private final BatchSetting batchSetting;

    private ScanSetting(Builder builder) {
        this.tag = builder.tag;
        this.scanType = builder.scanType;
        // The filter passes through ScanConfig's constructor, which replaces null with
        // DeviceFilter.ALL.
        this.config = new ScanConfig(builder.timeout, builder.filter);
        this.callbackSetting = new ScanCallBackSetting(builder.cacheSize, builder.removeRepeat, builder.callbackOnMainThread);
        // A BatchSetting exists for every type; its delay is checked only when the type is
        // TYPE_BATCH.
        this.batchSetting = new BatchSetting(builder.reportDelay);
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    public int getScanType() {
        return scanType;
    }

    public ScanConfig getConfig() {
        return config;
    }

    public ScanCallBackSetting getCallbackSetting() {
        return callbackSetting;
    }

    public BatchSetting getBatchSetting() {
        return batchSetting;
    }

    public static class ScanConfig {
        private final long timeout;
        private final DeviceFilter filter;

        ScanConfig(long timeout, DeviceFilter filter) {
            this.timeout = timeout;
            // A null filter, the builder's value when filter() is never called, becomes
            // DeviceFilter.ALL, which passes every device and never asks to stop; so getFilter()
            // never returns null.
            this.filter = filter == null ? DeviceFilter.ALL : filter;
        }

        public long getTimeout() {
            return timeout;
        }

        public DeviceFilter getFilter() {
            return filter;
        }
    }

    public static class ScanCallBackSetting {
        /**
         * Stored as given, including the builder default of 0, with no range check.
         */
        private final int cacheSize;
        private final boolean removeRepeat;
        private final boolean callbackOnMainThread;

        ScanCallBackSetting(int cacheSize, boolean removeRepeat, boolean callbackOnMainThread) {
            this.cacheSize = cacheSize;
            this.removeRepeat = removeRepeat;
            this.callbackOnMainThread = callbackOnMainThread;
        }

        public int getCacheSize() {
            return cacheSize;
        }

        public boolean isRemoveRepeat() {
            return removeRepeat;
        }

        public boolean isCallbackOnMainThread() {
            return callbackOnMainThread;
        }
    }

    public static class BatchSetting {
        private final long reportDelay;

        BatchSetting(long reportDelay) {
            this.reportDelay = reportDelay;
        }

        public long getReportDelay() {
            return reportDelay;
        }
    }

    /**
     * Values when a setter is not called: balanced type, timeout 0, null filter, cache size 0,
     * repeats removed, callbacks on the main thread, report delay 0.
     */
    public static class Builder {
        private final String tag;
        private int scanType = TYPE_BALANCED;
        /**
         * Milliseconds as given, with no conversion or range check.
         */
        private long timeout;
        private DeviceFilter filter;
        private int cacheSize;
        private boolean removeRepeat = true;
        private boolean callbackOnMainThread = true;
        private long reportDelay;

        /**
         * The tag can only be set here, so every setting built from one builder shares it.
         */
        public Builder(@NonNull String tag) {
            this.tag = tag;
        }

        public Builder scanType(int scanType) {
            this.scanType = scanType;
            return this;
        }

        public Builder timeout(long timeoutMillis) {
            this.timeout = timeoutMillis;
            return this;
        }

        public Builder filter(DeviceFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder cacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder removeRepeat(boolean removeRepeat) {
            this.removeRepeat = removeRepeat;
            return this;
        }

        public Builder callbackOnMainThread(boolean callbackOnMainThread) {
            this.callbackOnMainThread = callbackOnMainThread;
            return this;
        }

        public Builder reportDelay(long reportDelayMillis) {
            this.reportDelay = reportDelayMillis;
            return this;
        }

        /**
         * Each call makes a new ScanSetting from the builder's current values, so one builder can
         * yield several settings that differ only by setter calls made in between.
         */
        public ScanSetting build() {
            return new ScanSetting(this);
        }
    }
}
