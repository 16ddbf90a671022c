/*
 * Serializable holder for one round of configuration, filled by ConfigCenter.applyConfigJson and
 * read by saveConfig. Its field initialisers are the values used for any key the response omits
 * and that has no stored fallback, so changing a default here changes what gets saved. Accessors
 * only set or return a field, with no checks; the ten-minute floor on interval is applied by the
 * caller.
 */
package com.meituan.mars.android.libmain.updater;

import java.io.Serializable;

class LocationConfig implements Serializable {
    /**
     * Overwritten on every parse, from the JSON or the stored value (false when unset), so this
     * true default never reaches storage.
     */
    private boolean enableReport = true;
    /**
     * Saved as is when the response lacks gps_mode, since that key has no stored fallback.
     */
    private int gpsMode = 1;
    /**
     * Equals ConfigCenter's DEFAULT_INTERVAL of 600000 ms; applyConfigJson always replaces it.
     */
    private long interval = 10 * 60 * 1000;
    private long updateTime = 0;
    /**
     * Null only until parsing; applyConfigJson always sets it, to an empty string when neither the
     * JSON nor storage has a value.
     */
    private String repoUrl = null;
    /**
     * Filled from the stored value during parsing, never from the response.
     */
    private long lastUpdateTime = 0;
    /**
     * Stays false unless the response sends true; MarsScheduleUpdater.applyCollectorState reads it
     * back from storage after saving.
     */
    private boolean clearCollectorJar = false;
    private long locWifiInterval = 0;
    private long collWifiScanDuration = 0;
    private long collInertDuration = 0;
    private long collInertInterval = 0;
    private long collWifiInterval = 0;
    private int crashUploadLimit = 0;
    private boolean enableMegrez1 = false;
    private boolean enableAlogWrite = false;
    private boolean enableAlogUpload = false;
    private boolean enableSubprocessMegrez = false;
    /**
     * Like fsUploadAppsMin, alogUploadLimit, multiWifiScanTimes and the four boolean flags above,
     * this default of 500 is what gets saved when the response leaves the key out.
     */
    private int maxAppsColl = 500;
    private int fsUploadAppsMin = 20;
    private long reportAppInfoFlag = 0;
    private long reportAppInfoTime = 0;
    private int alogUploadLimit = 50;
    private int multiWifiScanTimes = 1;

    void setAlogUploadLimit(int alogUploadLimit) {
        this.alogUploadLimit = alogUploadLimit;
    }

    void setCollWifiScanDuration(long collWifiScanDuration) {
        this.collWifiScanDuration = collWifiScanDuration;
    }

    void setRepoUrl(String repoUrl) {
        this.repoUrl = repoUrl;
    }

    void setEnableSubprocessMegrez(boolean enableSubprocessMegrez) {
        this.enableSubprocessMegrez = enableSubprocessMegrez;
    }

    boolean isEnableSubprocessMegrez() {
        return enableSubprocessMegrez;
    }

    int getAlogUploadLimit() {
        return alogUploadLimit;
    }

    void setCrashUploadLimit(int crashUploadLimit) {
        this.crashUploadLimit = crashUploadLimit;
    }

    void setCollInertDuration(long collInertDuration) {
        this.collInertDuration = collInertDuration;
    }

    void setEnableMegrez1(boolean enableMegrez1) {
        this.enableMegrez1 = enableMegrez1;
    }

    void setGpsMode(int gpsMode) {
        this.gpsMode = gpsMode;
    }

    void setCollInertInterval(long collInertInterval) {
        this.collInertInterval = collInertInterval;
    }

    void setClearCollectorJar(boolean clearCollectorJar) {
        this.clearCollectorJar = clearCollectorJar;
    }

    boolean isEnableMegrez1() {
        return enableMegrez1;
    }

    long getCollWifiScanDuration() {
        return collWifiScanDuration;
    }

    void setEnableReport(boolean enableReport) {
        this.enableReport = enableReport;
    }

    void setMaxAppsColl(int maxAppsColl) {
        this.maxAppsColl = maxAppsColl;
    }

    void setLocWifiInterval(long locWifiInterval) {
        this.locWifiInterval = locWifiInterval;
    }

    long getCollInertDuration() {
        return collInertDuration;
    }

    void setEnableAlogWrite(boolean enableAlogWrite) {
        this.enableAlogWrite = enableAlogWrite;
    }

    void setFsUploadAppsMin(int fsUploadAppsMin) {
        this.fsUploadAppsMin = fsUploadAppsMin;
    }

    void setCollWifiInterval(long collWifiInterval) {
        this.collWifiInterval = collWifiInterval;
    }

    long getCollInertInterval() {
        return collInertInterval;
    }

    void setEnableAlogUpload(boolean enableAlogUpload) {
        this.enableAlogUpload = enableAlogUpload;
    }

    void setMultiWifiScanTimes(int multiWifiScanTimes) {
        this.multiWifiScanTimes = multiWifiScanTimes;
    }

    void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    int getCrashUploadLimit() {
        return crashUploadLimit;
    }

    void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    long getLocWifiInterval() {
        return locWifiInterval;
    }

    void setInterval(long interval) {
        this.interval = interval;
    }

    long getCollWifiInterval() {
        return collWifiInterval;
    }

    boolean isClearCollectorJar() {
        return clearCollectorJar;
    }

    long getLastUpdateTime() {
        return lastUpdateTime;
    }

    long getUpdateTime() {
        return updateTime;
    }

    String getRepoUrl() {
        return repoUrl;
    }

    boolean isEnableReport() {
        return enableReport;
    }

    int getGpsMode() {
        return gpsMode;
    }

    long getInterval() {
        return interval;
    }

    boolean isEnableAlogWrite() {
        return enableAlogWrite;
    }

    int getMaxAppsColl() {
        return maxAppsColl;
    }

    int getFsUploadAppsMin() {
        return fsUploadAppsMin;
    }

    int getMultiWifiScanTimes() {
        return multiWifiScanTimes;
    }

    boolean isEnableAlogUpload() {
        return enableAlogUpload;
    }
}
