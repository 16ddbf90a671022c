/*
 * Contract by which routing over connections of type T is given socket addresses and connections,
 * can be reset, and reports isolation entries.
 */
package com.dianping.nvtunnelkit.ext;

import com.dianping.nvtunnelkit.conn.NvConnection;

import java.net.SocketAddress;
import java.util.List;

public interface ISmartRouting<T extends NvConnection> {
    void setAddresses(List<SocketAddress> ipAddresses);

    void reset();

    List<SocketAddress> getAddresses();

    void attachConnection(T connection);

    List<IsolationIP> getIsolationIPs();
}
