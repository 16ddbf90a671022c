/*
 * Converts outgoing TlsSPackage objects into the kit's SPackage by wrapping the same ByteBuffer,
 * without copying its bytes here; prepare and release hold no per-connection state.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.kit.SPackage;

public class TlsPacker<C extends TlsConnection> implements Packer<C, TlsSPackage, SPackage> {

    private TlsTunnel<C> tunnel;

    public TlsPacker(TlsTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void prepare(C c) {

    }

    @Override
    public void release(C c) {

    }

    @Override
    public SPackage pack(C c, TlsSPackage pkg) throws Exception {
        if (!c.isTlsEnabled()) {
            return SPackage.wrap(pkg.getBuffer());
        }
        return SPackage.wrap(pkg.getBuffer());
    }

}
