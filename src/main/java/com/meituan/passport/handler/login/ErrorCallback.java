package com.meituan.passport.handler.login;

import android.support.v4.app.Fragment;

import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;

/**
 * The last link of a screen's login request: an error of the server is shown with its message,
 * any other error as the network error.
 */
public class ErrorCallback extends UnknownApiExceptionHandler {
    private final UnknownExceptionHandler otherErrors;

    public ErrorCallback(Fragment fragment) {
        super(fragment, null);
        otherErrors = new UnknownExceptionHandler(fragment, null);
    }

    @Override
    protected Throwable handle(Throwable throwable) {
        Throwable remain = super.handle(throwable);
        return remain == null ? null : otherErrors.handleChain(remain);
    }
}
