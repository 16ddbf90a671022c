/*
 * A transmitter that joins the TLS packer and unpacker to an underlying Transmitter through
 * BaseTransmitter. For data updates it maps each TlsSPackage to an SPackage around a shared
 * one-byte buffer, not the package's contents.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class TlsTransmitter<C extends TlsConnection> extends BaseTransmitter {


    public TlsTransmitter(Transmitter su, Packer.Generator<C, TlsSPackage, SPackage> packerGenerator, UnPacker.Generator<C, RPackage, TlsRPackage> unPackerGenerator) {
        super(su, packerGenerator, unPackerGenerator);
    }

    @Override
    protected DataUpdater buildDataUpdater(Object pkg) {
        // The cast expects every pkg here to be a TlsSPackage; any other type throws
        // ClassCastException.
        return toSPackage((TlsSPackage) pkg);
    }

    protected SPackage toSPackage(TlsSPackage pkg) {
        return SPackage.wrap(placeholderBuffer);
    }


    /**
     * Allocated once per class and shared by every SPackage that toSPackage returns.
     */
    private static final ByteBuffer placeholderBuffer = ByteBuffer.allocate(1);

}
