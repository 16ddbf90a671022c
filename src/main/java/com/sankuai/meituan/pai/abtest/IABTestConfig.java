/*
 * Supplies the app name, uuid, city id and version strings on demand.
 */
package com.sankuai.meituan.pai.abtest;

public interface IABTestConfig {
    String getAppName();

    String getUuid();

    String getCityId();

    String getVersion();
}
