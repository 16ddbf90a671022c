package com.dianping.nvnetwork.tn;

import android.content.Context;

import com.dianping.nvbinarytunnel.BinaryTunnel;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.SocketAddress;

/**
 * The TN tunnel: requests go out as TN frames (TNTunnelPacker) over the binary and TLS tunnels,
 * on TCP connections (QUIC ones when the QUIC library is loaded), and the frames that come back
 * are answers (TNTunnelUnpacker) for the listener.
 */
public class TNTunnel<C extends TNBaseConnection> extends TNBaseTunnel<C> {
    private static final String TAG = LogTagUtils.buildTag("TNTunnel");

    private volatile int compressType;

    public TNTunnel(Context context, TNTunnelConfig tunnelConfig, TunnelConfig config, AddressDelegate addressDelegate) {
        super(context, tunnelConfig, config, addressDelegate);
        this.compressType = tunnelConfig.compressType;
    }

    @Override
    protected void configureTunnel(BinaryTunnel<C> tunnel) {
        // the TN frames are the binary tunnel's payload as they are
        tunnel.setPassThrough(false);
    }

    @Override
    public Packer<C, TNRequest, com.dianping.nvbinarytunnel.BinarySPackage> createPacker() {
        return new TNTunnelPacker<>(this);
    }

    @Override
    public UnPacker<C, com.dianping.nvbinarytunnel.BinaryRPackage, com.dianping.nvnetwork.TNResponse> createUnPacker() {
        return new TNTunnelUnpacker<>(this);
    }

    @Override
    public NvConnection createNvConnection(ConnectionConfig config, SocketAddress remote) {
        if (TNQuicHelper.isQuicLoaded()) {
            return new TNTunnelQuicConnection(config, remote);
        }
        return new TNTunnelTcpConnection(config, remote);
    }

    /** Only HTTP(S) requests are framed; others are refused by the packer. */
    @Override
    public void sendPackage(TNRequest request) {
        String url = request.url == null ? "" : request.url.toLowerCase();
        request.knownAppProtocol = url.startsWith("http://") || url.startsWith("https://");
        super.sendPackage(request);
    }

    int getCompressType() {
        return compressType;
    }

    void onCompressDisabled() {
        Logger.info(TAG, "request compression disabled on a connection");
    }

    void handleDecompressFailure() {
        Logger.error(TAG, "answer decompression failed, next answers read with the plain decoders");
    }
}
