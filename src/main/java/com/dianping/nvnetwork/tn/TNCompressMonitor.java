package com.dianping.nvnetwork.tn;

import com.dianping.nvtunnelkit.ext.Monitor;

/**
 * Reports each body compression of the tunnel to the tunnel kit's monitor: the command, UDP (1)
 * or TCP (0), the frame's flag as the code, bytes in and out, and the time taken.
 */
public class TNCompressMonitor {
    static final String BODY_ENCODE = "tunnel_body_encode";
    static final String BODY_DECODE = "tunnel_body_decode";

    public static void reportBodyEncode(boolean isUdp, int type, long startTime, long endTime, int inputSize, int outputSize) {
        report(BODY_ENCODE, isUdp, type, startTime, endTime, inputSize, outputSize);
    }

    public static void reportBodyDecode(boolean isUdp, int type, long startTime, long endTime, int inputSize, int outputSize) {
        report(BODY_DECODE, isUdp, type, startTime, endTime, inputSize, outputSize);
    }

    private static void report(String command, boolean isUdp, int type, long startTime, long endTime, int inputSize, int outputSize) {
        Monitor.getInstance().pv(startTime, command, 0, isUdp ? 1 : 0, type, inputSize, outputSize, (int) (endTime - startTime));
    }
}
