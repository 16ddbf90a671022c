/*
 * Sends over a QUIC socket obtained through TNQuicHelper, starting disabled and without
 * keep-alive. It fails its ping check with an IOException once three pings have been sent with no
 * data received in between.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TNTunnelQuicConnection extends TNBaseConnection {
    // 连续未收到数据的 ping 次数，收到数据时清零
    private final AtomicInteger pingTimeoutCount;

    public TNTunnelQuicConnection(final ConnectionConfig config, final SocketAddress address) {
        // quic socket create
        super(TNQuicHelper.transformConfig(config), address, TNQuicHelper.getQuicSocket());

        setKeepAliveEnabled(false);
        // 标识为不可用
        setEnabled(false);

        pingTimeoutCount = new AtomicInteger(0);
    }

    @Override
    public boolean checkPing(long pingTimeout) throws IOException {
        // Example: three sendPing calls with no onDataReceived leave the count at 3, so the next
        // checkPing throws before the base check runs.
        if (pingTimeoutCount.get() >= 3) {
            throw new IOException("connection ping read timeout.");
        }
        return super.checkPing(pingTimeout);
    }

    @Override
    public void sendPing() throws IOException {
        pingTimeoutCount.incrementAndGet();
        super.sendPing();
    }

    @Override
    public void onDataReceived(int size) {
        super.onDataReceived(size);
        pingTimeoutCount.set(0);
    }
}
