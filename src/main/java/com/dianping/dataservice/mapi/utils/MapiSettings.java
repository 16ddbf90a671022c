package com.dianping.dataservice.mapi.utils;

/**
 * The API debug switches that the mapi debug screen shows and changes, kept for the life of the
 * process; all start off.
 */
public class MapiSettings {
    private static final MapiSettings INSTANCE = new MapiSettings();

    private volatile boolean riskEnabled;
    private volatile boolean forceSignEnabled;
    private volatile boolean wrapSafeRequest;
    private volatile boolean enableLfpHeader;
    private volatile boolean enableCustomScheduler;
    private volatile boolean outputRequestLog;
    private volatile boolean outputForceSignLog;
    private volatile boolean outputLfpLog;

    public static MapiSettings getInstance() {
        return INSTANCE;
    }

    /** Debug switch: risk control on API requests. */
    public boolean isRiskEnabled() {
        return riskEnabled;
    }

    public void setRiskEnabled(boolean value) {
        riskEnabled = value;
    }

    /** Debug switch: signing every API request. */
    public boolean isForceSignEnabled() {
        return forceSignEnabled;
    }

    public void setForceSignEnabled(boolean value) {
        forceSignEnabled = value;
    }

    /** Debug switch: wrapping requests in the safe-request envelope. */
    public boolean isWrapSafeRequest() {
        return wrapSafeRequest;
    }

    public void setWrapSafeRequest(boolean value) {
        wrapSafeRequest = value;
    }

    /** Debug switch: the lfp header. */
    public boolean isEnableLfpHeader() {
        return enableLfpHeader;
    }

    public void setEnableLfpHeader(boolean value) {
        enableLfpHeader = value;
    }

    /** Debug switch: the custom scheduler. */
    public boolean isEnableCustomScheduler() {
        return enableCustomScheduler;
    }

    public void setEnableCustomScheduler(boolean value) {
        enableCustomScheduler = value;
    }

    /** Debug switch: logging each request. */
    public boolean isOutputRequestLog() {
        return outputRequestLog;
    }

    public void setOutputRequestLog(boolean value) {
        outputRequestLog = value;
    }

    /** Debug switch: logging forced signatures. */
    public boolean isOutputForceSignLog() {
        return outputForceSignLog;
    }

    public void setOutputForceSignLog(boolean value) {
        outputForceSignLog = value;
    }

    /** Debug switch: logging the lfp header. */
    public boolean isOutputLfpLog() {
        return outputLfpLog;
    }

    public void setOutputLfpLog(boolean value) {
        outputLfpLog = value;
    }
}
