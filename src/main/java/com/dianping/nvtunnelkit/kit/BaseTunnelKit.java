/*
 * Sits at the bottom of the adapter chain, so its packer and unpacker pass packages through
 * unchanged and sendOn ends in a socket write. obtainConnection picks or opens a connection under
 * the instance lock. Each opened connection is announced up the chain and gets its own daemon
 * reader thread, and one pinger serves all connections. Read bytes go up through receive as a
 * fresh RPackage. Write, read and ping failures go to the connection's handleError, which closes
 * the connection and removes it from the list.
 */
package com.dianping.nvtunnelkit.kit;

import android.content.Context;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The bottom of a tunnel: opens connections to the delegate's addresses (made by the tunnels
 * above), writes packages' bytes, reads each connection on its own thread and pings idle ones.
 */
public class BaseTunnelKit extends NvTunnelCoreBaseAdapter<TunnelKitConnection, SPackage, RPackage, SPackage, RPackage>
        implements Transmitter {
    private static final String TAG = LogTagUtils.buildTag("BaseTunnelKit");

    private final Context context;
    private final TunnelConfig config;
    private final AddressDelegate addressDelegate;
    /**
     * Copy-on-write, so the readers, the pinger and close can iterate while obtainConnection adds
     * and onConnectionClosed removes, without a lock.
     */
    private final List<TunnelKitConnection> connections = new CopyOnWriteArrayList<>();
    /**
     * Made by the first opened connection and cleared by close; a connection opened after close
     * starts a new one.
     */
    private ScheduledExecutorService pinger;

    public BaseTunnelKit(Context context, TunnelConfig config, AddressDelegate addressDelegate) {
        this.context = context;
        // A null config falls back to TunnelConfig's defaults.
        this.config = config != null ? config : new TunnelConfig();
        this.addressDelegate = addressDelegate;
    }

    @Override
    public Packer<TunnelKitConnection, SPackage, SPackage> createPacker() {
        return new Packer<TunnelKitConnection, SPackage, SPackage>() {
            @Override
            public void prepare(TunnelKitConnection connection) {
            }

            @Override
            public void release(TunnelKitConnection connection) {
            }

            @Override
            public SPackage pack(TunnelKitConnection connection, SPackage data) {
                // Nothing lies beneath this layer, so the package goes on as it came.
                return data;
            }
        };
    }

    @Override
    public UnPacker<TunnelKitConnection, RPackage, RPackage> createUnPacker() {
        return new UnPacker<TunnelKitConnection, RPackage, RPackage>() {
            @Override
            public void onConnectionAdded(TunnelKitConnection connection) {
            }

            @Override
            public void onConnectionRemoved(TunnelKitConnection connection) {
            }

            @Override
            public void unpack(TunnelKitConnection connection, int streamId, RPackage data, List<RPackage> out) {
                out.add(data);
            }
        };
    }

    @Override
    public void dispatchSend(SPackage pkg, TunnelKitConnection connection) {
        try {
            // The write also throws IOException when the connection is no longer connected.
            connection.write(pkg.getBuffer());
        } catch (IOException e) {
            // Closing removes the connection first, so a later obtainConnection won't pick it;
            // then failSend logs and throws the SendException to the sender.
            connection.handleError(e);
            failSend(pkg, new SendException(e));
        }
    }

    @Override
    public void transmit(Object data, Object connection) {
        // The casts require an SPackage and a TunnelKitConnection.
        sendOn((SPackage) data, (TunnelKitConnection) connection);
    }

    @Override
    public List<Object> receive(Object data, Object connection, int streamId) {
        // No unpacking at this level: each read is one received package.
        return Collections.singletonList(data);
    }

    /** The open connection of the best score, else a new one to the first address that answers. */
    synchronized TunnelKitConnection obtainConnection() {
        TunnelKitConnection best = null;
        for (TunnelKitConnection c : connections) {
            // computeScore is 0 here, so only a strictly higher score from a subclass replaces a
            // connection; otherwise the first connected one in list order wins.
            if (c.isConnected() && (best == null || c.computeScore() > best.computeScore())) {
                best = c;
            }
        }
        // Without a delegate there are no addresses to open, so only an existing connection can be
        // used.
        if (best != null || addressDelegate == null) {
            return best;
        }
        List<SocketAddress> addresses = addressDelegate.getAddresses();
        if (addresses == null) {
            return null;
        }
        for (SocketAddress address : addresses) {
            // The connection comes from the top tunnel through createConnection, with this kit's
            // timeout and score weights.
            TunnelKitConnection c = createConnection(new ConnectionConfig(config.connectTimeout, config.scoreWeights), address);
            // Set before connect so that a failed connect's handleError reaches this kit.
            c.setKit(this);
            // A failing address is skipped and the next one tried; connect's result is the
            // connected flag that handleConnected sets.
            if (c.connect()) {
                connections.add(c);
                // Every layer's packer and unpacker learn of the connection before its reader
                // starts, so nothing arrives on a connection they don't know.
                onConnectionOpened(c);
                startReading(c);
                // Only the first opened connection creates the pinger; later calls return at once.
                startPinging();
                return c;
            }
        }
        return null;
    }

    /**
     * Called from closeConnection; remove's result keeps the layers from being told twice about
     * one connection.
     */
    void onConnectionClosed(TunnelKitConnection connection) {
        if (connections.remove(connection)) {
            onConnectionRemoved(connection);
        }
    }

    /** Closes every connection and stops the pings. */
    public synchronized void close() {
        // Each closeConnection removes its connection through onConnectionClosed; this loop runs
        // over the list's snapshot.
        for (TunnelKitConnection c : connections) {
            c.closeConnection();
        }
        if (pinger != null) {
            // shutdownNow also interrupts a ping round in progress.
            pinger.shutdownNow();
            pinger = null;
        }
    }

    private void startReading(final TunnelKitConnection connection) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                // One 64 KiB buffer per reader, reused for every read; each read's bytes are
                // copied out so the package doesn't share it.
                ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
                try {
                    while (connection.isConnected()) {
                        ((Buffer) buffer).clear();
                        // Blocks until bytes arrive; -1 means the peer closed or the socket has no
                        // channel.
                        int n = connection.getSocket().read(buffer);
                        if (n < 0) {
                            throw new IOException("connection closed by peer");
                        }
                        if (n == 0) {
                            continue;
                        }
                        ((Buffer) buffer).flip();
                        ByteBuffer data = ByteBuffer.allocate(n);
                        data.put(buffer);
                        ((Buffer) data).flip();
                        // Updates the connection's last-read time before the package goes up.
                        connection.onDataReceived(n);
                        // Resolves to the adapter's more specific receive overload, which unpacks
                        // and dispatches up the chain.
                        receive(RPackage.wrap(data), connection, 0);
                    }
                } catch (IOException e) {
                    // After a local close the read fails too; only a failure on a still-open
                    // connection is reported.
                    if (connection.isConnected()) {
                        connection.handleError(e);
                    }
                }
            }
        }, "tunnel-read");
        // Daemon, so open connections don't keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void startPinging() {
        if (pinger != null) {
            return;
        }
        pinger = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "tunnel-ping");
                t.setDaemon(true);
                return t;
            }
        });
        // Fixed delay: each round starts pingInterval ms (30 s by default) after the last one
        // ends.
        pinger.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (TunnelKitConnection c : connections) {
                    try {
                        // checkPing throws once a ping has gone unanswered past pingTimeout, and
                        // the catch closes the connection; otherwise a ping is sent only with
                        // keep-alive on and none outstanding.
                        if (c.checkPing(config.pingTimeout)) {
                            c.sendPing();
                        }
                    } catch (IOException e) {
                        Logger.error(TAG, "ping failed", e);
                        c.handleError(e);
                    }
                }
            }
        }, config.pingInterval, config.pingInterval, TimeUnit.MILLISECONDS);
    }
}
