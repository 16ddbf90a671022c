package com.meituan.passport.handler.exception;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.utils.PassportSnackbarBuilder;

/**
 * The last link for errors that are no server answer (no network, a broken reply): the caller's
 * callbacks hear of it as an ApiException of code -1; unless they take it over, a network error
 * is shown.
 */
public class UnknownExceptionHandler extends ExceptionHandler {
    private final FailedCallbacks failedCallbacks;
    private Fragment fragment;

    public UnknownExceptionHandler(FragmentActivity activity, FailedCallbacks callbacks) {
        super(activity);
        this.failedCallbacks = callbacks;
    }

    public UnknownExceptionHandler(Fragment fragment, FailedCallbacks callbacks) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.failedCallbacks = callbacks;
    }

    @Override
    protected Throwable handle(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return throwable;
        }
        ExceptionMonitor.getInstance().report(throwable);
        FragmentActivity activity = fragment != null ? (fragment.isAdded() ? fragment.getActivity() : null) : getActivity();
        String message = activity != null ? activity.getString(R.string.passport_network_error) : null;
        ApiException error = new ApiException(message, throwable, -1, "");
        if (failedCallbacks == null || failedCallbacks.onFailed(error, true)) {
            if (activity != null) {
                PassportSnackbarBuilder.make(activity, message).show();
            }
        }
        return null;
    }
}
