/*
 * Common type the factory returns; it exposes only the business name and the event name.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public interface IPassportMonitor {

    String getBizName();

    String getEventName();
}
