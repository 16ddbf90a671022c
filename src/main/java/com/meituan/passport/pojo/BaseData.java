package com.meituan.passport.pojo;

/**
 * A plain answer of the passport server: whether the call was taken.
 */
public class BaseData {
    public boolean success;
}
