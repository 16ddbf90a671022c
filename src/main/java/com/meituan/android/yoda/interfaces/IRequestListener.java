package com.meituan.android.yoda.interfaces;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The answer of one request to the verification server: exactly one of the two calls.
 */
public interface IRequestListener<T> {
    void onSuccess(String requestCode, @NonNull T data);

    void onError(String requestCode, @NonNull Error error);
}
