/*
 * Keeps one frame generator per connection and uses it to turn each TNRequest into the payload of
 * a BinarySPackage. prepare registers a connection, pack looks up its generator and delegates to
 * it, and release drops it. So pack only succeeds between prepare and release for a given
 * connection.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvtunnelkit.codec.Packer;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * tn 隧道 封包类
 */
public class TNTunnelPacker<C extends TNBaseConnection> implements Packer {
    private final TNTunnel<C> tunnel;

    /**
     * Holds the generator chosen in addConnection for each connection; entries leave only through
     * removeConnection.
     */
    private final Map<C, ProtocolDataGenerator> compressManagers;       // 组包管理

    public TNTunnelPacker(final TNTunnel<C> tunnel) {
        this.tunnel = tunnel;
        this.compressManagers = new ConcurrentHashMap<>();
    }

    @Override
    public Object pack(final Object connection, final Object data) throws Exception {
        return packRequest((C) connection, (TNRequest) data);
    }

    @Override
    public void release(final Object connection) {
        removeConnection((C) connection);
    }

    @Override
    public void prepare(final Object connection) {
        addConnection((C) connection);
    }

    public void addConnection(final C connection) {
        // A repeated prepare keeps the existing generator, so its state, such as a disabled
        // compression flag, survives.
        if (compressManagers.containsKey(connection)) {
            return;
        }

        if (connection instanceof TNTunnelTcpConnection) {
            compressManagers.put(connection, new TNTcpCompressManager<C>(tunnel));
        } else if (connection instanceof TNTunnelQuicConnection) {
            compressManagers.put(connection, new TNUdpCompressManager());
        }
    }

    public void removeConnection(final C connection) {
        compressManagers.remove(connection);
    }

    /**
     * 组合请求
     *
     * @param connection 连接
     * @param request    请求
     * @return 用于真实数据传输的payload
     */
    public BinarySPackage packRequest(final C connection, final TNRequest request)
            throws Exception {
        // Checked before the generator lookup, so unknown protocols fail even on a prepared
        // connection.
        if (!request.knownAppProtocol) {
            throw new Exception("Unknown app protocol.");
        }

        return BinarySPackage.ofPayload(generateFrame(connection, request));
    }

    private ByteBuffer generateFrame(final C connection, final TNRequest request)
            throws Exception {
        final ProtocolDataGenerator compressManager = compressManagers.get(connection);
        if (null == compressManager) {
            throw new Exception("create tn frame failed");
        }

        return compressManager.generate(request);
    }
}
