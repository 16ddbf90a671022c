package com.dianping.nvtunnelkit.conn;

/**
 * A connection's settings: its connect timeout (ms) and the four weights of its score (bytes
 * sent, round trip, bytes received, pending requests).
 */
public class ConnectionConfig {
    private final int connectTimeout;
    private final int[] scoreWeights;

    public ConnectionConfig(int connectTimeout, int[] scoreWeights) {
        this.connectTimeout = connectTimeout;
        this.scoreWeights = scoreWeights;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int[] getScoreWeights() {
        return scoreWeights;
    }
}
