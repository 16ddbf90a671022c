package com.sankuai.meituan.retrofit2.exception;

import java.io.IOException;

/**
 * A response body that its converter could not read.
 */
public class ConversionException extends IOException {

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
