package com.dianping.imagemanager.utils.uploadfile;

/**
 * How an MSS upload ended: the HTTP status with its message, or one of MSSUploadTask's error
 * codes (negative).
 */
public class MSSUploadResult {
    public final int code;
    public final String message;

    public MSSUploadResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Any 2xx status. */
    public boolean isSuccess() {
        return code / 100 == 2;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
