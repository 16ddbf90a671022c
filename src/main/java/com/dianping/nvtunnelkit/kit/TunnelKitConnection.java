package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.Utils;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * A connection of a tunnel over its socket: connects, writes, keeps the round trip of its pings
 * (a ping is the single byte 0, the ping frame of the tunnels' framings) and closes once.
 */
public class TunnelKitConnection implements NvConnection {
    private static final String TAG = LogTagUtils.buildTag("TunnelKitConnection");

    private final ConnectionConfig config;
    private final SocketAddress address;
    private final SocketKitDelegate socket;
    private volatile BaseTunnelKit kit;
    private volatile boolean connected;
    private volatile boolean closed;
    private volatile boolean keepAliveEnabled;
    private volatile long pingSentAt;
    private volatile long lastReadAt;
    private volatile int rtt = -1;

    public TunnelKitConnection(ConnectionConfig config, SocketAddress address, SocketKitDelegate socket) {
        this.config = config;
        this.address = address;
        this.socket = socket;
        // a subclass registers its callback with the socket (TNBaseConnection)
    }

    void setKit(BaseTunnelKit kit) {
        this.kit = kit;
    }

    SocketKitDelegate getSocket() {
        return socket;
    }

    /** Connects to the address; true when connected. */
    boolean connect() {
        handleConnect();
        return connected;
    }

    protected void handleConnect() {
        if (socket == null) {
            handleError(new IOException("no socket for " + address));
            return;
        }
        try {
            socket.connect(address, config.getConnectTimeout());
        } catch (IOException e) {
            Logger.error(TAG, "connect " + address + " failed", e);
        }
    }

    protected void handleConnected() {
        connected = true;
        lastReadAt = Utils.getTimestamp();
    }

    protected void handleError(Throwable cause) {
        Logger.error(TAG, "connection error", cause);
        closeConnection();
        BaseTunnelKit k = kit;
        if (k != null) {
            k.onError(cause);
        }
    }

    protected void handleStateChanged(int currentState) {
        if (currentState == SocketKitDelegate.STATE_CLOSED) {
            connected = false;
        }
    }

    public ConnectionConfig getConnectionConfig() {
        return config;
    }

    public SocketAddress getAddress() {
        return address;
    }

    public boolean isConnected() {
        return connected && !closed;
    }

    void write(ByteBuffer buffer) throws IOException {
        if (!isConnected()) {
            throw new IOException("connection closed");
        }
        socket.write(buffer);
    }

    /** Higher is better; a tunnel sends on its best connection. */
    public double computeScore() {
        return 0;
    }

    /** The last ping's round trip (ms), -1 before any answer. */
    public int getRtt() {
        return rtt;
    }

    public void setKeepAliveEnabled(boolean enabled) {
        this.keepAliveEnabled = enabled;
    }

    /**
     * Throws when a ping has gone unanswered for longer than the timeout; else tells whether a
     * ping is to be sent (keep-alive on, none outstanding).
     */
    public boolean checkPing(long pingTimeout) throws IOException {
        long sent = pingSentAt;
        if (sent > 0 && Utils.getTimestamp() - sent > pingTimeout) {
            throw new IOException("ping timeout.");
        }
        return keepAliveEnabled && sent == 0;
    }

    public void sendPing() throws IOException {
        pingSentAt = Utils.getTimestamp();
        write(ByteBuffer.wrap(new byte[]{0}));
    }

    public void receivePing() {
        long sent = pingSentAt;
        if (sent > 0) {
            rtt = (int) (Utils.getTimestamp() - sent);
            pingSentAt = 0;
        }
    }

    public void onDataReceived(int size) {
        lastReadAt = Utils.getTimestamp();
    }

    public void closeConnection() {
        if (closed) {
            return;
        }
        closed = true;
        connected = false;
        if (socket != null) {
            socket.close();
        }
        BaseTunnelKit k = kit;
        if (k != null) {
            k.onConnectionClosed(this);
        }
    }
}
