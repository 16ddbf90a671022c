/*
 * TLS connection that keeps a reference to the BinaryTunnel that created it, set by
 * BinaryTunnel.createConnection.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;

import java.net.SocketAddress;

public class BinaryConnection extends TlsConnection {

    private volatile BinaryTunnel tunnel;

    public BinaryConnection(ConnectionConfig config, SocketAddress remote, SocketKitDelegate delegate) {
        super(config, remote, delegate);
    }

    void setTunnel(BinaryTunnel tunnel) {
        this.tunnel = tunnel;
    }
}
