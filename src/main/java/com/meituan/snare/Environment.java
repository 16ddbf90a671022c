/*
 * Supplies one key and value pair of extra data for a handler's report.
 */
package com.meituan.snare;

public interface Environment {
    EnvironmentData getEnvironmentData(ExceptionHandler handler);
}
