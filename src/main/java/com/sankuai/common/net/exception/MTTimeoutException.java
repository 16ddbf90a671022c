/*
 * Checked IOException subtype that adds nothing to IOException; its constructors forward the
 * message and cause unchanged, so callers catching IOException also receive it.
 */
package com.sankuai.common.net.exception;

import java.io.IOException;

public class MTTimeoutException extends IOException {
    private static final long serialVersionUID = 7071181292463959425L;

    public MTTimeoutException() {
        super();
    }

    public MTTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public MTTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MTTimeoutException(Throwable throwable) {
        super(throwable);
    }

}
