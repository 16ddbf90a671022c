package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/** The socket beneath a connection; it tells its callback of the connect, errors and state. */
public interface SocketKitDelegate {
    int STATE_CONNECTED = 1;
    int STATE_CLOSED = 2;

    void setCallback(Callback callback);

    void connect(SocketAddress address, int timeout) throws IOException;

    void write(ByteBuffer buffer) throws IOException;

    /** Reads into the buffer; -1 at the end of the stream. */
    int read(ByteBuffer buffer) throws IOException;

    void close();

    interface Callback {
        void onConnected();

        void onError(Throwable cause);

        void onStateChanged(int currentState);

        ConnectionConfig getConnectionConfig();
    }
}
