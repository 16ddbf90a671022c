/*
 * Adapts a TNBaseConnection to the SocketSecureCell interface used by the secure handshake.
 * Outgoing secure data goes through several steps: the helper encodes it to bytes, the bytes
 * become a binary package payload, the package is encoded to a buffer, and the buffer is sent on
 * the connection. Connection state and remote address are read straight from the wrapped
 * connection. The instance holds no state of its own beyond the connection and helper passed in.
 */
package com.dianping.nvnetwork.tnold;

import android.os.Message;

import com.dianping.nvbinarytunnel.BinaryPacker;
import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TNV2SocketSecureCell implements SocketSecureCell {
    private final static String TAG = LogTagUtils.buildTag("TNV2SocketSecureCell");
    private final TNBaseConnection connection;
    private final TNSecureManagerHelper secureHelper;

    public TNV2SocketSecureCell(TNBaseConnection connection, TNSecureManagerHelper secureHelper) {
        this.connection = connection;
        this.secureHelper = secureHelper;
    }

    @Override
    public boolean writeSecure(SecureProtocolData data) {
        Logger.log(TAG, "writeSecure...");
        // Any failure during encoding or sending, including unchecked errors, is logged and
        // reported as false rather than thrown.
        try {
            byte[] payload = secureHelper.encodeSecureData(data);
            BinarySPackage secPackage = BinarySPackage.ofPayload(payload);
            ByteBuffer buf = BinaryPacker.encode(secPackage);
            connection.send(SPackage.fromBuffer(buf));
            return true;
        } catch (Throwable t) {
            Logger.log(TAG, "writeSecure err.", t);
        }
        return false;
    }

    @Override
    public boolean isSocketConnected() {
        // A connection counts as usable only while it is connected and has not been closed.
        return connection.isConnected() && !connection.isClosed();
    }

    @Override
    public void notifyMessage(Message msg) {

    }

    @Override
    public void readSecure(SocketSecureCell socketSecutyImpl) {

    }

    @Override
    public InetAddress getSecureSocketAddress() {
        final SocketAddress socketAddress = connection.getSocketAddress();
        // Gives null when the address is absent or is not an IP socket address.
        if (socketAddress instanceof InetSocketAddress) {
            final InetSocketAddress inetAddress = (InetSocketAddress) socketAddress;
            return inetAddress.getAddress();
        }
        return null;
    }
}
