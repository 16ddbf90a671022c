package com.meituan.passport.pojo;

import java.util.Map;

/**
 * The page data of a verification: what the verification server tells of the request code it
 * handed out (its type, the request_code, the action it is for).
 */
public class YodaResult {
    public Map<String, Object> data;

    public Object getValue(String key) {
        return data == null ? null : data.get(key);
    }
}
