/*
 * Keeps one TNCompressManager per connection in a concurrent map and uses it to turn requests into
 * binary packages. A connection's manager is created when it connects and dropped when it
 * disconnects. Each pack call looks up that connection's manager, compresses the request and wraps
 * the bytes as a package payload. So onConnected must run for a connection before pack is called
 * on it.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("rawtypes, unchecked")
public class TNTunnelPacker<C extends TNBaseConnection> extends TNBasePacker {
    /**
     * Keyed by connection object; concurrent because connect, disconnect and pack callbacks may
     * touch it from different threads.
     */
    private final Map<C, TNCompressManager<C>> compressManagers = new ConcurrentHashMap<>();

    TNTunnelPacker(TNTunnel<C> t) {
        super(t);
    }

    // TNBasePacker hands over untyped objects; these pass them on to the typed methods below.
    @Override
    public Object pack(Object connection, Object request) throws Exception {
        return pack((C) (TNBaseConnection) connection, (TNRequest) request);
    }

    @Override
    public void onDisconnected(Object connection) {
        onDisconnected((C) (TNBaseConnection) connection);
    }

    @Override
    public void onConnected(Object connection) {
        onConnected((C) (TNBaseConnection) connection);
    }

    public void onConnected(C c) {
        // A repeated connect for the same connection keeps its existing manager and state instead
        // of replacing it.
        if (compressManagers.get(c) != null) {
            return;
        }

        final TNCompressManager<C> manager = new TNCompressManager<>((TNTunnel) tnTunnel);
        compressManagers.put(c, manager);
    }

    public void onDisconnected(C c) {
        compressManagers.remove(c);
    }

    public BinarySPackage pack(C c, TNRequest request) throws Exception {
        final TNCompressManager<C> manager = compressManagers.get(c);
        // Reached when pack runs before onConnected or after onDisconnected for this connection.
        if (manager == null) {
            throw new Exception("Can't get related compress manager");
        }

        final byte[] payload = manager.compress(request);
        return BinarySPackage.ofPayload(payload);
    }
}
