// Stand-in for the load-balancing service's (nvlbservice, not in the first commit) address model:
// a host and port that the service hands the long connection.
package com.dianping.nvlbservice;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class IPModel {
    private final String ip;
    private final int port;

    public IPModel(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public SocketAddress toSocketAddress() {
        return InetSocketAddress.createUnresolved(ip, port);
    }
}
