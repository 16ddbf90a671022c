package com.dianping.nvnetwork.tn.zip.gzip;

/**
 * A gzip decoding of the tunnel failed.
 */
public class GzipDecodingException extends Exception {
    public GzipDecodingException(String message) {
        super(message);
    }
}
