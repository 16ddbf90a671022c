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
    /**
     * 1 marks an error that the user has seen and answered in a dialog.
     */
    public int YODErrorUserInteractionKey;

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
