/*
 * Gzips and ungzips whole byte arrays in memory, and holds one shared exception for each gzip step
 * (header or body, encode or decode) for callers to throw.
 */
package com.dianping.nvnetwork.tn.zip.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of whole byte arrays, and the one failure each gzip step reports.
 */
public class GzipUtil {
    /**
     * Each failure kind is a single instance made at class load, so every throw of it carries the
     * same message and the same stack trace.
     */
    public static final GzipEncodingException HEADER_ENCODE_EXCEPTION = new GzipEncodingException("header gzip encode failed");
    public static final GzipEncodingException BODY_ENCODE_EXCEPTION = new GzipEncodingException("body gzip encode failed");
    public static final GzipDecodingException HEADER_DECODE_EXCEPTION = new GzipDecodingException("header gzip decode failed");
    public static final GzipDecodingException BODY_DECODE_EXCEPTION = new GzipDecodingException("body gzip decode failed");

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing finishes the deflater and writes the gzip trailer into out; reading out before
        // this would give an incomplete archive.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
