package com.dianping.nvtunnelkit.ext;

/**
 * An address that routing has set aside (ISmartRouting.getIsolationIPs); nothing reads its
 * members yet.
 */
public class IsolationIP {
}
