package com.dianping.nvnetwork.tn.zip.hpack;

/**
 * An HPACK encoding of the tunnel's headers failed.
 */
public class HpackEncodingException extends Exception {
    public HpackEncodingException(String message) {
        super(message);
    }
}
