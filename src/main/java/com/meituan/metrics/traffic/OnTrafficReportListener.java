/*
 * Callback receiving a traffic total and a string passed as downOrUp.
 */
package com.meituan.metrics.traffic;

public interface OnTrafficReportListener {

    void onTrafficReport(long total, String downOrUp);
}
