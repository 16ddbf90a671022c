package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;

/**
 * The last link of the shared login: an error that is no server answer is shown as a network
 * error, as for every login.
 */
public class SSOUnknownExceptionHandler extends UnknownExceptionHandler {
    public SSOUnknownExceptionHandler(FragmentActivity activity, FailedCallbacks callbacks) {
        super(activity, callbacks);
    }
}
