// Stand-in for the static tunnel SDK's error codes (com.sankuai.statictunnel, served by no
// registry): a failed request's exception as a negative code beside the manager's own (-5000
// general, -5001 cancelled, -5002/-5104 sync wait, -5005 empty file, -5105 no body).
package com.sankuai.statictunnel.common;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

public class ErrorCodes {

    public static int fromException(Exception e) {
        if (e instanceof InterruptedIOException) {
            return -5003;
        }
        if (e instanceof UnknownHostException) {
            return -5004;
        }
        if (e instanceof IOException) {
            return -5006;
        }
        return -5000;
    }
}
