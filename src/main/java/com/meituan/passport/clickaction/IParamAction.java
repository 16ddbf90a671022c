package com.meituan.passport.clickaction;

/**
 * Reads a request value (a typed text, a chosen mobile) at the moment the request is built.
 */
public interface IParamAction<T> {
    T getParam();
}
