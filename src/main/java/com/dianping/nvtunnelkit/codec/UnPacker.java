package com.dianping.nvtunnelkit.codec;

import java.util.List;

/**
 * Turns what the tunnel beneath received (I) into this tunnel's packages (O), per connection and
 * stream; a package may give none (a part of a frame) or several.
 */
public interface UnPacker<C, I, O> {
    void onConnectionAdded(C connection);

    void onConnectionRemoved(C connection);

    void unpack(C connection, int streamId, I data, List<O> out) throws Exception;

    interface Generator<C, I, O> {
        UnPacker<C, I, O> createUnPacker();
    }
}
