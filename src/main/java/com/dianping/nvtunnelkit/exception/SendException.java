package com.dianping.nvtunnelkit.exception;

/** A package could not be sent: no connection, or packing or writing failed. */
public class SendException extends RuntimeException {
    public SendException(String message) {
        super(message);
    }

    public SendException(Throwable cause) {
        super(cause);
    }
}
