package com.dianping.nvtunnelkit.kit;

import java.net.SocketAddress;
import java.util.List;

/** Where a tunnel connects: its servers, tried in turn. */
public interface AddressDelegate {
    List<SocketAddress> getAddresses();
}
