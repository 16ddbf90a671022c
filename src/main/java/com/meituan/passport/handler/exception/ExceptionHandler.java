package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.handler.Handler;

import java.lang.ref.WeakReference;

/**
 * A link of the error handling of a passport request: it handles the error it knows and returns
 * null, or returns the error (or another one) for the next link.
 */
public abstract class ExceptionHandler extends Handler<ExceptionHandler> {
    private final WeakReference<FragmentActivity> activityRef;

    public ExceptionHandler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    protected FragmentActivity getActivity() {
        FragmentActivity activity = activityRef.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    protected abstract Throwable handle(Throwable throwable);

    /**
     * Runs the chain from this link; returns what no link handled, or null.
     */
    public final Throwable handleChain(Throwable throwable) {
        Throwable remain = handle(throwable);
        if (remain == null || getNext() == null) {
            return remain;
        }
        return getNext().handleChain(remain);
    }
}
