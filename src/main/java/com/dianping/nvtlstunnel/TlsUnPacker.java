/*
 * Turns each received RPackage into one TlsRPackage wrapping the same ByteBuffer and appends it to
 * results; adding or removing a connection needs no per-connection state.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.RPackage;

import java.util.List;

public class TlsUnPacker<C extends TlsConnection> implements UnPacker<C, RPackage, TlsRPackage> {

    private TlsTunnel<C> tunnel;

    public TlsUnPacker(TlsTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void unpack(C conn, int additional, RPackage pkg, List<TlsRPackage> results) throws Exception {
        // Exactly one result is added per call, so no input is held back between calls.
        if (!conn.isTlsEnabled()) {
            results.add(TlsRPackage.wrap(pkg.getBuffer()));
            return;
        }
        results.add(TlsRPackage.wrap(pkg.getBuffer()));
    }


    @Override
    public void onConnectionAdded(C conn) {

    }

    @Override
    public void onConnectionRemoved(C conn) {

    }
}
