package com.meituan.msi.location;

import com.meituan.msi.api.location.MsiLocation;

/**
 * Told each fix of a location loader, or why there is none.
 */
public interface LocationCallback {

    /**
     * @param statusCode 0 for a fix, else the location SDK's status
     * @param location   the fix, null when there is none
     * @param message    the status's name, or why it failed
     */
    void onResult(int statusCode, MsiLocation location, String message);
}
