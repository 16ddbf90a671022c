/*
 * Holds one monitoring record, which serialize flattens into a tab-separated line and
 * isUploadReady gates on its attached CatUploadInfo.
 */
package com.dianping.monitor.impl;

import java.net.URLEncoder;

class CatModel {
    int formatVersion;
    long timestamp;
    int pageType;
    int moduleId;
    int resultCode;
    String url;
    int durationMillis;

    boolean isRetry;
    int retryCount = 0;

    int requestSize;
    int responseSize;
    int errorCode;
    String errorMessage;
    String traceInfo;
    String extraData;

    boolean isSampled;

    PvCat pvCat;
    CatUploadInfo uploadInfo;

    /**
     * Writes 11 tab-separated fields in fixed order, the seventh always the literal 1;
     * formatVersion 4 or higher adds traceInfo and extraData for 13. Null text fields become empty
     * strings; retry, sampling and pvCat fields are not written.
     */
    public static String serialize(CatModel catModel) {
        StringBuilder sb = new StringBuilder();
        sb.append(catModel.timestamp).append('\t');
        sb.append(catModel.pageType).append('\t');
        sb.append(catModel.moduleId).append('\t');
        sb.append(catModel.resultCode).append('\t');

        try {
            // The url is URL-encoded so tabs inside it cannot split fields; if encoding throws,
            // the raw url is appended instead.
            sb.append(URLEncoder.encode(catModel.url, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append(catModel.url);
        }
        sb.append('\t');

        sb.append(catModel.durationMillis).append('\t');
        sb.append("1\t");
        sb.append(catModel.requestSize).append('\t');
        sb.append(catModel.responseSize).append('\t');
        sb.append(catModel.errorCode).append('\t');
        sb.append(catModel.errorMessage != null ? catModel.errorMessage : "");
        if (catModel.formatVersion >= 4) {
            sb.append('\t');
            sb.append(catModel.traceInfo != null ? catModel.traceInfo : "");
        }

        if (catModel.formatVersion >= 4) {
            sb.append('\t');
            sb.append(catModel.extraData != null ? catModel.extraData : "");
        }
        return sb.toString();
    }

    /**
     * True only when an upload info is attached and reports ready.
     */
    public boolean isUploadReady() {
        return uploadInfo != null && uploadInfo.isReady();
    }
}
