// Stand-in for the tunnel kit's (nvtunnelkit, not in the first commit) connection type: the type
// that routing (nvtunnelkit.ext.ISmartRouting) attaches connections of; no member of it is called.
package com.dianping.nvtunnelkit.conn;

public interface NvConnection {
}
