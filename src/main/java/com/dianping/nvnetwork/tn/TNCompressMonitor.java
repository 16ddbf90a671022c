package com.dianping.nvnetwork.tn;

import com.dianping.nvtunnelkit.ext.Monitor;

/**
 * Reports each body compression of the tunnel to the tunnel kit's monitor: the command, UDP (1)
 * or TCP (0), the frame's flag as the code, bytes in and out, and the time taken.
 */
public class TNCompressMonitor {
    static final String BODY_ENCODE = "tunnel_body_encode";
    static final String BODY_DECODE = "tunnel_body_decode";
    static final String COMPRESS = "tunnel_compress";
    static final String COMPRESS_ERROR = "tunnel_compress_error";

    public static void reportBodyEncode(boolean isUdp, int type, long startTime, long endTime, int inputSize, int outputSize) {
        report(BODY_ENCODE, isUdp, type, startTime, endTime, inputSize, outputSize);
    }

    public static void reportBodyDecode(boolean isUdp, int type, long startTime, long endTime, int inputSize, int outputSize) {
        report(BODY_DECODE, isUdp, type, startTime, endTime, inputSize, outputSize);
    }

    /** A request's compression (header and body), from the raw size to the zipped size. */
    public static void reportCompress(boolean isTcp, int type, long startTime, long endTime, long rawSize, long zipSize) {
        report(COMPRESS, !isTcp, type, startTime, endTime, (int) rawSize, (int) zipSize);
    }

    /** A failed compression, when compression is measured. */
    public static void reportCompressError(boolean statisticsEnabled, Throwable cause) {
        if (statisticsEnabled) {
            Monitor.getInstance().pv(System.currentTimeMillis(), COMPRESS_ERROR, 0, 0, -1, 0, 0, 0);
        }
    }

    private static void report(String command, boolean isUdp, int type, long startTime, long endTime, int inputSize, int outputSize) {
        Monitor.getInstance().pv(startTime, command, 0, isUdp ? 1 : 0, type, inputSize, outputSize, (int) (endTime - startTime));
    }
}
