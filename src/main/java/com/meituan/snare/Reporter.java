/*
 * Receives each crash ReportData the manager builds for a handler.
 */
package com.meituan.snare;

public interface Reporter {
    void report(ReportData reportData);
}
