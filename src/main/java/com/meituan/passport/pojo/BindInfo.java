package com.meituan.passport.pojo;

import java.util.Map;

/**
 * The third-party accounts bound to the signed-in user, by type.
 */
public class BindInfo {
    public Map<String, Object> data;
}
