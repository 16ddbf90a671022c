package com.dianping.crashreport.init;

import org.json.JSONObject;

/**
 * What the app hands the crash reporter: its id, the debug flag, the schema history and the user
 * fields that go into every report.
 */
public interface BaseCrashReportData {

    String getAppId();

    String getSchemas();

    JSONObject getUserInfo();

    boolean isDebug();

    /** The fields a report starts from; none unless the app gives them. */
    default JSONObject getExtraInfo() {
        return null;
    }
}
