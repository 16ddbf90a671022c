package com.meituan.passport.converter;

/**
 * Turns the error of a passport API call into the one its callers handle.
 */
public interface ErrorHandler {
    Throwable handleError(Throwable cause);
}
