package com.sankuai.meituan.pai.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that loads in the background and keeps the exception that stopped its last load, so
 * that the list can tell a failure from an empty answer.
 */
public abstract class ExceptionAwareLoader<D> extends AsyncTaskLoader<D> {

    private Exception exception;

    public ExceptionAwareLoader(Context context) {
        super(context);
    }

    protected abstract D doLoad() throws Exception;

    @Override
    public D loadInBackground() {
        exception = null;
        try {
            return doLoad();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public Exception getException() {
        return exception;
    }
}
