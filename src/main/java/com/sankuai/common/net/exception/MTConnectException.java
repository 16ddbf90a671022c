/*
 * Checked IOException subtype with no state of its own; each of its four constructors passes the
 * message and cause straight to IOException, so any IOException handler also catches it.
 */
package com.sankuai.common.net.exception;

import java.io.IOException;

public class MTConnectException extends IOException {

    private static final long serialVersionUID = 8431105435841821338L;

    public MTConnectException() {
        super();
    }

    public MTConnectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MTConnectException(String detailMessage) {
        super(detailMessage);
    }

    public MTConnectException(Throwable throwable) {
        super(throwable);
    }

}
