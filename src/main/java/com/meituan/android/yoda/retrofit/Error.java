package com.meituan.android.yoda.retrofit;

import java.io.Serializable;

/**
 * An error of the verification server or of the SDK. requestCode is set when the server asks for
 * another verification under a new request code.
 */
public class Error implements Serializable {
    public int code;
    public String message;
    public String requestCode;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", requestCode=" + requestCode + "}";
    }
}
