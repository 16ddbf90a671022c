/*
 * Narrows the error chain to ApiException: handle passes server errors to the subclass hook and
 * returns any other Throwable unchanged for the next link. In the fragment form the activity is
 * looked up through the fragment on each call.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;

import java.lang.ref.WeakReference;

/**
 * A link that handles the error answers of the server ({@link ApiException}); other errors pass
 * on untouched.
 */
public abstract class ApiExceptionHandler extends ExceptionHandler {
    protected FailedCallbacks failedCallbacks;
    /**
     * Held weakly so a pending request does not keep a closed screen alive; only the fragment
     * constructor sets it.
     */
    private WeakReference<Fragment> fragmentRef;

    public ApiExceptionHandler(FragmentActivity activity, FailedCallbacks callbacks) {
        super(activity);
        this.failedCallbacks = callbacks;
    }

    public ApiExceptionHandler(Fragment fragment, FailedCallbacks callbacks) {
        // The base reference stays empty here, since getActivity goes through fragmentRef instead.
        super(null);
        this.fragmentRef = new WeakReference<>(fragment);
        this.failedCallbacks = callbacks;
    }

    @Override
    protected FragmentActivity getActivity() {
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            // A detached or not-yet-added fragment, or a finishing activity, gives null.
            FragmentActivity activity = fragment != null && fragment.isAdded() ? fragment.getActivity() : null;
            return activity == null || activity.isFinishing() ? null : activity;
        }
        return super.getActivity();
    }

    @Override
    protected Throwable handle(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return handleException((ApiException) throwable);
        }
        return throwable;
    }

    /** Returns null when handled, else the error for the next link. */
    protected abstract ApiException handleException(ApiException result);
}
