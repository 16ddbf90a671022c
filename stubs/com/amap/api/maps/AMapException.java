/*
 * Stand-in for the AMap SDK (AMapException): an error of the SDK and its message.
 */
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
