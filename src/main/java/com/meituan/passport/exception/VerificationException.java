package com.meituan.passport.exception;

import java.io.IOException;

/**
 * A request that the server holds back for a verification step; it is not retried over plain http.
 */
public class VerificationException extends IOException {
    public VerificationException(String message) {
        super(message);
    }
}
