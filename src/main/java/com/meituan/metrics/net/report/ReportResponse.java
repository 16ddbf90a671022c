/*
 * Gson-mapped reply to a report; status stays -1 when the field is absent.
 */
package com.meituan.metrics.net.report;

import com.google.gson.annotations.SerializedName;

public class ReportResponse {
    @SerializedName("status")
    int status = -1;
}
