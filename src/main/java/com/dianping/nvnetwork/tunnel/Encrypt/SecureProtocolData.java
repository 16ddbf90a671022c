package com.dianping.nvnetwork.tunnel.Encrypt;

/**
 * A packet of the tunnel's secure protocol, as the compression mock hook hands it on.
 */
public class SecureProtocolData {
}
