/*
 * Adapts the generic tunnel core to TLS package types. It binds a BaseTunnelKit, supplies
 * TlsPacker and TlsUnPacker to convert between TLS packages and raw SPackage or RPackage, and
 * builds TlsConnection instances linked back to itself. Every send, failure, error and receive
 * hook first asks TlsUtils whether to skip the package or error, and otherwise passes it to the
 * superclass.
 */
package com.dianping.nvtlstunnel;

import android.content.Context;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.BaseTunnelKit;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.kit.TunnelKitConnection;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TlsTunnel<C extends TlsConnection> extends NvTunnelCoreBaseAdapter<C, TlsSPackage, TlsRPackage, SPackage, RPackage> {

    private static final String TAG = LogTagUtils.buildTag("TlsTunnel");


    public TlsTunnel(Context context, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        // The holder delegate maps each TlsSPackage to an SPackage around one one-byte buffer that
        // all its calls share, not the package's own bytes.
        bindTunnel(new BaseTunnelKit(context, tunnelConfig, addressDelegate),
                new HolderDelegate<SPackage, TlsSPackage>() {
                    @Override
                    public SPackage createPackage(TlsSPackage pkg) {
                        return SPackage.wrap(placeholderBuffer);
                    }

                    private final ByteBuffer placeholderBuffer = ByteBuffer.allocate(1);
                });

    }


    @Override
    public Packer<C, TlsSPackage, SPackage> createPacker() {
        // Raw construction; the packer keeps this tunnel as its reference.
        return new TlsPacker(this);

    }

    @Override
    public NvConnection createNvConnection(ConnectionConfig connectionConfig, SocketAddress remoteAddress) {
        // Both connection factory methods route through newTlsConnection, so each connection built
        // through them gets the tunnel back-reference.
        return this.newTlsConnection(connectionConfig, remoteAddress);
    }

    @Override
    public UnPacker<C, RPackage, TlsRPackage> createUnPacker() {
        return new TlsUnPacker<>(this);
    }

    @Override
    public TunnelKitConnection createConnection(ConnectionConfig connectionConfig, SocketAddress remoteAddress) {
        return this.newTlsConnection(connectionConfig, remoteAddress);
    }

    public C newTlsConnection(ConnectionConfig connectionConfig, SocketAddress remoteAddress) {
        // The unchecked cast throws ClassCastException if the superclass returns something that is
        // not a TlsConnection.
        C connection = (C) super.createConnection(connectionConfig, remoteAddress);

        // Runs before the connection is returned, so the connection knows its tunnel from its
        // first use.
        connection.setTunnel(this);
        return connection;
    }

    @Override
    public void sendPackage(TlsSPackage pkg) {
        // A true result from isSkippable drops the package here with no callback; since TlsUtils
        // returns false for every input, each package goes on to the superclass.
        if (TlsUtils.isSkippable(pkg)) {
            return;
        }
        super.sendPackage(pkg);
    }

    @Override
    public boolean canSend(TlsSPackage pkg, C connection) {
        // A skippable package is reported as not sendable instead of being passed on.
        if (TlsUtils.isSkippable(pkg)) {
            return false;
        }
        return super.canSend(pkg, connection);
    }

    @Override
    public void dispatchSend(TlsSPackage pkg, C conn) {
        if (TlsUtils.isSkippable(pkg)) {
            return;
        }
        super.dispatchSend(pkg, conn);
    }

    @Override
    public void onSendFailed(TlsSPackage pkg, SendException exception) {
        // Skipping here also suppresses the failure notification for that package.
        if (TlsUtils.isSkippable(pkg)) {
            return;
        }
        super.onSendFailed(pkg, exception);
    }

    @Override
    public void failSend(TlsSPackage pkg, SendException exception) {
        if (TlsUtils.isSkippable(pkg)) {
            return;
        }
        super.failSend(pkg, exception);
    }

    @Override
    public void sendOn(TlsSPackage pkg, C connection) {
        if (TlsUtils.isSkippable(pkg)) {
            return;
        }
        super.sendOn(pkg, connection);
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors pass through the Throwable overload of the same filter before reaching the
        // superclass.
        if (TlsUtils.isSkippable(throwable)) {
            return;
        }
        super.onError(throwable);
    }

    @Override
    public void onUnpackError(Throwable throwable) {
        if (TlsUtils.isSkippable(throwable)) {
            return;
        }
        super.onUnpackError(throwable);
    }

    @Override
    public void dispatchReceive(TlsRPackage pkg, C conn, int additional) {
        // Received packages are filtered through the TlsRPackage overload before dispatch.
        if (TlsUtils.isSkippable(pkg)) {
            return;
        }
        super.dispatchReceive(pkg, conn, additional);
    }

}
