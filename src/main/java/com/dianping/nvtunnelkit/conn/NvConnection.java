package com.dianping.nvtunnelkit.conn;

/** A connection of the tunnel kit, as routing (ext.ISmartRouting) and the tunnels see it. */
public interface NvConnection {
}
