package com.meituan.passport.pojo;

/**
 * An answer of the verification server: its data.
 */
public class BaseResult<T> {
    public T data;
}
