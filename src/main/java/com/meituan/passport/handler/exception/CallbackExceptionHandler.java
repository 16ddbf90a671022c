package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;

/**
 * Hands the server errors of the given codes to the callbacks alone (0: every code); the others
 * pass on.
 */
public class CallbackExceptionHandler extends ApiExceptionHandler {
    private final int[] codes;

    public CallbackExceptionHandler(FragmentActivity activity, FailedCallbacks callbacks, int... codes) {
        super(activity, callbacks);
        this.codes = codes;
    }

    @Override
    protected ApiException handleException(ApiException result) {
        for (int code : codes) {
            if (code == 0 || code == result.code) {
                if (failedCallbacks != null) {
                    failedCallbacks.onFailed(result, false);
                }
                return null;
            }
        }
        return result;
    }
}
