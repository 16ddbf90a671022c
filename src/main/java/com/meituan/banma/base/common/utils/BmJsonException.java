package com.meituan.banma.base.common.utils;

/**
 * A JSON text that JsonUtils could not read or write.
 */
public class BmJsonException extends Exception {
    public BmJsonException(String message) {
        super(message);
    }

    public BmJsonException(Throwable cause) {
        super(cause);
    }
}
