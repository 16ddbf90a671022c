package com.meituan.passport.exception;

/**
 * An error answer of the passport server: its code, its type and the data that comes with it.
 */
public class ApiException extends Exception {
    public final int code;
    public final String type;
    public String data;

    public ApiException(String message, int code, String type) {
        this(message, null, code, type);
    }

    public ApiException(String message, Throwable cause, int code, String type) {
        super(message, cause);
        this.code = code;
        this.type = type;
    }
}
