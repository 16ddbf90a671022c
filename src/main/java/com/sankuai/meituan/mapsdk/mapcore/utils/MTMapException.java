package com.sankuai.meituan.mapsdk.mapcore.utils;

/**
 * An error of the map SDK; toString gives the message under the SDK's name.
 */
public class MTMapException extends RuntimeException {

    public MTMapException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "MTMapException: " + getMessage();
    }
}
