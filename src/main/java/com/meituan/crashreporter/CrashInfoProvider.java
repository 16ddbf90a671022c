/*
 * Lets host code supply extra key-value data that is merged into crash reports.
 */
package com.meituan.crashreporter;

import java.util.Map;

public interface CrashInfoProvider {
    Map<String, Object> getInfo(String type, boolean forBreakpad);
}
