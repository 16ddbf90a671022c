/*
 * Sets up a TN connection over an NIOSocketImpl socket, enabled and with keep-alive from
 * construction, unlike the QUIC connection.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.nio.NIOSocketImpl;

import java.net.SocketAddress;

public class TNTunnelTcpConnection extends TNBaseConnection {
    public TNTunnelTcpConnection(ConnectionConfig config, SocketAddress address) {
        super(config, address, new NIOSocketImpl());
        setEnabled(true);
        setKeepAliveEnabled(true);
    }
}
