package com.dianping.nvnetwork.tn.zip.hpack;

/**
 * An HPACK decoding of the tunnel's headers failed.
 */
public class HpackDecodingException extends Exception {
    public HpackDecodingException(String message) {
        super(message);
    }
}
