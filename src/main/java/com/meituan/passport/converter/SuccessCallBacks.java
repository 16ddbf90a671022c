package com.meituan.passport.converter;

/**
 * Told of the result of a passport request.
 */
public interface SuccessCallBacks<T> {
    void onSuccess(T t);
}
