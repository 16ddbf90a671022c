package com.meituan.passport.plugins;

/**
 * Told of the outcome of a switch to the operator (carrier) login.
 */
public interface OperatorSwitchCallback {
}
