package com.meituan.uuid;

/**
 * Extra request parameters that a host hands to GetUUID.initWithParams.
 */
public interface CustomParamsProvider {
}
