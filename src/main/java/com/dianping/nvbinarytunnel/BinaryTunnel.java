/*
 * Binary framing layer over a TLS tunnel. It binds a TlsTunnel beneath itself and supplies the
 * packer, unpacker and connections that work on that tunnel. BinaryPacker reads the passThrough
 * and version settings on every pack, whereas BinaryUnPacker copies the version once, when it is
 * created. With pass-through off, both the packer and the unpacker forward bytes without framing.
 */
package com.dianping.nvbinarytunnel;

import android.content.Context;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtlstunnel.TlsTunnel;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class BinaryTunnel<C extends BinaryConnection> extends NvTunnelCoreBaseAdapter {

    /**
     * Frame type values, written as the first byte of each frame; when reading, BinaryFrameParser
     * recognises 0 and 2.
     */
    public static final int TYPE_PING = 0;
    public static final int TYPE_DATA = 1;
    public static final int TYPE_NO_SEQ_DATA = 2;
    public static final int TYPE_IDLE = 3;
    public static final int TYPE_TIMEOUT = 4;
    public static final int TYPE_STATUS = 5;

    public static String LOG_TAG = LogTagUtils.buildTag("BinaryTunnel");

    private int version;
    private boolean passThrough;

    public BinaryTunnel(Context context, final TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        // The holder delegate maps every BinarySPackage to a TLS package wrapping one shared
        // one-byte buffer.
        bindTunnel(new TlsTunnel(context, tunnelConfig, addressDelegate), new HolderDelegate<TlsSPackage, BinarySPackage>() {
            final ByteBuffer empty = ByteBuffer.allocate(1);
            @Override
            public TlsSPackage createPackage(BinarySPackage obj) {
                return TlsSPackage.wrap(empty);
            }
        });
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    @Override
    public UnPacker<C, TlsRPackage, BinaryRPackage> createUnPacker() {
        return new BinaryUnPacker<>(this);
    }

    @Override
    public Packer<C, BinarySPackage, TlsSPackage> createPacker() {
        return new BinaryPacker<>(this);
    }

    public C createConnection(ConnectionConfig config, SocketAddress remote) {
        // The cast throws ClassCastException if the base adapter returns anything other than a
        // BinaryConnection. The tunnel is attached before the connection is returned.
        BinaryConnection conn = (BinaryConnection) super.createConnection(config, remote);
        conn.setTunnel(this);
        return (C) conn;
    }

    @Override
    public NvConnection createNvConnection(ConnectionConfig config, SocketAddress remote) {
        return createConnection(config, remote);
    }

}
