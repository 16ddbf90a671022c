package com.meituan.passport.pojo;

/**
 * What a verified SMS code gives: the response code that the login sends on.
 */
public class YodaCodeInfo {
    public String code;
}
