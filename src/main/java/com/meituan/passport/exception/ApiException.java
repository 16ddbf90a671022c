package com.meituan.passport.exception;

/**
 * An error answer of the passport server: its code, its type and the data that comes with it.
 */
public class ApiException extends Exception {
    public final int code;
    public final String type;
    public String data;
    /** A message of the app's own in place of the server's, when there is one. */
    private String errorMessage;

    public ApiException(String message, int code, String type) {
        this(message, null, code, type);
    }

    public ApiException(String message, Throwable cause, int code, String type) {
        super(message, cause);
        this.code = code;
        this.type = type;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage != null ? errorMessage : super.getMessage();
    }
}
