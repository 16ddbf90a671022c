package com.dianping.nvnetwork.tn.zip.gzip;

/**
 * A gzip encoding of the tunnel failed.
 */
public class GzipEncodingException extends Exception {
    public GzipEncodingException(String message) {
        super(message);
    }
}
