/*
 * A tunnel connection that carries a TLS on/off switch and a back-reference to the TlsTunnel that
 * created it; TlsPacker and TlsUnPacker read the switch for each connection. Connecting is handled
 * by the inherited connection logic.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.kit.TunnelKitConnection;

import java.net.SocketAddress;

public class TlsConnection extends TunnelKitConnection {

    /**
     * Set by TlsTunnel when it creates the connection; volatile, so other threads see the
     * assignment.
     */
    private volatile TlsTunnel tunnel;

    /**
     * Defaults to false until setTlsEnabled is called; not volatile.
     */
    private boolean tlsEnabled;


    public TlsConnection(ConnectionConfig config, SocketAddress socketAddress, SocketKitDelegate delegate) {
        super(config, socketAddress, delegate);
    }

    void setTunnel(TlsTunnel tunnel) {
        this.tunnel = tunnel;
    }


    public void setTlsEnabled(boolean tlsEnabled) {
        this.tlsEnabled = tlsEnabled;
    }

    public boolean isTlsEnabled() {
        return tlsEnabled;
    }


    @Override
    protected void handleConnect() {
        if (!tlsEnabled) {
            handleConnectBase();
            return;
        }
        handleConnectBase();
    }

    /**
     * Calls the inherited connect logic directly, skipping this class's override.
     */
    protected void handleConnectBase() {
        super.handleConnect();
    }
}
