package com.sankuai.meituan.pai.base.request;

import android.os.Bundle;
import android.support.v4.content.Loader;

/**
 * A request a screen starts with its arguments and hears back from once, on the main thread.
 */
public abstract class BaseRequest<T> {

    public interface RequestCallback<T> {
        /** The loader is null where the request ran without one. */
        void onResult(Loader<T> loader, T result);
    }

    protected final RequestCallback<T> callback;

    protected BaseRequest(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public abstract void execute(Bundle args);

    protected void deliver(T result) {
        if (callback != null) {
            callback.onResult(null, result);
        }
    }
}
