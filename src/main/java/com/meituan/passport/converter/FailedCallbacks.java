package com.meituan.passport.converter;

import com.meituan.passport.exception.ApiException;

/**
 * Told of a failed passport request first. Returning true lets the default handling (showing the
 * error) go on; false means the callee took care of it.
 */
public interface FailedCallbacks {
    boolean onFailed(ApiException e, boolean global);
}
