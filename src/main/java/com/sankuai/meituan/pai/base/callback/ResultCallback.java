package com.sankuai.meituan.pai.base.callback;

/**
 * The answer of one of the app's API calls, on the main thread: the model, or a failure.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure();
}
