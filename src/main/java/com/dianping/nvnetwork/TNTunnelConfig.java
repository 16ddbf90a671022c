package com.dianping.nvnetwork;

import java.util.List;

/**
 * The TN tunnel's settings: the compression of requests (a frame flag; 0 or -1 for none) and the
 * hosts it applies to ("*" for all), whether answers are decompressed and whether compression is
 * measured.
 */
public class TNTunnelConfig {
    public int compressType = -1;
    public List<String> compressHosts;
    public boolean decompressEnabled = true;
    public boolean statisticsEnabled;
}
