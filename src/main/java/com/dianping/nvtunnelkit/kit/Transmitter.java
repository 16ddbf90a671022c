package com.dianping.nvtunnelkit.kit;

import java.util.List;

/** One stage of a send and receive chain: hands a package on over a connection, and back. */
public interface Transmitter {
    void transmit(Object data, Object connection) throws Exception;

    List<Object> receive(Object data, Object connection, int streamId) throws Exception;
}
