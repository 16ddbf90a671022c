package com.dianping.nvtunnelkit.kit;

/**
 * A tunnel's settings: how long a connect may take, how often an idle connection is pinged and
 * how long a ping may go unanswered (ms).
 */
public class TunnelConfig {
    public int connectTimeout = 10000;
    public long pingInterval = 30000;
    public long pingTimeout = 10000;
    /** The weights of a connection's score (ConnectionConfig); none: every connection scores alike. */
    public int[] scoreWeights;
}
