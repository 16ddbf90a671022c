/*
 * Builds a request run through chained setters; execute() then shows the progress dialog, wraps
 * the observable with the resume handler if one is set, and delivers the value or error on the
 * main looper. Both end paths dismiss the dialog first and tell the monitor. They then pass the
 * value to the success callback, or the error through the exception handler chain, and whatever
 * that chain leaves is reported to ExceptionMonitor. The fragment manager is held weakly, so once
 * the screen is gone the dialog calls get null.
 */
package com.meituan.passport.converter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.R;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Runs a passport request: shows the progress dialog while it runs, lets the resume handlers
 * replace a failed request (a verification, an unlock), then hands the result to the success
 * callbacks or the error to the exception handlers, on the main thread.
 */
public class PassportObservableLoader<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delivery is scheduled by posting to the main looper's handler, so callbacks run on the UI
     * thread whatever thread the request finished on.
     */
    private static final Scheduler mainThread = Schedulers.from(mainHandler::post);

    /**
     * Starts as an empty reference so startLoading and stopLoading never dereference a null field
     * before a fragment manager is bound.
     */
    protected WeakReference<FragmentManager> fragmentManagerRef = new WeakReference<>(null);
    private Observable<T> observable;
    private SuccessCallBacks<T> successCallBacks;
    private ExceptionHandler exceptionHandler;
    private ErrorResumeHandler<T> errorResumeHandler;
    private MonitorFactory.Monitor monitor;
    @StringRes
    private int loadingTextRes = R.string.passport_loading;

    /** N is unused here; it matches the chained loader's create(), which hides this one. */
    public static <N, T> PassportObservableLoader<T> create() {
        return new PassportObservableLoader<>();
    }

    /**
     * The bind* setters return the raw type; the set* wrappers below keep T for typed chained
     * calls.
     */
    public PassportObservableLoader bindFragmentManager(FragmentManager fm) {
        fragmentManagerRef = new WeakReference<>(fm);
        return this;
    }

    public PassportObservableLoader bindSuccessCallback(SuccessCallBacks<T> callback) {
        successCallBacks = callback;
        return this;
    }

    public PassportObservableLoader bindExceptionHandler(ExceptionHandler handler) {
        exceptionHandler = handler;
        return this;
    }

    public PassportObservableLoader bindErrorResumeHandler(ErrorResumeHandler<T> handler) {
        errorResumeHandler = handler;
        return this;
    }

    public PassportObservableLoader bindObservable(Observable<T> observable) {
        this.observable = observable;
        return this;
    }

    public PassportObservableLoader<T> setFragmentManager(FragmentManager fm) {
        bindFragmentManager(fm);
        return this;
    }

    public PassportObservableLoader<T> setSuccessCallbacks(SuccessCallBacks<T> callback) {
        bindSuccessCallback(callback);
        return this;
    }

    public PassportObservableLoader<T> setExceptionHandler(ExceptionHandler handler) {
        bindExceptionHandler(handler);
        return this;
    }

    public PassportObservableLoader<T> setErrorResumeHandler(ErrorResumeHandler<T> handler) {
        bindErrorResumeHandler(handler);
        return this;
    }

    public PassportObservableLoader<T> setObservable(Observable<T> observable) {
        bindObservable(observable);
        return this;
    }

    /** 0 keeps the plain loading text. */
    public PassportObservableLoader<T> setLoadingTextRes(@StringRes int loadingTextRes) {
        if (loadingTextRes != 0) {
            this.loadingTextRes = loadingTextRes;
        }
        return this;
    }

    /** Told how the request ended. */
    public PassportObservableLoader<T> setMonitor(MonitorFactory.Monitor monitor) {
        this.monitor = monitor;
        return this;
    }

    public void execute() {
        // Without an observable nothing runs: no dialog, no callbacks, no monitor.
        if (observable == null) {
            return;
        }
        startLoading();
        // The resume handler may wrap the request before delivery; without one the request is
        // subscribed as it is.
        Observable<T> task = errorResumeHandler == null ? observable : errorResumeHandler.resumeWith(observable);
        // observeOn moves only the delivery; the request runs on whatever scheduler its observable
        // already uses.
        task.observeOn(mainThread).subscribe(this::onNext, this::onError);
    }

    private void onNext(T t) {
        stopLoading();
        if (monitor != null) {
            monitor.success();
        }
        if (successCallBacks != null) {
            successCallBacks.onSuccess(t);
        }
    }

    private void onError(Throwable error) {
        stopLoading();
        if (monitor != null) {
            monitor.failure(error);
        }
        // A chain that returns null has consumed the error; a non-null return, or the error itself
        // when no handler is bound, goes to ExceptionMonitor.
        Throwable remain = exceptionHandler == null ? error : exceptionHandler.handleChain(error);
        if (remain != null) {
            ExceptionMonitor.getInstance().report(remain);
        }
    }

    protected void startLoading() {
        ProgressDialogFragment.show(fragmentManagerRef.get(), loadingTextRes);
    }

    protected void stopLoading() {
        ProgressDialogFragment.dismiss(fragmentManagerRef.get());
    }
}
