package com.meituan.android.nom.lyingkit;

/**
 * A zone of hooked calls, known by its name: the kylin flag of the module whose services it calls
 * (e.g. "share"), with the caller's SDK version, the trace of the call it is made in (null for an
 * outer call), the report key that Horn switches reporting by, and the caller's extra info.
 */
public class LyingkitZone {
    private final String name;
    private String version;
    private LyingkitTraceBody traceBody;
    private String reportKey;
    private LyingkitExtraInfo extraInfo;

    public LyingkitZone(String name) {
        this.name = name;
    }

    public LyingkitZone(String customKylinFlag, String version, LyingkitTraceBody traceBody, String reportKey) {
        this(customKylinFlag);
        this.version = version;
        this.traceBody = traceBody;
        this.reportKey = reportKey;
    }

    public String getName() {
        return name;
    }

    public String getCustomKylinFlag() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public LyingkitTraceBody getTraceBody() {
        return traceBody;
    }

    public String getReportKey() {
        return reportKey;
    }

    public void setExtraInfo(LyingkitExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** The business the call is made for: the module of the caller's extra info, else "". */
    public String getBelongBiz() {
        return extraInfo != null ? extraInfo.getModule() : "";
    }
}
