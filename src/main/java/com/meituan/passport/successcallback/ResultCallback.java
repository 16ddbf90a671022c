package com.meituan.passport.successcallback;

/**
 * Hears the answer of a request: its value, or its failure.
 */
public interface ResultCallback<T, E extends Throwable> {
    void onSuccess(T result);

    void onFailure(E error);
}
