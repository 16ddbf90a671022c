package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A tunnel layered on another (bound with {@link #bindTunnel}): it packs its packages (S) into the
 * packages of the tunnel beneath (SS) on the connection it sends on, and unpacks what that tunnel
 * received (RR) into its own (R), which go up to the tunnel above it or to its listener. All layers
 * share the connections that the kit at the bottom opens; each layer's connection factory is the
 * one above it, so the top tunnel makes the connection.
 */
public abstract class NvTunnelCoreBaseAdapter<C extends TunnelKitConnection, S, R, SS, RR>
        implements Packer.Generator<C, S, SS>, UnPacker.Generator<C, RR, R> {
    private static final String TAG = LogTagUtils.buildTag("NvTunnelCoreBaseAdapter");

    /** Makes the placeholder of the tunnel beneath that a package is sent in. */
    public interface HolderDelegate<SS, S> {
        SS createPackage(S data);
    }

    /** Takes what the top tunnel receives, and its connection errors. */
    public interface Listener<C, R> {
        void onReceive(C connection, R data);

        void onError(Throwable cause);
    }

    private NvTunnelCoreBaseAdapter inner;
    private NvTunnelCoreBaseAdapter upper;
    private HolderDelegate<SS, S> holderDelegate;
    private Packer<C, S, SS> packer;
    private UnPacker<C, RR, R> unPacker;
    private volatile Listener<C, R> listener;

    protected void bindTunnel(NvTunnelCoreBaseAdapter tunnel, HolderDelegate<SS, S> delegate) {
        this.inner = tunnel;
        this.holderDelegate = delegate;
        tunnel.upper = this;
    }

    public void setListener(Listener<C, R> listener) {
        this.listener = listener;
    }

    public BaseTunnelKit getKit() {
        return inner == null ? (BaseTunnelKit) this : inner.getKit();
    }

    private synchronized Packer<C, S, SS> packer() {
        if (packer == null) {
            packer = createPacker();
        }
        return packer;
    }

    private synchronized UnPacker<C, RR, R> unPacker() {
        if (unPacker == null) {
            unPacker = createUnPacker();
        }
        return unPacker;
    }

    public NvConnection createNvConnection(ConnectionConfig config, SocketAddress remote) {
        return createConnection(config, remote);
    }

    /** The connection is made by the tunnel above; the top tunnel makes its own. */
    public TunnelKitConnection createConnection(ConnectionConfig config, SocketAddress remote) {
        if (upper == null) {
            throw new UnsupportedOperationException("no connection factory");
        }
        return (TunnelKitConnection) upper.createNvConnection(config, remote);
    }

    /** Sends on the best open connection, opening one when there is none. */
    public void sendPackage(S pkg) {
        C connection = (C) getKit().obtainConnection();
        if (connection == null) {
            failSend(pkg, new SendException("no connection"));
            return;
        }
        sendOn(pkg, connection);
    }

    public void sendOn(S pkg, C connection) {
        if (!canSend(pkg, connection)) {
            failSend(pkg, new SendException("connection closed"));
            return;
        }
        dispatchSend(pkg, connection);
    }

    public boolean canSend(S pkg, C connection) {
        return connection != null && connection.isConnected();
    }

    public void dispatchSend(S pkg, C connection) {
        try {
            SS holder = holderDelegate.createPackage(pkg);
            ((DataUpdater<SS>) holder).update(packer().pack(connection, pkg));
            inner.sendOn(holder, connection);
        } catch (Exception e) {
            failSend(pkg, e instanceof SendException ? (SendException) e : new SendException(e));
        }
    }

    /** Tells of the failure, then throws it to the sender. */
    public void failSend(S pkg, SendException exception) {
        onSendFailed(pkg, exception);
        throw exception;
    }

    public void onSendFailed(S pkg, SendException exception) {
        Logger.error(TAG, "send failed", exception);
    }

    void receive(RR pkg, C connection, int streamId) {
        List<R> out = new ArrayList<>();
        try {
            unPacker().unpack(connection, streamId, pkg, out);
        } catch (Exception e) {
            onUnpackError(e);
            return;
        }
        for (R r : out) {
            dispatchReceive(r, connection, streamId);
        }
    }

    public void dispatchReceive(R pkg, C connection, int streamId) {
        if (upper != null) {
            upper.receive(pkg, connection, streamId);
        } else if (listener != null) {
            listener.onReceive(connection, pkg);
        }
    }

    /** An error from beneath: a connection failed. */
    public void onError(Throwable throwable) {
        if (upper != null) {
            upper.onError(throwable);
        } else if (listener != null) {
            listener.onError(throwable);
        }
    }

    /** An error of this tunnel's own: what it received could not be unpacked. */
    public void onUnpackError(Throwable throwable) {
        Logger.error(TAG, throwable);
        onError(throwable);
    }

    void onConnectionOpened(C connection) {
        packer().prepare(connection);
        unPacker().onConnectionAdded(connection);
        if (upper != null) {
            upper.onConnectionOpened(connection);
        }
    }

    void onConnectionRemoved(C connection) {
        packer().release(connection);
        unPacker().onConnectionRemoved(connection);
        if (upper != null) {
            upper.onConnectionRemoved(connection);
        }
    }
}
