package com.meituan.android.yoda.retrofit;

import java.util.Map;

/**
 * A verification server answer as callers' own APIs return it: status 1 with data, or an error.
 */
public class YodaResult {
    public int status;
    public Map<String, String> data;
    public Error error;
}
