/*
 * Unchecked exception carrying an integer code, such as the OffResManager CODE_ values or 0, plus
 * an optional message and cause.
 */
package com.dianping.titans.service;

public class SWException extends RuntimeException {
    private final int code;

    public SWException(int code, String msg) {
        this(code, msg, null);
    }

    public SWException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public SWException(int code, Throwable cause) {
        this(code, null, cause);
    }

    public int getCode() {
        return code;
    }
}
