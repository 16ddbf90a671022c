/*
 * Unchecked exception that folds a short error code into its message; the code is not kept in a
 * field.
 */
package com.meituan.android.cipstorage;

public final class CIPRuntimeException extends RuntimeException {
    public static final short ERROR_CODE_1 = 1;
    public static final short ERROR_CODE_2 = 2;
    public static final short ERROR_CODE_3 = 3;
    public static final short ERROR_CODE_UNKNOWN = -1;

    public CIPRuntimeException(short errCode) {
        this(errCode, null, null);
    }

    public CIPRuntimeException(short errCode, String errMsg) {
        this(errCode, errMsg, null);
    }

    public CIPRuntimeException(short errCode, String errMsg, Throwable t) {
        // Example: code 2 with no message and no cause gives the message "errCode:2 errMsg: null".
        super("errCode:" + ((int) errCode) + " errMsg: " + errMsg, t);
    }

    public CIPRuntimeException(short errCode, Throwable t) {
        this(errCode, null, t);
    }
}
