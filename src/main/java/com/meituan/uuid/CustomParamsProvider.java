package com.meituan.uuid;

import java.util.Map;

/**
 * Extra request parameters that a host hands to GetUUID.initWithParams.
 */
public interface CustomParamsProvider {
    /**
     * The parameters to add, asked for each time they are needed.
     */
    Map<String, String> get();
}
