package com.meituan.passport.service;

/**
 * Gives the service that PassportServiceConfig registers for a type, in place of the built-in one.
 */
public interface NetWorkServiceProvider {
    INetWorkService provide();
}
