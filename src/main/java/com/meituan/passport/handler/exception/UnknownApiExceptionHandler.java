/*
 * Ends the chain for server errors: each ApiException reaching it is logged and then consumed,
 * since handleException returns null on every path.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.utils.PassportSnackbarBuilder;

/**
 * The last link for server errors: the caller's callbacks hear of it first; unless they take it
 * over, the server's message is shown.
 */
public class UnknownApiExceptionHandler extends ApiExceptionHandler {

    public UnknownApiExceptionHandler(FragmentActivity activity, FailedCallbacks callbacks) {
        super(activity, callbacks);
    }

    public UnknownApiExceptionHandler(Fragment fragment, FailedCallbacks callbacks) {
        super(fragment, callbacks);
    }

    @Override
    protected ApiException handleException(ApiException result) {
        ExceptionMonitor.getInstance().report(result);
        // onFailed returning true asks for the default display, and no callbacks means the same;
        // callbacks returning false keep the screen silent.
        if (failedCallbacks == null || failedCallbacks.onFailed(result, true)) {
            FragmentActivity activity = getActivity();
            // With no live screen or an empty message nothing is shown, yet the error still counts
            // as handled.
            if (activity != null && !TextUtils.isEmpty(result.getMessage())) {
                PassportSnackbarBuilder.make(activity, result.getMessage()).show();
            }
        }
        return null;
    }
}
